/*
 * Binds a bot match card with AbstractMatchingCard's behaviour unchanged. It only fixes the match
 * and card types and adds no members.
 */
package com.zalretro.passenger.ui.view.matching.action

import android.view.View
import com.zalretro.passenger.ui.view.matching.callback.BotMatchCard
import com.zalretro.passenger.ui.view.matching.model.Match

class SimpleMatchActionHolder(frame: View, card: BotMatchCard, hideFacebookCard: Boolean) :
        AbstractMatchingCard<Match, BotMatchCard>(frame, card, hideFacebookCard)
