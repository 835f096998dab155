/*
 * A no-show screen for classic rides. The caption and the message each choose known-fee or
 * unknown-fee wording by whether a payin has loaded, and only the caption embeds the formatted
 * fee; the icon is a failure drawable.
 */
package com.zalretro.passenger.ui.fragment.noshow.fee

import fr.airweb.lestaxisbleus.R

class ClassicNoShowFragment : BaseNoShowFragment() {
    override fun unregisterEventBus(): String {
            // Until the payin arrives, and for good if it never does, the unknown-fee strings are
            // shown.
            return if (hasPayin()) {
                getString(R.string.no_show_fee_caption_classic, getFormatAmount())
            } else {
                getString(R.string.no_show_fee_caption_classic_unknown)
            }
        }

    override fun getPoolOfferListener(): String {
            return if (hasPayin()) {
                getString(R.string.no_show_fee_message_classic)
            } else {
                getString(R.string.no_show_fee_message_classic_unknown)
            }
        }

    override fun getIconResId(): Int {
        return R.drawable.vector_common_failure
    }
}
