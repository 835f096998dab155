/*
 * Static helpers for list positions, styled and clickable text spans, view height, ViewAnimator
 * transitions, toolbar styling and label colours. The span helpers copy the TextView's text into a
 * SpannableString, add a span and write it back, and ClickableColorSpan keeps clickable text in a
 * fixed colour while passing taps to a listener.
 */
package com.zalretro.passenger.util

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ListView
import android.widget.TextView
import android.widget.ViewAnimator
import com.zalretro.common.view.SplytToolbar
import fr.airweb.lestaxisbleus.R

object ViewUtils {

    fun getChildAtVisibleIndex(
        listView: ListView,
        index: Int
    ): View {
        // getChildAt counts only the rows currently laid out, so the adapter position is shifted
        // by firstVisiblePosition; with row 12 first visible, index 14 maps to child 2.
        return listView.getChildAt(index - listView.firstVisiblePosition)
    }

    fun getPositionForY(
        listView: ListView,
        y: Int
    ): Int {
        // Probes at x = 0, so the result is the row under that vertical offset, or
        // ListView.INVALID_POSITION when no row is there.
        return listView.pointToPosition(0, y)
    }

    fun setClickableUnderline(
        textView: TextView,
        delegate: View.OnClickListener,
        defaultColor: Int = textView.currentTextColor
    ) {
        val spannableString = SpannableString(textView.text)
        val spans = spannableString.getSpans(0, spannableString.length, UnderlineSpan::class.java)
        // Without an underline span the whole text becomes clickable
        val start = if (spans.isNotEmpty()) spannableString.getSpanStart(spans[0]) else 0
        val end = if (spans.isNotEmpty()) spannableString.getSpanEnd(spans[0]) else spannableString.length
        spannableString.setSpan(ClickableColorSpan(delegate, defaultColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.text = spannableString
        textView.linksClickable
        // LinkMovementMethod routes touches to ClickableSpan.onClick; without it the span is drawn
        // but never fires.
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    fun highlightWithColor(textView: TextView, colorId: Int, highlightString: String) {
        val color = com.zalretro.common.util.ViewUtils.getColor(colorId)
        applyMarkupToText(textView, ForegroundColorSpan(color), highlightString)
    }

    fun applyMarkupToText(textView: TextView, markupObject: Any, highlightString: String) {
        val spannableString = SpannableString(textView.text)
        // Only the first occurrence is marked; no match gives -1, and then the text is left
        // unchanged, as it is for an empty highlightString.
        val spanStart = spannableString.toString().indexOf(highlightString)
        val spanEnd = spanStart + highlightString.length
        if (spanStart >= 0 && highlightString.length > 0) {
            spannableString.setSpan(markupObject, spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            textView.text = spannableString
        }
    }

    fun setViewHeight(view: View, height: Int) {
        val params = view.layoutParams
        // A view with no layout params yet is left untouched; assigning the params back makes the
        // view lay itself out again.
        if (params != null) {
            params.height = height
            view.layoutParams = params
        }
    }

    fun setAnimationType(viewAnimator: ViewAnimator?, viewAnimatorAnimationType: AnimationType) {
        var inAnimationId = android.R.anim.fade_in
        var outAnimationId = android.R.anim.fade_out

        // A null animator is ignored; FADE keeps the platform fades chosen above, while SLIDE_UP
        // swaps in the app's slide resources.
        viewAnimator?.run {
            when (viewAnimatorAnimationType) {
                AnimationType.FADE -> {
                    // keeps the default fade animations
                }
                AnimationType.SLIDE_UP -> {
                    inAnimationId = R.anim.booking_slide_in_down_delayed
                    outAnimationId = R.anim.booking_slide_out_up
                }
            }
            inAnimation = AnimationUtils.loadAnimation(context, inAnimationId)
            outAnimation = AnimationUtils.loadAnimation(context, outAnimationId)
        }
    }

    fun showChildWithId(viewAnimator: ViewAnimator?, id: Int): Boolean {
        return viewAnimator?.run {
            val viewToShow = findViewById<View>(id)
            val index = indexOfChild(viewToShow)
            // Returns false when the matching child is already shown, true after switching to it,
            // and false for a null animator.
            if (displayedChild == index) {
                return false
            } else {
                displayedChild = index
                return true
            }
        } ?: false
    }

    fun hideKeyboard(context: Context, v: View) {
        com.zalretro.common.util.KeyboardUtil.hideKeyboard(v)
    }

    fun applyToolbarStyle(toolbar: SplytToolbar?) {
        toolbar?.setTitleTextColor(R.color.white)
        toolbar?.setBackgroundColors(R.color.aquamarine)
    }

    fun getLabelColor(hint: Boolean, active: Boolean): Int {
        // Active takes precedence over hint, so active with hint still yields the active colour.
        val colorId = if (active) {
            R.color.label_default_active
        } else if (hint) {
            R.color.label_hint_default
        } else {
            R.color.label_default
        }
        return com.zalretro.common.util.ViewUtils.getColor(colorId)
    }

    enum class AnimationType {
        FADE,
        SLIDE_UP
    }

    class ClickableColorSpan(
            private val delegate: View.OnClickListener,
            private val color: Int
    ) : ClickableSpan() {

        override fun onClick(view: View) {
            delegate.onClick(view)
        }

        override fun updateDrawState(ds: TextPaint?) {
            // Applies the normal link styling first, then overrides the text colour so the
            // clickable text shows the given colour instead of the link colour.
            super.updateDrawState(ds)
            ds?.color = color
        }
    }
}
