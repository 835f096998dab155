/*
 * Shows a list dialog built from the resource titleRes and hands item clicks to the caller's
 * listener through AlertClickListener; a copy recreated without a listener dismisses itself first.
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
    private val titleRes: Int = 0,
    private val dialogListener: ((DialogInterface, Int) -> Unit)? = null
) : BaseDialogFragment() {

    // Restored by the system, without the caller's listener: closed, the caller opens it again
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (dialogListener == null) {
            // Turning off showsDialog keeps onCreateDialog, and its non-null assertion on the
            // listener, from running.
            showsDialog = false
            dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(activity)
        .setItems(titleRes, AlertClickListener(dialogListener!!))
        .create()

    /**
     * There is no custom content view, so the list dialog is all that is shown.
     */
    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? = null
}
