/*
 * Lets a passenger send written feedback to Zendesk or open the Zendesk contact screen. Zendesk is
 * set up for the passenger in onCreate, and the activity closes if that fails. notifyDelegatesInit
 * binds the lateinit views and wires a ScrollProgressTracker that reports scroll progress to
 * scalePicture, which shrinks the header image. setInvokeCallbackOnDismiss, menuResId,
 * onBackPressed and the clickable span read those views, so they must only run after
 * notifyDelegatesInit. Sending builds a request from the suggestion text, then closes the screen
 * on success or shows a dialog on failure.
 */
package com.zalretro.passenger.ui.fragment.info

import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ScrollView
import com.zalretro.common.util.MainThreadHelper
import com.zalretro.common.util.ViewUtils as CommonViewUtils
import com.zalretro.common.view.edittext.ValidationEditText
import com.zalretro.passenger.controller.zendesk.ZendeskInitializer
import com.zalretro.passenger.ui.fragment.BasePassengerFragment
import com.zalretro.passenger.util.DialogHelper
import com.zalretro.passenger.util.ViewUtils
import com.zalretro.passenger.util.shared.analytics.AnalyticsTracker
import com.zalretro.passenger.util.shared.scroll.ScrollProgressTracker
import com.zalretro.passenger.ui.view.dialog.MessageDialog
import com.zendesk.service.ErrorResponse
import com.zendesk.service.ZendeskCallback
import com.zendesk.sdk.feedback.ui.ContactZendeskActivity
import com.zendesk.sdk.model.CreateRequest
import com.zendesk.sdk.network.impl.ZendeskRequestProvider
import fr.airweb.lestaxisbleus.R

/**
 * This fragment will handle the user Feedback field
 *
 */
class FeedbackFragment : BasePassengerFragment() {
    private lateinit var scrollHeaderHandler: ScrollProgressTracker
    private lateinit var viewBottom: View
    private lateinit var viewImage: View
    private lateinit var scrollView: ScrollView
    private lateinit var textSuggestion: ValidationEditText
    /**
     * A tap scrolls back to the top and passes progress 0.0, which restores the image to full size
     * (1 - 0 = 1), before opening the contact screen.
     */
    private val highlightSpan = object : ClickableSpan() {
        override fun onClick(widget: View) {
            scrollView.scrollTo(0, 0)
            scalePicture(0.0)
            openSupportChat()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only a failed setup changes anything: it shows a message and closes the activity, while
        // success leaves the screen open.
        ZendeskInitializer(activity, object : ZendeskCallback<String>() {
            override fun onError(errorResponse: ErrorResponse) {
                DialogHelper.instance.showMessage(R.string.dialog_support_init_failed)
                finishActivity()
            }

            override fun onSuccess(serverActions: String) {
            }
        }).initForUser(passenger)
    }

    override fun onResume() {
        super.onResume()
        AnalyticsTracker.trackScreen(R.string.anl_screen_feedback)
    }

    override fun setInvokeCallbackOnDismiss(invokeCallbackOnDismiss: Boolean) {
        super.setInvokeCallbackOnDismiss(invokeCallbackOnDismiss)

        // Writes the height into the existing layout params. It is the scroll view's height minus
        // the toolbar's, or minus 0 with no toolbar. For example, 1200 - 150 gives 1050.
        val params = viewBottom.layoutParams
        params.height = scrollView.height - (toolbar?.height ?: 0)

        // Puts the pivot at the bottom centre, so scaling shrinks the image toward its bottom
        // edge.
        viewImage.pivotX = viewImage.width / 2f
        viewImage.pivotY = viewImage.height.toFloat()
    }

    override fun notifyDelegatesInit(savedInstanceState: Bundle?) {
        super.notifyDelegatesInit(savedInstanceState)

        // Each lookup uses !!, so a missing view throws when the screen is set up.
        val viewHeader = rootView.findViewById<View>(R.id.view_header)!!
        val viewSuggestion = rootView.findViewById<View>(R.id.view_suggestion)!!
        val textIntroMessage = findTextView(R.id.text_intro_message)!!
        val buttonSend = rootView.findViewById<View>(R.id.button_send)!!
        viewBottom = rootView.findViewById<View>(R.id.view_bottom)!!
        scrollView = (rootView.findViewById<View>(R.id.scroll_view) as? ScrollView)!!
        viewImage = rootView.findViewById<View>(R.id.view_image)!!
        textSuggestion = (rootView.findViewById<View>(R.id.text_suggestion) as? ValidationEditText)!!

        // Setup views
        buttonSend.setOnClickListener {
            submitFeedback()
        }
        // The tracker calls scalePicture with its progress as the scroll view moves.
        scrollHeaderHandler = ScrollProgressTracker(scrollView, viewHeader, this::scalePicture)
        textSuggestion.run {
            setBackgroundActiveView(viewSuggestion)
            // On gaining focus, the image scale is re-applied. Then, after 500 ms, the field's
            // bounds are measured and it is scrolled so its top sits just under the toolbar. For
            // example, a top of 800 with a 150 toolbar scrolls to 650.
            setOnFocusChangeListener { view, selected ->
                if (selected) {
                    notifyDelegatesReady()
                    MainThreadHelper.postDelayed(500) {
                        val targetFrame = CommonViewUtils.boundsRelativeTo(view, scrollView)
                        scrollView.smoothScrollTo(
                            0,
                            targetFrame.top - (toolbar?.height ?: 0)
                        )
                    }
                }
            }
            setShowErrorDot(false)
        }

        // Make 'highlightSpan' clickable
        val highlightString = getString(R.string.feedback_message_highlighted)
        // The same resource string gets both the clickable span and the primary colour, so the
        // coloured words are the ones that respond to taps.
        ViewUtils.applyMarkupToText(
            textIntroMessage,
            highlightSpan,
            highlightString
        )
        ViewUtils.highlightWithColor(
            textIntroMessage,
            R.color.styleColourPrimary, highlightString
        )
        // Without LinkMovementMethod the ClickableSpan would not receive touches.
        textIntroMessage.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun notifyDelegatesReady() {
        super.notifyDelegatesReady()
        // Re-syncs the image scale with the tracker's current progress.
        scalePicture(scrollHeaderHandler.getProgress())
    }

    override fun onBackPressed(isSystemAction: Boolean): Boolean {
        // If the suggestion field has focus, handle back here instead
        return if (textSuggestion.hasFocus()) {
            CommonViewUtils.pauseView(textSuggestion)
            notifyDelegatesReady()
            true
        } else {
            super.onBackPressed(isSystemAction)
        }
    }

    override val layoutId: Int get() = R.layout.fragment_feedback

    override val title: String get() = getString(R.string.feedback_title) ?: ""

    /**
     * Shows the done tick only while the suggestion field has focus, and returns 0 otherwise.
     */
    override val menuResId: Int get() =
        if (textSuggestion.hasFocus()) R.drawable.about_feedback_done_tick else 0
    override val statusBarColor: Int get() = android.R.color.transparent

    /**
     * Scale the Image View when scrolling
     *
     * @param progress scroll progress
     */
    fun scalePicture(progress: Double) {
        // Does nothing when detached or before the image has a height. Scale is 1 - progress, so
        // progress 0.25 gives 0.75 and progress 1 gives 0.
        if (hostActivity != null) {
            if (viewImage.height > 0) {
                viewImage.scaleX = (1 - progress).toFloat()
                viewImage.scaleY = (1 - progress).toFloat()
            }
        }
    }

    private fun openSupportChat() {
        startActivity(Intent(activity, ContactZendeskActivity::class.java))
    }

    private fun submitFeedback() {
        val body = textSuggestion.text.toString()
        // Only a completely empty text is rejected; text made only of spaces is still sent.
        if (body.isEmpty()) {
            showErrorDialog(R.string.dialog_feedback_blank_message)
        } else {
            // Create a Zendesk request
            val provider = ZendeskRequestProvider()
            // The subject comes from a string resource and the description is the typed text.
            val request = CreateRequest().also {
                it.subject = getString(R.string.zendesk_request_feedback_subject)
                it.description = body
            }

            // Send off
            showLoading()
            provider.createRequest(request, object : ZendeskCallback<CreateRequest>() {
                override fun onSuccess(createRequest: CreateRequest) {
                    dismissLoading()
                    finishActivity()
                }

                override fun onError(errorResponse: ErrorResponse) {
                    dismissLoading()
                    showErrorDialog(R.string.dialog_feedback_failed)
                }
            })
        }
    }

    private fun showErrorDialog(message: Int) {
        // Display an error
        MessageDialog(activity).also {
            it.setMessage(message)
            it.show().show()
        }
    }
}
