/*
 * Shows an untitled screen that asks for an app update. When the view is prepared, its action
 * button is wired to open the Play Store through IntentUtils, and the info message and button text
 * are passed to StringResolver.localize.
 */
package com.zalretro.passenger.ui.fragment

import android.os.Bundle
import android.view.View
import com.zalretro.common.util.IntentUtils
import com.zalretro.passenger.util.StringResolver
import fr.airweb.lestaxisbleus.R

class UpdateRequiredFragment : BasePassengerFragment() {

    private var actionButton: View? = null

    override val title: String
        get() = ""

    override val layoutId: Int
        get() = R.layout.fragment_update_required

    override fun onPrepareView(bundle: Bundle?) {
        super.onPrepareView(bundle)
        actionButton = rootView.findViewById(R.id.button_action)
        actionButton?.setOnClickListener {
            IntentUtils.openPlayStore(activity)
        }
        StringResolver.localize(rootView.findViewById(R.id.text_force_update_info_message))
        StringResolver.localize(rootView.findViewById(R.id.button_action))
    }

}
