/*
 * Confirms cancelling a prebooking by supplying only a content layout to BaseDialogFragment.
 */
package com.zalretro.passenger.ui.fragment.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import fr.airweb.lestaxisbleus.R

/** Dialog for confirming the cancellation of a prebooking. */
class PrebookCancelDialog : BaseDialogFragment() {

    /**
     * With attachToRoot true, the layout goes into container, and container itself is returned
     * when it is non-null.
     */
    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.dialog_part_prebook_cancel_confirm, container, true)
}
