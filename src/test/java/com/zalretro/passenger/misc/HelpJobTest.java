/*
 * Drives the help screen, opened from the booking drawer, through its three entries in turn: the
 * FAQ centre, the contact form and the request list. Each entry is opened by tapping its label on
 * the help screen. Before each new tap the test waits until help is the current screen again,
 * because the tap searches help's own views. The message from the contact step is checked twice:
 * the request recorded by the Zendesk request provider must carry the help subject, and the
 * request list must later show the message text.
 */
package com.zalretro.passenger.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.zalretro.passenger.booking.BookingSteps;
import com.zalretro.passenger.ui.activity.help.HelpActivity;
import com.zendesk.sdk.feedback.ui.ContactZendeskActivity;
import com.zendesk.sdk.model.CreateRequest;
import com.zendesk.sdk.network.impl.ZendeskRequestProvider;
import com.zendesk.sdk.requests.RequestActivity;
import com.zendesk.sdk.support.SupportActivity;

import org.junit.Test;

import fr.airweb.lestaxisbleus.R;
import splyt.host.AppHost;
import splyt.host.AppTest;

/** The drawer's help opens the help centre; a message sent from "contact us" is listed in "my requests". */
public class HelpJobTest extends AppTest {

    @Test
    public void helpCentreContactAndRequests() throws Exception {
        Activity booking = BookingSteps.signedIn(server);
        BookingSteps.fromMenu(booking, booking.getString(R.string.menu_booking_help_title));
        Activity help = AppHost.runUntilShown(HelpActivity.class);

        AppHost.tap(help.getWindow().getDecorView(), help.getString(R.string.help_faqs));
        Activity faqs = AppHost.runUntilShown(SupportActivity.class);
        assertTrue(AppHost.shows(faqs.getWindow().getDecorView(), help.getString(R.string.zendesk_url)));
        // Back from the FAQ centre; the next tap looks for text among help's views, so help must
        // be current before it.
        faqs.onBackPressed();
        AppHost.runUntil(() -> AppHost.current() == help);

        AppHost.tap(help.getWindow().getDecorView(), help.getString(R.string.help_contact_us));
        Activity contact = AppHost.runUntilShown(ContactZendeskActivity.class);
        // The contact form is expected to come filled with the signed-in account's address.
        assertTrue(AppHost.shows(contact.getWindow().getDecorView(), "ana@example.com"));
        ((TextView) contact.findViewById(android.R.id.edit)).setText("I was charged twice");
        contact.findViewById(android.R.id.button1).performClick();
        AppHost.runUntil(() -> AppHost.current() == help);
        // get(0) takes the first recorded request; this test sends only one, so it is the message
        // just sent.
        CreateRequest request = ZendeskRequestProvider.getCreatedRequests().get(0);
        assertEquals(help.getString(R.string.help_ticket_request_subject), request.getSubject());

        // The request list must show the message typed above, which ties the list to the request
        // that was sent.
        AppHost.tap(help.getWindow().getDecorView(), help.getString(R.string.help_tickets));
        Activity requests = AppHost.runUntilShown(RequestActivity.class);
        assertTrue(AppHost.shows(requests.getWindow().getDecorView(), "I was charged twice"));
    }
}
