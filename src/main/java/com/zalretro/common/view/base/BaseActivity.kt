/*
 * Base screen activity that hosts one ScreenFragment container, a toolbar, a progress dialog and
 * runtime permission results. onCreate runs onPreSetup, inflates the layout, finds views through
 * initViews and then adds the main fragment. updateChrome re-reads the current fragment to set the
 * title, navigation icon and window settings whenever the back stack changes or a toolbar is
 * attached. Fragment transactions requested while the activity is not resumed are queued and
 * replayed in onResume, so the resumed flag, set in onResume and cleared in onPause, gates every
 * transaction.
 */
package com.zalretro.common.view.base

import android.app.Dialog
import android.app.FragmentManager
import android.app.FragmentTransaction
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.TextSwitcher
import android.widget.TextView
import com.zalretro.common.ResourceIds.ViewIds
import com.zalretro.common.model.Permission
import com.zalretro.common.util.ContextCache
import com.zalretro.common.util.FragmentTransitions
import com.zalretro.common.util.KeyboardUtil
import com.zalretro.common.util.MainThreadHelper
import com.zalretro.common.util.PermissionHelper
import com.zalretro.common.util.SharedObjectHelper
import com.zalretro.common.util.StringHelper
import com.zalretro.common.util.ViewUtils
import com.zalretro.common.view.SplytToolbar
import com.zalretro.common.view.fragment.FragmentConfig
import com.zalretro.common.view.fragment.ScreenFragment
import com.zalretro.common.view.navigation.ToolbarHost
import java.util.ArrayList
import java.util.concurrent.CopyOnWriteArrayList

abstract class BaseActivity : AppCompatActivity() {
    /**
     * Runnables queued by runWhenResumed; a copy-on-write list, so onResume can remove entries
     * while iterating its snapshot.
     */
    private val pendingRunnables = CopyOnWriteArrayList<Runnable>()
    var splytToolbar: SplytToolbar? = null
        private set
    var toolbar: Toolbar? = null
        private set
    private var titleSwitcher: TextSwitcher? = null
    private var progressDialog: Dialog? = null
    /**
     * Own resumed flag, true only between onResume and onPause; showFragmentWith checks it to
     * decide whether to commit now or queue.
     */
    private var resumed = false
    private val deferredRunnables = ArrayList<Runnable>()
    /**
     * Becomes true once initViews has run in onCreate; before that, attachToolbar skips
     * updateChrome.
     */
    private var contentReady = false
    private var containerView: View? = null

    protected abstract fun getLayoutResId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Read before anything else so the check reflects the bundle the system passed in; it
        // decides below whether the main fragment is added.
        val hadSavedFragments = hasSavedFragments(savedInstanceState)

        // Runs before setContentView, so subclasses act before any view exists; a layout id of
        // zero or less then skips setContentView entirely.
        onPreSetup(savedInstanceState)

        val layoutId = getLayoutResId()

        if (layoutId > 0) {
            setContentView(layoutId)
        }
        initViews()

        contentReady = true

        updateChrome()

        // Add the main fragment if none is set and none will be restored
        val frag = fragmentManager.findFragmentById(ViewIds.fragment_container)
        // If a ScreenFragment is already in the container, or the manager will restore saved
        // fragment state, adding the main fragment again would stack a second one on top.
        if (frag is ScreenFragment || hadSavedFragments) {
            if (hadSavedFragments) {
                Log.v(TAG, "NOT ADDING MAIN - FRAGMENTS WILL BE RESTORED.")
            } else
                Log.v(TAG, "NOT ADDING MAIN - ALREADY SET.")
        } else {
            val mainFragment = createMainFragment(savedInstanceState)
            if (mainFragment != null) {
                // Resumed is still false during onCreate, so either call below only queues the
                // transaction, and it is committed when onResume drains the queue.
                val config: FragmentConfig? = createTransitionOptions()
                if (config != null) {
                    showFragmentWith(mainFragment, config)
                }
                else {
                    showFragmentWith(mainFragment)
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Log.v(TAG, "OnNewIntent()")
    }

    override fun onDestroy() {
        // Removes the shared object tied to this activity's launch intent extras before the
        // activity goes away.
        val extras = intent.extras
        SharedObjectHelper.removeSharedObject(extras)
        ContextCache.unregisterContext(this)
        super.onDestroy()
    }

    open protected fun onPreSetup(savedInstanceState: Bundle?) {
    }

    open protected fun createMainFragment(savedInstanceState: Bundle?): ScreenFragment? {
        return null
    }

    open protected fun createTransitionOptions(): FragmentConfig? {
        return null
    }

    /**
     * Gives the fragment in the main container the first chance to consume back; byHW is true for
     * the hardware back key and false for the toolbar navigation click, and only an unconsumed
     * press reaches exitOrPopBack.
     */
    fun handleBackPress(byHW: Boolean) {
        val frag = fragmentManager.findFragmentById(ViewIds.fragment_container)
        val consumed = (frag as? ScreenFragment)?.onBackPressed(byHW) ?: false
        if (!consumed) {
            exitOrPopBack(byHW)
        }
    }

    /**
     * With an empty back stack the default back behaviour runs; otherwise one entry is popped. Any
     * IllegalStateException from the fragment manager is swallowed, so the press then has no
     * effect.
     */
    protected open fun exitOrPopBack(byHW: Boolean) {
        val manager = fragmentManager
        try {
            val backStackDepth = manager.backStackEntryCount
            if (backStackDepth == 0) {
                super.onBackPressed()
            } else {
                manager.popBackStack()
            }
        } catch (ignored: IllegalStateException) {
        }

    }

    override fun onBackPressed() {
        // An open menu controller (isBackEnabled) is hidden and that consumes the press; with the
        // default null controller, every press goes to handleBackPress(true).
        var backConsumedByToolbar = false
        val toolbarControl = getMenuController()
        if (toolbarControl != null) {
            if (toolbarControl.isBackEnabled) {
                toolbarControl.hide()
                backConsumedByToolbar = true
            }
        }
        if (!backConsumedByToolbar) {
            handleBackPress(true)
        }
    }

    override fun dispatchKeyShortcutEvent(event: KeyEvent?): Boolean {
        // The menu key toggles the menu controller and is consumed; without a controller, or for
        // other keys, the event takes the normal path.
        if (event?.keyCode == KeyEvent.KEYCODE_MENU) {
            val toolbarControl = getMenuController()
            if (toolbarControl != null) {
                if (!toolbarControl.isBackEnabled)
                    toolbarControl.show()
                else
                    toolbarControl.hide()
                return true
            }
        }

        return super.dispatchKeyShortcutEvent(event)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        val frag = fragmentManager.findFragmentById(ViewIds.fragment_container) as? ScreenFragment
        // Hands the focus state to the current fragment through setInvokeCallbackOnDismiss;
        // nothing happens when the container holds no ScreenFragment.
        frag?.setInvokeCallbackOnDismiss(hasFocus)
    }

    override fun onResume() {
        super.onResume()
        resumed = true

        // Run the actions queued while the activity was not resumed
        var iter = pendingRunnables.iterator()
        // The iterator works on a snapshot, so a runnable added while the loop runs is not
        // executed now but stays queued for the next onResume. Since resumed is already true,
        // replayed showFragmentWith calls commit at once instead of queueing again.
        while (iter.hasNext())
        {
            val nextRunnable = iter.next()
            nextRunnable.run()

            pendingRunnables.remove(nextRunnable)
        }

        // Run anything we deferred until now
        runDeferred()
    }

    override fun onPause() {
        super.onPause()
        resumed = false
    }

    override fun onStart() {
        super.onStart()
        ContextCache.unregisterContext(this)
    }

    override fun finish() {
        // Runs before super.finish because hideProgress skips dismissing the dialog once
        // isFinishing is true.
        hideProgress()
        super.finish()
    }

    /**
     * Only acts on the main thread, when not finishing and when no dialog exists; other calls do
     * nothing. The window stops taking touches at once, while the dialog itself appears after
     * PROGRESS_DELAY milliseconds, or synchronously when the delay is 0.
     */
    @Synchronized fun showProgress() {
        if (!isFinishing && this.progressDialog == null && ViewUtils.isOnMainThread()) {
            this.window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            if (PROGRESS_DELAY == 0L)
                showProgressRunnable.run()
            else
                MainThreadHelper.postDelayed(PROGRESS_DELAY, showProgressRunnable)
        }
    }

    /**
     * Off the main thread it re-posts itself and returns. On the main thread it restores touch
     * input and cancels a still-pending show, so with the default 250 ms delay, showProgress
     * followed by hideProgress 100 ms later never displays a dialog.
     */
    @Synchronized fun hideProgress() {
        if (!ViewUtils.isOnMainThread()) {
            MainThreadHelper.postToMainThread {
                hideProgress()
            }
            return
        }

        this.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        MainThreadHelper.removeCallbacks(showProgressRunnable)

        val dialog = progressDialog
        if (dialog != null) {
            // The field is cleared before dismissing, so a later showProgress can create a fresh
            // dialog even if dismiss throws.
            this.progressDialog = null
            if (!isFinishing) {
                try {
                    dialog.dismiss()
                } catch (ise: IllegalStateException) {
                    Log.e(TAG, "Failed to dismiss dialog, ignoring.", ise)
                }

            }
        }
    }

    private val showProgressRunnable = Runnable {
        // Checked again because by the time the delayed post runs, the activity may have started
        // finishing or a dialog may already exist.
        if (this.progressDialog == null && !isFinishing)
            this.progressDialog = ProgressDialog.show(this@BaseActivity,
                    null, StringHelper.getStringResource(this@BaseActivity, "dialog_progress"), true)
    }

    /**
     * Reports the flag kept by onResume and onPause.
     */
    fun isResumed2(): Boolean {
        return resumed
    }

    /**
     * The runnable is not run now, even when the activity is already resumed; it waits for the
     * next onResume.
     */
    protected fun runWhenResumed(runnable: Runnable) {
        pendingRunnables.add(runnable)
    }

    protected open fun initViews() {
        containerView = findViewById(ViewIds.fragment_container)

        // The lookup runs only when no toolbar is set yet, so a toolbar attached earlier through
        // attachToolbar stays in place.
        if (toolbar == null) {
            toolbar = findViewById(ViewIds.toolbar) as? Toolbar
            // When a SplytToolbar is found, its inner toolbar replaces the plain one, and
            // setToolbar then wires it up with navigation.
            splytToolbar = findViewById(ViewIds.view_toolbar) as? SplytToolbar
            if (splytToolbar != null) {
                toolbar = splytToolbar!!.toolbar
            }
            toolbar?.let { setToolbar(it) }
        }

        // Will not exist on all views ids
        var layout: DrawerLayout? = findViewById(ViewIds.drawer_layout) as? DrawerLayout
        // The drawer, when present, is locked closed so it cannot be swiped open.
        layout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

        // Every back-stack change re-runs updateChrome, so the toolbar and window follow the
        // fragment now on top.
        fragmentManager.addOnBackStackChangedListener {
            updateChrome()
        }
    }

    /**
     * Toolbar updates run only when there is a toolbar, an action bar and a visible title; the
     * background and window settings below are applied from the current fragment regardless.
     */
    open fun updateChrome() {
        // Update toolbar title
        val actionBar = supportActionBar
        var showTitle = shouldShowTitle()
        if (this.toolbar != null && actionBar != null && showTitle) {
            val title = getScreenTitle()
            // With a title switcher, the toolbar's own title is cleared so the text is not drawn
            // twice; setText animates with the fades set in attachToolbar, while setCurrentText
            // changes the text without animation.
            if (titleSwitcher != null) {
                this.toolbar?.title = null
                if (useTitleSwitcher() && isTitleEmpty(titleSwitcher))
                    titleSwitcher?.setText(title)
                else if (title == null) {
                    actionBar.setDisplayShowTitleEnabled(false)
                } else
                    titleSwitcher?.setCurrentText(title)
            } else {
                // Here a blank title also hides the action bar title, whereas the switcher branch
                // hides it only for null.
                if (title.isNullOrEmpty()) {
                    actionBar.setDisplayShowTitleEnabled(false)
                } else {
                    this.toolbar?.title = title
                }
            }

            // The fragment's icon takes precedence over the default one
            val frag = fragmentManager.findFragmentById(ViewIds.fragment_container) as? ScreenFragment
            val defaultNavIcon = getDefaultNavIcon()
            // Example: a fragment menuResId of 0 with a default of 0 leaves navIcon at 0, so the
            // up-button branch or the clearing branch decides.
            var navIcon = frag?.menuResId ?: 0
            if (navIcon <= 0) {
                navIcon = defaultNavIcon
            }
            if (navIcon > 0)
                this.toolbar?.setNavigationIcon(navIcon)
            else if (shouldShowUpButton()) {
                this.toolbar?.navigationIcon = null
                actionBar.setDisplayHomeAsUpEnabled(false)
                actionBar.setDisplayHomeAsUpEnabled(true)
            } else if (getMenuController() == null) {
                this.toolbar?.navigationIcon = null
            }
        }

        // Update background color
        val frag = fragmentManager.findFragmentById(ViewIds.fragment_container) as? ScreenFragment
        if (frag != null) {
            // statusBarColor goes through ViewUtils.getColor before being used as the container
            // background.
            containerView?.setBackgroundColor(ViewUtils.getColor(frag.statusBarColor))

            if (this.window != null) {
                val animType = frag.animationType
                // A value of -1 from the fragment leaves the window's soft input mode unchanged.
                if (animType != -1)
                    this.window.setSoftInputMode(animType)
            }

            requestedOrientation = frag.maxItems
        }
    }

    fun setToolbar(toolbar: Toolbar) {
        this.attachToolbar(toolbar, true)
    }

    /**
     * Does nothing for a null toolbar. The toolbar becomes the support action bar and its
     * navigation click goes to handleBackPress(false); a TextSwitcher inside it takes over the
     * title, which is why the action bar's own title is turned off.
     */
    fun attachToolbar(toolbar: Toolbar?, setupNavigation: Boolean) {
        if (toolbar != null) {
            this.toolbar = toolbar
            titleSwitcher = this.toolbar?.findViewById(ViewIds.toolbar_title_switcher) as? TextSwitcher

            setSupportActionBar(this.toolbar)

            val actionBar = supportActionBar
            this.toolbar?.setNavigationOnClickListener {
                handleBackPress(false)
            }

            if (titleSwitcher != null && actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false)
            }

            titleSwitcher?.setInAnimation(this, android.R.anim.fade_in)
            titleSwitcher?.setOutAnimation(this, android.R.anim.fade_out)

            if (setupNavigation)
                setupNavigation()

            if (contentReady) {
                // If the toolbar is set after onCreate, update the chrome
                updateChrome()
            }
        }
    }

    fun clearToolbar() {
        // Only the field is cleared; the support action bar set in attachToolbar is not changed
        // here.
        toolbar = null
    }

    private fun isTitleEmpty(switcher: TextSwitcher?): Boolean {
        if (switcher != null) {
            val tv = switcher.currentView as? TextView
            return tv != null && !tv.text.isNullOrEmpty()
        }
        return false
    }

    protected fun shouldShowTitle() : Boolean {
        val frag = fragmentManager.findFragmentById(ViewIds.fragment_container) as? ScreenFragment
        // With no ScreenFragment in the container, the title is shown.
        return frag?.isToolbarEnabled ?: true
    }

    open protected fun shouldShowUpButton(): Boolean {
        val frag = fragmentManager.findFragmentById(ViewIds.fragment_container) as? ScreenFragment
        // The up button follows the fragment's isFullscreen and is off when no ScreenFragment is
        // present.
        return frag?.isFullscreen ?: false
    }

    protected open fun getDefaultTitle(): String {
        return ""
    }

    protected open fun getDefaultNavIcon(): Int {
        return 0
    }

    /**
     * A non-null fragment title wins; otherwise getDefaultTitle supplies it.
     */
    open protected fun getScreenTitle(): String? {
        val frag = fragmentManager.findFragmentById(ViewIds.fragment_container) as? ScreenFragment
        if (frag != null) {
            val txtTitle = frag.title
            if (txtTitle != null) {
                return txtTitle
            }
        }

        return getDefaultTitle()
    }

    open protected fun useTitleSwitcher(): Boolean {
        return false
    }

    fun setToolbarColor(color: Int) {
        toolbar?.setBackgroundColor(ViewUtils.getColor(color))
    }

    fun clearNavigationIcon() {
        toolbar?.navigationIcon = null
    }

    open fun shouldHideKeyboard() : Boolean {
        return true
    }

    /**
     * Uses a default FragmentConfig.
     */
    open fun showFragmentWith(screenFragment: ScreenFragment?) {
        showFragmentWith(screenFragment, FragmentConfig())
    }

    open fun showFragmentWith(screenFragment: ScreenFragment?, fragmentTransactionOptions: FragmentConfig) {
        // The keyboard is hidden before the resumed check, so a deferred call hides it at once and
        // again when replayed.
        if (shouldHideKeyboard())
            KeyboardUtil.hideKeyboard(this.currentFocus)
        // While not resumed, the same arguments are queued and this method runs again from
        // onResume.
        if (!resumed) {
            runWhenResumed(Runnable { showFragmentWith(screenFragment, fragmentTransactionOptions) })
            return
        }

        val manager = fragmentManager
        val transaction = manager.beginTransaction()
        // The container comes from the config, so the current-fragment lookup and the add or
        // replace all target it rather than the main container id.
        val containerId = fragmentTransactionOptions.getContainerId()
        val currFrag = manager.findFragmentById(containerId) as? ScreenFragment

        if (currFrag != null) {
            if (fragmentTransactionOptions.isAnimated()) {
                transaction.setCustomAnimations(fragmentTransactionOptions.getExitAnimRes(),
                        fragmentTransactionOptions.getEnterAnimRes(), fragmentTransactionOptions.getExitAnimRes(), fragmentTransactionOptions.getEnterAnimRes())
            }

            if (fragmentTransactionOptions.isAddToBackStack())
                manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)

            val elements = fragmentTransactionOptions.pages
            FragmentTransitions.addSharedElements(transaction, elements)

            // A null fragment removes the current one; with an empty container, a null fragment
            // commits an empty transaction.
            if (null == screenFragment)
                transaction.remove(currFrag)
            else {
                // ADD keeps the current fragment beneath the new one; every other mode replaces
                // it.
                when (fragmentTransactionOptions.getMode()) {
                    FragmentConfig.TransitionMode.ADD -> transaction.add(containerId, screenFragment)
                    else -> transaction.replace(containerId, screenFragment)
                }
                if (fragmentTransactionOptions.isShowToolbar())
                    transaction.addToBackStack(null)
            }
        } else if (screenFragment != null)
            transaction.add(containerId, screenFragment)

        transaction.setTransition(FragmentTransaction.TRANSIT_NONE)
        // commit schedules the transaction asynchronously, so the container is not yet updated
        // when this method returns.
        transaction.commit()
    }

    /**
     * The lambda runs at once only when no listed permission is denied; otherwise only the missing
     * ones are requested and the lambda is not called, here or from onRequestPermissionsResult.
     */
    fun requestPermissionsThen(permissions: Array<Permission>, lambda: () -> Unit) {
        checkPermissionsThen(permissions.map {it.perm}.toTypedArray(), lambda)
    }

    private fun checkPermissionsThen(perms: Array<String>, lambda: () -> Unit) {
        val needPermPrompt = PermissionHelper.getDeniedPermissions(perms)

        if (!needPermPrompt.isEmpty())
            PermissionHelper.requestPermissions(this, needPermPrompt)
        else
            lambda()
    }

    private fun runDeferred() {
        for (deferredRunnable in deferredRunnables) {
            deferredRunnable.run()
        }
        deferredRunnables.clear()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // May be overridden by specific classes - intended to override the "for" loop below.
        if (skipPermissionHandling())
            return

        // Every Permission value is checked against the result arrays, not only those asked for;
        // requestCode reaches only onPermissionGranted.
        for (perm in Permission.values()) {
            handlePermissionResult(perm, requestCode, permissions, grantResults)
        }
    }

    open protected fun skipPermissionHandling(): Boolean {
        return false
    }

    /**
     * A granted permission leads to onPermissionGranted; otherwise one the helper reports as
     * requested leads to onPermissionDenied, and one that is neither gets no callback.
     */
    private fun handlePermissionResult(perm: Permission, requestCode: Int, permissions: Array<String>, grantResults: IntArray) {

        val permString = perm.perm
        if (PermissionHelper.wasPermissionGranted(permString, permissions, grantResults)) {
            onPermissionGranted(perm, requestCode)
        } else if (PermissionHelper.wasPermissionRequested(permString, permissions, grantResults)) {
            onPermissionDenied(perm)
        }
    }

    open protected fun onPermissionGranted(permission: Permission, requestCode: Int) {
        // Child classes can override
    }

    open protected fun onPermissionDenied(permission: Permission) {
        // Child classes can override to call "super" here
        if (PermissionHelper.shouldShowRationale(this, permission.perm)) {
            runAfterRationale(createRationaleAction(permission))
        } else {
            permission.ordinal
        }
    }

    protected fun runAfterRationale(runnable: Runnable) {
    }

    protected fun createRationaleAction(permission: Permission): Runnable {
        return NoOpRunnable
    }

    private fun setupNavigation() {
        getMenuController()?.setToolbar(toolbar)
    }

    /**
     * Hides the menu controller only when isBackEnabled; nothing happens without a controller.
     */
    fun closeDrawer() {
        val toolbarControl = getMenuController()

        if (toolbarControl != null) {
            if (toolbarControl.isBackEnabled)
                toolbarControl.hide()
        }
    }

    fun setDrawerVisible(isVisible: Boolean) {
        // Forwards visibility to the controller's setBackEnabled, which the back-press and
        // menu-key paths later read as isBackEnabled.
        getMenuController()?.setBackEnabled(isVisible)
    }

    open protected fun getMenuController(): ToolbarHost? {
        return null
    }

    /**
     * Wraps the result as a shared object in a new empty intent through SharedObjectHelper.
     */
    fun createResultIntent(result: Any): Intent {
        val retIntent = Intent()
        SharedObjectHelper.putSharedObject(retIntent, result)
        return retIntent
    }

    fun <T> createIntent(context: Context, clz: Class<T>, sharedObject: Any?): Intent {
        return SharedObjectHelper.createIntentWithSharedObject(context, clz, sharedObject)
    }

    /**
     * The cast to T is unchecked because T is erased, so a type mismatch is not caught here and
     * surfaces as a ClassCastException where the caller uses the value; a missing intent gives
     * null.
     */
    fun <T> getResult(): T? {
        val intent = this.intent
        if (intent != null) {
            val parcelableObject = SharedObjectHelper.getSharedObject(intent) as? T
            return parcelableObject
        }
        return null
    }

    /**
     * Stateless singleton returned by createRationaleAction.
     */
    private object NoOpRunnable : Runnable {
        override fun run() {
            // This can be used as a callback from the base class
        }
    }

    companion object {

        /**
         * Mutable and shared by every instance because it lives in the companion object; 0 makes
         * showProgress display the dialog synchronously.
         */
        var PROGRESS_DELAY = 250L
        private const val TAG = "BaseActivity"

        /**
         * True when the bundle holds fragment state saved under the key used by either the support
         * library or the platform fragment manager; a null bundle gives false.
         */
        fun hasSavedFragments(savedInstanceState: Bundle?): Boolean {
            return savedInstanceState != null && (savedInstanceState.containsKey("android:support:fragments") || savedInstanceState.containsKey(
                    "android:fragments"))
        }
    }
}
