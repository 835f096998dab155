/*
 * Shows a list-only alert dialog whose rows come from a resource, with row clicks forwarded to the
 * supplied function through AlertClickListener.
 */
package com.zalretro.passenger.ui.fragment.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

class AlertDialogFragment(
    private val titleRes: Int,
    private val dialogListener: (DialogInterface, Int) -> Unit
) : BaseDialogFragment() {

    /**
     * setItems reads this id as a string-array resource, and which is the tapped row's index.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(activity)
        .setItems(titleRes, AlertClickListener(dialogListener))
        .create()

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? = null
}
