/*
 * A base dialog that shows an optional title, message and up to two buttons from a shared layout,
 * with subclasses filling a content container and able to swap the layout. Text passed to the
 * setters is stored in fields and pushed to the views at once if they exist, or applied later when
 * onCreateView binds them. The four strings are saved to and restored from the instance-state
 * bundle. Button clicks and dismissal feed one Boolean callback: true only through
 * onPositiveClicked, and false for the other button or a dismissal.
 */
package com.zalretro.passenger.ui.fragment.dialog

import android.app.Dialog
import android.app.DialogFragment
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import fr.airweb.lestaxisbleus.R

/**
 * When transparent is true, the background is removed from both the dialog window and the inflated
 * layout.
 */
abstract class BaseDialogFragment(private val transparent: Boolean = false) : DialogFragment(),
                                                                              View.OnClickListener {

    private var titleView: TextView? = null
    private var messageView: TextView? = null
    private var buttonContainer: View? = null
    private var positiveButton: TextView? = null
    private var negativeButton: TextView? = null

    private var contentView: View? = null

    private var resultCallback: ((Boolean) -> Unit)? = null
    private var dismissListener: DialogInterface.OnDismissListener? = null

    private var titleText: String? = null
    private var messageText: String? = null
    private var positiveText: String? = null
    private var negativeText: String? = null

    /**
     * When false, a dismissal that does not come from a button click leaves the result callback
     * uninvoked, though the dismiss listener still runs.
     */
    private var invokeCallbackOnDismiss = true

    protected val onMapStart: TextView?
        get() = positiveButton

    fun setInvokeCallbackOnDismiss(invokeCallbackOnDismiss: Boolean) {
        this.invokeCallbackOnDismiss = invokeCallbackOnDismiss
    }

    fun setResultCallback(yesNo: ((Boolean) -> Unit)?) {
        this.resultCallback = yesNo
    }

    fun onMapStop(): ((Boolean) -> Unit)? {
        return resultCallback
    }

    fun setDismissListener(dimissListener: DialogInterface.OnDismissListener?) {
        this.dismissListener = dimissListener
    }

    /**
     * Each setter stores the value and then applies it; before onCreateView the view is null and
     * the call only stores it. A null value leaves the view as it already is.
     */
    fun setTitle(title: String?) {
        this.titleText = title
        updateTitle()
    }

    fun setMessage(message: String?) {
        messageText = message
        notifyDelegatesReady()
    }

    fun setPositiveText(positiveText: String?) {
        this.positiveText = positiveText
        updatePositiveButton()
    }

    fun setNegativeText(negativeText: String?) {
        this.negativeText = negativeText
        updateNegativeButton()
    }

    /**
     * The lookups below use as? casts, so a layout missing one of these ids just leaves that view
     * null.
     */
    protected open fun getLayoutId2(): Int {
        return R.layout.dialog_base
    }

    abstract fun createContentView(inflater: LayoutInflater,
                                            container: ViewGroup?,
                                            savedInstanceState: Bundle?): View?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The setters only store the strings here because no view exists yet. Only these four
        // strings are restored, not the callback or the dismiss listener.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogWithoutTitle)
        if (savedInstanceState != null) {
            setTitle(savedInstanceState.getString("title_tag"))
            setMessage(savedInstanceState.getString("message_tag"))
            setPositiveText(savedInstanceState.getString("positive_tag"))
            setNegativeText(savedInstanceState.getString("negative_tag"))
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // requestFeature has to run before the window's content is set, which is why it is called
        // here rather than in onCreateView.
        dialog.window.requestFeature(Window.FEATURE_NO_TITLE)
        if (transparent) {
            makeTransparent(dialog)
        }
        return dialog
    }

    public override fun onCreateView(inflater: LayoutInflater,
                                     container: ViewGroup?,
                                     savedInstanceState: Bundle?): View {
        val layout = inflater.inflate(getLayoutId2(), container, false)
        if (transparent) {
            layout.background = null
        }
        titleView = layout.findViewById(R.id.dialog_base_title) as? TextView
        messageView = layout.findViewById(R.id.dialog_base_message) as? TextView
        positiveButton = layout.findViewById(R.id.dialog_base_positive) as? TextView
        negativeButton = layout.findViewById(R.id.dialog_base_negative) as? TextView
        buttonContainer = layout.findViewById(R.id.dialog_base_button_container)

        // Applies any text set before the views existed; null texts are skipped, so those views
        // keep the visibility the layout gives them.
        updateTitle()
        updateNegativeButton()
        updatePositiveButton()
        notifyDelegatesReady()

        // dialog_base_container is passed as null if the layout has no such ViewGroup; the
        // returned view is only stored in contentView.
        contentView = createContentView(inflater,
                layout.findViewById(R.id.dialog_base_container) as? ViewGroup,
                savedInstanceState)

        return layout
    }

    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onViewReady()
    }

    open fun onViewReady() {
        // Do nothing
    }

    private fun updateTitle() {
        if (titleText != null) {
            titleView?.text = titleText
            titleView?.visibility = View.VISIBLE
        }
    }

    /**
     * Either button also reveals the shared container, so negative text alone shows the container
     * with just that button.
     */
    private fun updateNegativeButton() {
        if (negativeText != null) {
            buttonContainer?.visibility = View.VISIBLE
            negativeButton?.text = negativeText
            negativeButton?.setOnClickListener(this)
            negativeButton?.visibility = View.VISIBLE
        }
    }

    private fun updatePositiveButton() {
        if (positiveText != null) {
            buttonContainer?.visibility = View.VISIBLE
            positiveButton?.text = positiveText
            positiveButton?.setOnClickListener(this)
            positiveButton?.visibility = View.VISIBLE
        }
    }

    private fun notifyDelegatesReady() {
        if (messageText != null) {
            messageView?.text = messageText
            messageView?.visibility = View.VISIBLE
        }
    }

    /**
     * The dismiss listener runs first; the callback then gets false only if it is still set, which
     * after a button click it is not.
     */
    override fun onDismiss(di: DialogInterface) {
        if (dismissListener != null) {
            dismissListener!!.onDismiss(di)
        }
        if (invokeCallbackOnDismiss) {
            if (resultCallback != null) {
                resultCallback!!.invoke(false)
            }
        }
        super.onDismiss(di)
    }

    /**
     * Any clicked view other than the positive button counts as a negative answer. The callback is
     * cleared before dismiss() because dismiss() leads to onDismiss, which would otherwise invoke
     * it a second time with false.
     */
    override fun onClick(v: View) {
        if (v == positiveButton) {
            onPositiveClicked()
            resultCallback = null
        } else {
            if (resultCallback != null) {
                resultCallback!!.invoke(false)
            }
            resultCallback = null
        }
        dismiss()
    }

    /**
     * An override that skips super means the callback never receives true; onClick clears it
     * afterwards either way.
     */
    protected open fun onPositiveClicked() {
        if (resultCallback != null) {
            resultCallback!!.invoke(true)
        }
    }

    /**
     * Keys must match those read back in onCreate.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("title_tag", titleText)
        outState.putString("message_tag", messageText)
        outState.putString("positive_tag", positiveText)
        outState.putString("negative_tag", negativeText)
    }

    protected fun makeTransparent(dialog: Dialog) {
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window!!.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, Window.PROGRESS_VISIBILITY_ON)
    }

    companion object {
    }
}
