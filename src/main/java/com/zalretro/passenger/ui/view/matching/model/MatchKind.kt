/*
 * Enumerates card kinds with an integer type and maps kinds to journey types.
 */
package com.zalretro.passenger.ui.view.matching.model

import com.zalretro.passenger.booking.types.JourneyType

enum class MatchKind(val type: Int) {

    MATCH_KIND_INVALID(-1),
    MATCH_KIND_CLASSIC(0),
    MATCH_KIND_POOL(1),
    MATCH_KIND_BOT(2),
    MATCH_KIND_PENDING(3),
    MATCH_KIND_CLASSIC_FUTURE(4);

    companion object {
        // Kinds are declared in order of their type starting at -1, so type n sits at index n + 1.
        fun nextKind(kind: Int): MatchKind {
            val kinds = values()

            // For example, nextKind(0) returns kinds[1], MATCH_KIND_CLASSIC, and nextKind(4)
            // returns MATCH_KIND_CLASSIC_FUTURE. nextKind(5) fails the size check (6 > 6 is false)
            // and returns MATCH_KIND_INVALID.
            return if (kinds.size > (kind + 1))
                kinds[kind + 1]
            else
                MATCH_KIND_INVALID
        }

        fun isClassic(kind: MatchKind?): Boolean {
            return  ((kind == MATCH_KIND_CLASSIC) || (kind == MATCH_KIND_CLASSIC_FUTURE))
        }

        fun toRideType(kind: MatchKind?): JourneyType? {
            // Null and the BOT, PENDING and INVALID kinds fall to the else branch and yield null.
            return when (kind) {
                MATCH_KIND_CLASSIC, MATCH_KIND_CLASSIC_FUTURE ->
                                    JourneyType.CLASSIC
                MATCH_KIND_POOL ->  JourneyType.POOL
                else ->             null
            }
        }
    }
}
