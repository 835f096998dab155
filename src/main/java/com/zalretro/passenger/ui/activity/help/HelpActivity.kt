package com.zalretro.passenger.ui.activity.help

import android.os.Bundle
import com.zalretro.passenger.controller.zendesk.ZendeskInitializer
import com.zalretro.passenger.ui.activity.base.BaseActivity
import com.zalretro.passenger.ui.fragment.help.HelpFragment
import com.zalretro.passenger.util.DialogHelper
import com.zalretro.passenger.util.Logger
import com.zendesk.b.f
import fr.airweb.lestaxisbleus.R

class HelpActivity : BaseActivity() {

    override fun createFragmentInstance(args: Bundle?): HelpFragment {
        return HelpFragment()
    }

    override val layoutResId: Int
        get() = R.layout.activity_about

    override val defaultTitle: String
        get() = getString(R.string.default_title)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ZendeskInitializer(this, zendeskCallback).initForUser(currentUser)
    }

    private val zendeskCallback = object : f<String>() {
        override fun a(result: String) {
            // nothing to do once the support SDK is ready
        }

        override fun a(errorResponse: com.zendesk.b.a_2) {
            DialogHelper.showMessage(R.string.dialog_support_init_failed)
            Logger.log(false, "Unable to init Zendesk [%s]", null, errorResponse.b())
            finish()
        }
    }

}
