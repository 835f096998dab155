/*
 * Manages a match card in two view states. The collapsed content comes from the primary layout and
 * sits in a FrameLayout wrapper. The expanded body comes from the secondary layout and is shown on
 * the recycler's transitionSceneRoot. createView must run first because it initialises the
 * lateinit contentFrame and wrapper. expandToTransition moves contentFrame onto the scene root at
 * its on-screen bounds and transitions to the body; fold re-inflates the content, transitions back
 * and returns it to the wrapper. The transitioning flag rejects overlapping calls.
 */
package com.zalretro.passenger.ui.view.matching.callback

import android.animation.Animator
import android.support.v7.widget.MatchingLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.transitionseverywhere.ChangeBounds
import com.transitionseverywhere.Fade
import com.transitionseverywhere.Scene
import com.transitionseverywhere.Transition
import com.transitionseverywhere.TransitionManager
import com.transitionseverywhere.TransitionSet
import com.zalretro.common.util.ViewUtils
import com.zalretro.passenger.booking.estimate.RideQuote
import com.zalretro.passenger.ui.activity.base.BaseActivity
import com.zalretro.passenger.ui.view.matching.action.MatchActionHolder
import com.zalretro.passenger.ui.view.matching.adapter.MatchingViewHolder as MatchViewHolder
import com.zalretro.passenger.ui.view.matching.adapter.MatchingAdapter
import com.zalretro.passenger.ui.view.matching.model.Match
import com.zalretro.passenger.util.animation.AnimatorAdapter
import fr.airweb.lestaxisbleus.R

abstract class MatchCard<T : Match>(val matchAdapter: MatchingAdapter,
                                    val parentFrame: ViewGroup) {

    /**
     * Replaced on every inflateContent, so after fold it refers to the newly inflated content.
     */
    protected var contentHolder: MatchActionHolder<T, *>? = null
        private set

    /**
     * Points to contentHolder while collapsed and to frameHolder once expansion ends; fold reads
     * its scroll offset.
     */
    protected var scrollHolder: MatchActionHolder<T, *>? = null
    /**
     * Non-null only from inflateBody until fold finishes.
     */
    protected var frameHolder: MatchActionHolder<T, *>? = null

    protected open val isClickable = true
    val isTransitioning get() = transitioning

    val activity: BaseActivity get() = matchAdapter.recycler.listener.getHostActivity()
    var matchData: T? = null
        protected set

    private var transitioning = false

    lateinit var contentFrame: ViewGroup
        protected set
    protected lateinit var wrapper: ViewGroup
    private var savedParams: ViewGroup.MarginLayoutParams? = null

    abstract protected fun getPrimaryLayout(): Int
    abstract protected fun getSecondaryLayout(): Int

    /**
     * The data is stored so that holders inflated later receive it through bindHolder.
     */
    open fun bindData(data: T) {
        matchData = data
        contentHolder?.bind(data)
        frameHolder?.bind(data)
    }

    /**
     * Executed only if this card is currently selected.
     */
    fun expandToTransition() {
        if (transitioning) return

        val manager = matchAdapter.recycler.layoutManager as MatchingLayoutManager
        val position = manager.findFirstCompletelyVisibleItemPosition()
        // The card expands only if it is the first completely visible item; -1 means no item is
        // fully visible.
        if (position == -1) return

        val holder = matchAdapter.recycler.findViewHolderForAdapterPosition(position)
        if ((holder as? MatchViewHolder<*>)?.card == this) {
            val frameroot = matchAdapter.recycler.transitionSceneRoot ?: return
            transitioning = true

            // The margins pin the frame where it sat on screen. For example, bounds (16, 100, 344,
            // 600) on a 360×640 root give margins 16, 100, 16 and 40.
            val bounds = ViewUtils.boundsRelativeTo(contentFrame, matchAdapter.recycler.parent as View)
            wrapper.removeView(contentFrame)

            val params = contentFrame.layoutParams as ViewGroup.MarginLayoutParams
            params.leftMargin = bounds.left
            params.topMargin = bounds.top
            params.rightMargin = frameroot.width - bounds.right
            params.bottomMargin = frameroot.height - bounds.bottom
            // restoreContent later gives these same params to the re-inflated content, so fold
            // starts from the expanded-from position.
            savedParams = params

            frameroot.addView(contentFrame)
            wrapper.post {
                val set = TransitionSet()
                set.addTransition(ChangeBounds())
                set.addTransition(Fade(2))
                set.addTransition(Fade(1))
                set.addListener(object : Transition.TransitionListenerAdapter() {
                    // The card becomes active, and the body's holder becomes the scroll source,
                    // only after the transition completes.
                    override fun onTransitionEnd(transition: Transition) {
                        transitioning = false
                        scrollHolder = frameHolder
                        matchAdapter.activeCard = this@MatchCard
                    }
                })
                // The Scene swaps frameroot's content for the freshly inflated and bound body.
                TransitionManager.go(Scene(frameroot, inflateBody()), set)
            }
        }
    }

    /**
     * Moves the content frame back from the transition scene root into its wrapper, then calls [onEnd].
     */
    fun fold(onEnd: (() -> Unit)? = null) {
        if (transitioning) return

        val frameroot = matchAdapter.recycler.transitionSceneRoot ?: return
        transitioning = true

        // A new content frame is inflated here, and that new frame is the one moved back into the
        // wrapper.
        restoreContent()
        matchAdapter.activeCard = null
        // For example, a body scrolled by 120 puts the content at translationY −120, and it
        // animates back to 0 after it rejoins the wrapper. A scroll of 0 skips the animation.
        val scrollY = scrollHolder?.scrollView?.scrollY ?: 0
        contentFrame.translationY = -scrollY.toFloat()

        val set = TransitionSet()
        set.addTransition(ChangeBounds())
        set.addTransition(Fade(2))
        set.addTransition(Fade(1))
        set.addListener(object : Transition.TransitionListenerAdapter() {
            override fun onTransitionEnd(transition: Transition) {
                frameroot.removeView(contentFrame)

                val layout = contentFrame.layoutParams as ViewGroup.MarginLayoutParams
                layout.setMargins(0, 0, 0, 0)

                wrapper.addView(contentFrame)
                if (scrollY == 0) {
                    finish()
                } else {
                    contentFrame.animate()
                            .translationY(0f)
                            .setListener(object : AnimatorAdapter() {
                                override fun onAnimationEnd(animation: Animator) {
                                    finish()
                                }
                            })
                            .start()
                }
            }

            // Restores the collapsed state and drops the body holder before calling onEnd.
            fun finish() {
                transitioning = false
                scrollHolder = contentHolder
                frameHolder = null
                onEnd?.invoke()
            }
        })
        TransitionManager.go(Scene(frameroot, contentFrame), set)
    }

    fun getHolder2(): MatchViewHolder<T> = holder

    open fun onSelectionChanged(selected: Boolean) {}
    open fun onVisibilityChanged(visible: Boolean) {}
    open fun onHidden() {}

    private fun inflateContent() {
        val root = LayoutInflater.from(parentFrame.context).inflate(getPrimaryLayout(), parentFrame, false)
        contentFrame = root.findViewById<View>(R.id.content_frame) as ViewGroup
        contentHolder = createPrimaryHolder(contentFrame)
        bindHolder(contentHolder)

        // A click starts the expansion and reports the card as not selected.
        if (isClickable) {
            contentFrame.setOnClickListener {
                expandToTransition()
                onSelectionChanged(false)
            }
        }
    }

    private fun restoreContent() {
        inflateContent()
        contentFrame.layoutParams = savedParams
    }

    /**
     * Must be called before expandToTransition or fold, because those rely on contentFrame and
     * wrapper.
     */
    fun createView(): View {
        inflateContent()

        wrapInFrame(contentFrame)

        scrollHolder = contentHolder
        return wrapper
    }

    /**
     * Clipping is disabled so translated children can draw outside the wrapper, and the -1 values
     * mean MATCH_PARENT in both dimensions.
     */
    protected open fun wrapInFrame(view: View): View {
        wrapper = FrameLayout(view.context).apply {
            clipChildren = false
            clipToPadding = false
            layoutParams = ViewGroup.MarginLayoutParams(-1, -1)
            addView(view)
        }
        return wrapper
    }

    private fun inflateBody(): View {
        val res = LayoutInflater.from(parentFrame.context).inflate(getSecondaryLayout(), parentFrame, false)
        frameHolder = createSecondaryHolder(res)
        bindHolder(frameHolder)
        return res
    }

    protected abstract fun createPrimaryHolder(frame: View): MatchActionHolder<T, *>
    protected abstract fun createSecondaryHolder(frame: View): MatchActionHolder<T, *>

    /**
     * Holders created before bindData stay unbound until data arrives.
     */
    private fun bindHolder(holder: MatchActionHolder<T, *>?) {
        matchData?.let { data ->
            holder?.bind(data)
        }
    }

    val rideQuote: RideQuote? get() = matchAdapter.recycler.listener.getSelectedData()

    /**
     * Created once on first access without synchronisation, so it should only be read on one
     * thread; getHolder2 returns the same instance.
     */
    val holder: MatchViewHolder<T> by lazy(LazyThreadSafetyMode.NONE) { MatchViewHolder(this) }
}
