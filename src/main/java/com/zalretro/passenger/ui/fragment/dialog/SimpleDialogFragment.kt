/*
 * A dialog with no extra content: it uses the dialog_base_new layout and returns null from
 * createContentView, so only the base title, message and buttons appear.
 */
package com.zalretro.passenger.ui.fragment.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import fr.airweb.lestaxisbleus.R

class SimpleDialogFragment : BaseDialogFragment() {

    override fun createContentView(inflater: LayoutInflater,
                                            container: ViewGroup?,
                                            savedInstanceState: Bundle?): View? {
        return null
    }

    override fun getLayoutId2(): Int {
        return R.layout.dialog_base_new
    }
}
