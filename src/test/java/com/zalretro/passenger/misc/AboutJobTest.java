/*
 * Checks the about screen's outbound links, legal pages and feedback form, starting from a
 * signed-in booking screen. Taps on links that leave the app are recorded by AppHost in
 * sentToOtherApps in order, while the legal page loads in an in-app WebView. The feedback flow
 * first opens and closes the support contact through the intro's link, then checks that a blank
 * send is refused and that a written one creates a support request.
 */
package com.zalretro.passenger.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalretro.passenger.booking.BookingSteps;
import com.zalretro.passenger.ui.activity.about.AboutActivity;
import com.zalretro.passenger.ui.activity.about.FeedbackActivity;
import com.zendesk.sdk.feedback.ui.ContactZendeskActivity;
import com.zendesk.sdk.model.CreateRequest;
import com.zendesk.sdk.network.impl.ZendeskRequestProvider;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import fr.airweb.lestaxisbleus.R;
import splyt.host.AppHost;
import splyt.host.AppTest;

/**
 * The drawer's about opens the website in the browser and the app's store page, shows a legal page, and sends
 * feedback to support (a blank one is refused); the feedback screen's link opens the support contact.
 */
public class AboutJobTest extends AppTest {

    @Test
    public void websiteLegalPageAndFeedback() throws Exception {
        Activity booking = BookingSteps.signedIn(server);
        // The about entry is found in the drawer by its title string.
        BookingSteps.fromMenu(booking, booking.getString(R.string.menu_booking_about_title));
        Activity about = AppHost.runUntilShown(AboutActivity.class);

        AppHost.tap(about.getWindow().getDecorView(), "www.lestaxisbleus.com");
        // Index 0 of sentToOtherApps is the website intent because it is the first one sent; the
        // store tap below waits for size 2, so index 1 is its intent.
        AppHost.runUntil(() -> !AppHost.sentToOtherApps().isEmpty());
        assertEquals("https://www.lestaxisbleus.com", AppHost.sentToOtherApps().get(0).getDataString());
        AppHost.tap(about.getWindow().getDecorView(), about.getString(R.string.about_rate_app));
        AppHost.runUntil(() -> AppHost.sentToOtherApps().size() == 2);
        assertEquals("market://details?id=fr.airweb.lestaxisbleus", AppHost.sentToOtherApps().get(1).getDataString());

        AppHost.tap(about.getWindow().getDecorView(), about.getString(R.string.about_legal_terms));
        // The legal terms tap shows a list inside the same AboutActivity, so the privacy entry
        // must appear before it can be tapped.
        AppHost.runUntil(() -> AppHost.shows(about.getWindow().getDecorView(), about.getString(R.string.about_legal_privacy)));
        AppHost.tap(about.getWindow().getDecorView(), about.getString(R.string.about_legal_privacy));
        AppHost.runUntil(() -> about.findViewById(R.id.webview) != null);
        // The page loads in-app, so the check uses the last URL recorded by Robolectric's WebView
        // shadow, not sentToOtherApps.
        assertEquals("https://content.example/static/legal/ltb/privacy.html",
                shadowOf((WebView) about.findViewById(R.id.webview)).getLastLoadedUrl());
        // The first back leaves the web page and the step lets that settle; the second leaves the
        // legal list, so the about content with view_feedback returns.
        about.onBackPressed();
        AppHost.step();
        about.onBackPressed();
        AppHost.runUntil(() -> about.findViewById(R.id.view_feedback) != null);

        AppHost.tap(about.getWindow().getDecorView(), about.getString(R.string.feedback_title));
        Activity feedback = AppHost.runUntilShown(FeedbackActivity.class);
        TextView intro = feedback.findViewById(R.id.text_intro_message); // its highlighted link opens support
        ((Spanned) intro.getText()).getSpans(0, intro.length(), ClickableSpan.class)[0].onClick(intro);
        // The contact screen is finished at once, and AppHost's handling of finished activities
        // brings the feedback screen back on top.
        AppHost.runUntilShown(ContactZendeskActivity.class).finish();
        AppHost.runUntil(() -> AppHost.current() == feedback);
        feedback.findViewById(R.id.button_send).performClick(); // nothing written yet
        // One step lets the dialog from the click show, so getLatestDialog returns it.
        AppHost.step();
        Dialog blank = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.shows(blank.getWindow().getDecorView(), feedback.getString(R.string.dialog_feedback_blank_message)));
        blank.dismiss();
        ((TextView) feedback.findViewById(R.id.text_suggestion)).setText("Lovely drivers");
        feedback.findViewById(R.id.button_send).performClick();
        AppHost.runUntil(() -> AppHost.current() == about);
        // Had the blank send created a request, index 0 would hold it and the description check
        // would fail, so this also proves the blank send made none.
        CreateRequest request = ZendeskRequestProvider.getCreatedRequests().get(0);
        assertEquals(about.getString(R.string.zendesk_request_feedback_subject), request.getSubject());
        assertEquals("Lovely drivers", request.getDescription());
    }
}
