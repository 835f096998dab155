package com.zalretro.passenger.ui.fragment.dialog.choice

import android.app.Dialog
import android.app.DialogFragment
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import com.zalretro.passenger.booking.types.ChoiceConfiguration

/**
 * A list of choices; picking one tells the [Listener] and closes the dialog.
 * A null choice stands for an extra action (e.g. adding a payment method).
 */
abstract class ChoiceDialog<T> : DialogFragment() {

    interface Listener<T> {
        fun onSelected(thing: T?)
    }

    private var listener: Listener<T>? = null

    protected val choices = ArrayList<T?>()

    protected var selectedIndex = -1

    fun setListener(listener: Listener<T>) {
        this.listener = listener
    }

    protected abstract fun labelOf(choice: T?): String

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val labels = choices.map { labelOf(it) }.toTypedArray<CharSequence>()
        return AlertDialog.Builder(activity)
                .setSingleChoiceItems(labels, selectedIndex) { _, which ->
                    listener?.onSelected(choices[which])
                    dismissAllowingStateLoss()
                }
                .create()
    }

    open fun showChoices(activity: AppCompatActivity, configuration: ChoiceConfiguration) {
        show(activity.fragmentManager, javaClass.name)
    }
}
