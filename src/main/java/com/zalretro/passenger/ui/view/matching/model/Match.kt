/*
 * Base of every card model, fixing its MatchKind at construction.
 */
package com.zalretro.passenger.ui.view.matching.model

abstract class Match(val kind: MatchKind) {
}
