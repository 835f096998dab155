/*
 * Links the user's Facebook account through FacebookLoginHelper. Once the link request reports
 * success, it reloads the profile and then refreshes the whole match list.
 */
package com.zalretro.passenger.ui.view.matching.action

import com.zalretro.passenger.controller.network.social.LinkFacebookRequest
import com.zalretro.passenger.ui.view.matching.callback.MatchCard
import com.zalretro.passenger.util.FacebookLoginHelper

/**
 * Triggers loading permissions from Facebook and reloading the profile
 */
internal class FacebookLinkAction(private val card: MatchCard<*>) : () -> Unit {
    override fun invoke() {
        FacebookLoginHelper.linkFacebookAccount(
                card.activity, object : LinkFacebookRequest.Listener() {
            override fun onSuccess(data: LinkFacebookRequest.ResponseData?) {
                // The success flag is ignored, so the adapter is refreshed after any outcome of
                // the profile reload.
                card.activity.loadProfile { success, _ -> card.matchAdapter.notifyDataSetChanged() }
            }
        })
    }
}
