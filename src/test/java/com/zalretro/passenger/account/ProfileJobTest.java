/*
 * Signs Ana in, opens the profile from the drawer entry labelled with her full name, and switches
 * it to edit mode through the options menu. The camera flow is played out by the test: it takes
 * the capture intent the app sent out, writes a JPEG to the content URI named in it, and returns
 * RESULT_OK. After saving, the UI and the server's account are both checked. A server sign-in with
 * the new password comes before the Facebook link step.
 */
package com.zalretro.passenger.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.gson.JsonParser;
import com.zalretro.passenger.booking.BookingSteps;
import com.zalretro.passenger.ui.activity.profile.ProfileActivity;

import org.junit.Test;
import org.robolectric.Shadows;

import java.io.OutputStream;

import fr.airweb.lestaxisbleus.R;
import splyt.host.AppHost;
import splyt.host.AppTest;
import splyt.host.Facebook;

/**
 * The drawer's header opens the profile; a photo taken with the camera, edited name and password are saved
 * (encrypted update) and shown; the phone number is shown, not edited; "link Facebook" links the account to Ana's
 * Facebook (signed in on the phone).
 */
public class ProfileJobTest extends AppTest {

    @Test
    public void editedNameAndPasswordSaved() throws Exception {
        Activity booking = BookingSteps.signedIn(server);
        BookingSteps.fromMenu(booking, "Ana Passager");

        Activity profile = AppHost.runUntilShown(ProfileActivity.class);
        AppHost.runUntil(() -> profile.findViewById(R.id.button_save) != null);
        // Edit mode is reached by invoking the menu item through the activity's Robolectric
        // shadow.
        Shadows.shadowOf(profile).clickMenuItem(R.id.menu_profile_edit);
        View edit = profile.findViewById(R.id.fragment_container);
        // Prefix and number must both be non-focusable, which keeps the phone number shown but not
        // editable.
        assertFalse(edit.findViewById(R.id.text_prefix).isFocusable() || edit.findViewById(R.id.text_phone_number).isFocusable());
        edit.findViewById(R.id.profile_button_photo_edit).performClick();
        edit.findViewById(R.id.button_camera).performClick();
        // One step lets the capture intent go out before the last sent intent is read.
        AppHost.step();
        Intent camera = AppHost.sentToOtherApps().get(AppHost.sentToOtherApps().size() - 1);
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", photo.getScheme());
        // The photo target must be a content URI carrying the write grant, or another app could
        // not write to it.
        assertTrue((camera.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        try (OutputStream out = profile.getContentResolver().openOutputStream(photo)) { // the camera app takes it
            // Writes a 1600 by 1200 JPEG at quality 90 to that URI, as a camera app would, before
            // the result is delivered.
            Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Shadows.shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, new Intent());
        ViewFlipper photos = edit.findViewById(R.id.personal_photo_flipper);
        // The wait ends once the flipper shows the photo layout instead of its other child.
        AppHost.runUntil(() -> photos.getCurrentView().getId() == R.id.layout_profile_photo);
        edit.findViewById(R.id.text_name_view).performClick();
        ((TextView) edit.findViewById(R.id.text_name)).setText("Anna");
        ((TextView) edit.findViewById(R.id.text_password)).setText("secret1");
        ((TextView) edit.findViewById(R.id.text_new_password)).setText("secret2");
        ((TextView) edit.findViewById(R.id.text_confirm_new_password)).setText("secret2");
        edit.findViewById(R.id.text_surname).requestFocus();
        edit.findViewById(R.id.button_save).performClick();

        View shown = profile.findViewById(R.id.fragment_profile_view);
        AppHost.runUntil(() -> AppHost.shows(shown, "Anna Passager"));
        assertEquals("Anna", server.account("ana@example.com").get("first_name").getAsString());
        // The server keeps the photo as a JPEG data URI, so only its prefix is checked.
        assertTrue(server.account("ana@example.com").get("profile_picture").getAsString().startsWith("data:image/jpeg;base64,"));
        // A sign-in at the server with secret2 exercises the password change made through the
        // form.
        server.call("ana@example.com", "passenger.sign-in",
                JsonParser.parseString("{\"email\":\"ana@example.com\",\"password\":\"secret2\"}").getAsJsonObject());

        Facebook.signedIn(server, "Ana:Passager:ana@example.com");
        profile.findViewById(R.id.button_link_facebook).performClick();
        // The link button becoming GONE marks the end of linking in the UI, and the server flag
        // confirms it.
        AppHost.runUntil(() -> profile.findViewById(R.id.button_link_facebook).getVisibility() == View.GONE);
        assertTrue(server.account("ana@example.com").getAsJsonObject("flags").get("is_facebook_linked").getAsBoolean());
    }
}
