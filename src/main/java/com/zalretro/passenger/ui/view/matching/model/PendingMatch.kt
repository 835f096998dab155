/*
 * Pending card model: cancellable is stored as given, and the kind is always MATCH_KIND_PENDING.
 */
package com.zalretro.passenger.ui.view.matching.model

class PendingMatch(val cancellable: Boolean) :
    Match(MatchKind.MATCH_KIND_PENDING)
