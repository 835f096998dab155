/*
 * Base screen built on DelegatingFragment. onCreateView inflates layoutId into rootView and runs
 * onPrepareView. It then sends the delegates onInit once per created view and onViewReady every
 * time, after which it asks the host BaseActivity to updateChrome. The init step also hands
 * ViewHelper.runAfterLayout a block that notifies the layout listeners and then calls onViewBound.
 * Flags record started, saved state and a pending result, and runnables queued by runWhenResumed
 * wait for the next onResume.
 */
package com.zalretro.common.view.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.zalretro.common.util.BundleHelper
import com.zalretro.common.util.SharedObjectHelper
import com.zalretro.common.util.ViewHelper
import com.zalretro.common.view.base.BaseActivity
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

abstract class ScreenFragment : DelegatingFragment() {

    /**
     * Copy-on-write, so runWhenResumed may add from another thread while onResume iterates without
     * a ConcurrentModificationException.
     */
    private val pendingActions = CopyOnWriteArrayList<Runnable>()
    protected lateinit var rootView: View
    private var attachListener: AttachListener? = null
    private val executor: ScheduledExecutorService = Executors.newScheduledThreadPool(1)!!
    /**
     * True from the first onCreateView until onDestroyView, so delegates get onInit once for each
     * view, and again after the view is destroyed and recreated.
     */
    private var viewInitialized: Boolean = false
    private var resultPending: Boolean = false
    private var stateSaved: Boolean = false
    private var started: Boolean = false
    private val layoutListeners: MutableList<LayoutListener> = ArrayList()

    open val title: String
        get() = "<NO TITLE>"

    open val statusBarColor: Int
        get() = android.R.color.white

    open val menuResId: Int
        get() = 0

    open val isFullscreen: Boolean
        get() = false

    open val isToolbarEnabled: Boolean
        get() = true

    open val animationType: Int
        get() = -1

    open val maxItems: Int
        get() = 7

    /**
     * All find* helpers search through this property, which reads the lateinit rootView and so
     * throws UninitializedPropertyAccessException before onCreateView.
     */
    val onPositiveClicked: View
        get() = this.rootView

    val onViewReady: Boolean
        get() = viewInitialized

    /**
     * Read-only views of the flags. updateTitle is resultPending, set by setResultPending and
     * cleared in onResume. updateNegativeButton is stateSaved, set in onSaveInstanceState and
     * cleared in onResume and onCreateView. updatePositiveButton is started, true between onStart
     * and onStop.
     */
    val updateTitle: Boolean
        get() = resultPending

    val updateNegativeButton: Boolean
        get() = stateSaved

    val updatePositiveButton: Boolean
        get() = started

    protected open fun inflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(layoutId, container, false)
    }

    abstract val layoutId: Int

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (attachListener != null) {
            attachListener!!.onAttached(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        SharedObjectHelper.removeSharedObject(arguments)
    }

    override fun onResume() {
        super.onResume()
        resultPending = false
        stateSaved = false
        val activity = activity
        // With no activity the queue is kept for a later onResume.
        if (activity != null) {
            // onResume runs on the UI thread, where runOnUiThread runs the action at once, so
            // queued actions run here in the order they were added before the list is cleared.
            for (r in pendingActions) {
                activity.runOnUiThread(r)
            }
            pendingActions.clear()
        }
    }

    override fun onStart() {
        super.onStart()
        started = true
    }

    override fun onStop() {
        super.onStop()
        started = false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        stateSaved = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // rootView must be set first, because onPrepareView, the delegates and the layout hook in
        // notifyDelegatesInit all read it.
        rootView = inflateView(inflater, container)
        stateSaved = false
        onPrepareView(savedInstanceState)
        if (!viewInitialized) {
            notifyDelegatesInit(savedInstanceState)
            viewInitialized = true
        }
        notifyDelegatesReady()
        return this.rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewInitialized = false
    }

    protected open fun onPrepareView(savedInstanceState: Bundle?) {

    }

    override fun notifyDelegatesInit(savedInstanceState: Bundle?) {
        super.notifyDelegatesInit(savedInstanceState)
        ViewHelper.runAfterLayout(rootView) {
            for (listener in layoutListeners) {
                listener.onLayoutReady(this)
            }
            onViewBound()
        }
    }

    open fun setInvokeCallbackOnDismiss(isInvokeCallbackOnDismiss: Boolean) {
        // NOP
    }

    open fun onBackPressed(isDismissed: Boolean): Boolean {
        return false
    }

    protected val isRootLaidOut: Boolean
        get() = this.rootView.width > 0

    protected open fun onViewBound() {

    }

    val toolbar: Toolbar?
        get() {
            val host = hostActivity
            return host?.toolbar
        }

    fun createIntent(context: Context, cls: Class<*>?, data: Any?): Intent {
        val intent = Intent(context, cls)
        if (data != null) {
            SharedObjectHelper.putSharedObject(intent, data)
        }
        return intent
    }

    /**
     * Returns what SharedObjectHelper gives back for the stored object, or null for null data
     * without creating arguments.
     */
    fun putSharedArgument(data: Any?): String? {
        return if (data != null) SharedObjectHelper.putSharedObjectIntoBundle(ensureArguments(), data) else null
    }

    /**
     * Creating the bundle goes through setArguments, which the framework can reject once the
     * fragment is active, so call the argument helpers before adding the fragment.
     */
    private fun ensureArguments(): Bundle {
        var arguments = arguments
        if (arguments == null) {
            arguments = Bundle()
            setArguments(arguments)
        }
        return arguments
    }

    fun putItemArgument(item: Parcelable) {
        var arguments = arguments
        if (arguments == null) {
            arguments = Bundle()
            setArguments(arguments)
        }
        BundleHelper.putParcelableExtra(arguments, item)
    }

    open val hostActivity: BaseActivity?
        get() = activity as? BaseActivity

    /**
     * The list keeps duplicates, so a listener added twice is notified twice per layout callback.
     */
    fun setResultCallback(listener: LayoutListener) {
        layoutListeners.add(listener)
    }

    // Queued actions run on the UI thread at the next onResume
    protected fun runWhenResumed(action: Runnable) {
        pendingActions.add(action)
    }

    protected fun setResultPending() {
        this.resultPending = true
    }

    fun finishActivity() {
        val activity = activity
        activity?.finish()
    }

    /**
     * Returns null both when no view has the id and when the view found has another type.
     */
    protected fun findButton(id: Int): Button? {
        val view: View? = onPositiveClicked.findViewById(id)
        return view as? Button
    }

    protected fun findEditText(id: Int): EditText? {
        val view: View? = onPositiveClicked.findViewById(id)
        return view as? EditText
    }

    protected fun findRecyclerView(id: Int): RecyclerView? {
        val view: View? = onPositiveClicked.findViewById(id)
        return view as? RecyclerView
    }

    protected fun findTextView(id: Int): TextView? {
        val view: View? = onPositiveClicked.findViewById(id)
        return view as? TextView
    }

    /**
     * updateChrome runs after every delegate's onViewReady and is skipped when the host is not a
     * BaseActivity.
     */
    override fun notifyDelegatesReady() {
        super.notifyDelegatesReady()
        val host = hostActivity
        host?.updateChrome()
    }

    interface LayoutListener {
        fun onLayoutReady(fragment: ScreenFragment)
    }

    interface AttachListener {
        fun onAttached(fragment: ScreenFragment)
    }
}
