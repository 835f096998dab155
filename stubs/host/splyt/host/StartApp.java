package splyt.host;

import com.zalretro.passenger.ui.activity.SplashActivity;
import com.zalretro.passenger.ui.activity.registration.RegistrationActivity;
import com.zalretro.passenger.ui.activity.registration.SignUpActivity;

import org.junit.Test;

import fr.airweb.lestaxisbleus.R;

/**
 * The README's start command: starts the stand-in server (port setting standin.port, default any free port) and the
 * app on its host from the launcher, lets it run until it leaves the splash screen, and prints the screen it reached
 * with its texts. With -Dstart.account=email:password the server knows that account and the app starts with its
 * session (saved by the earlier app version). With -Dstart.facebook=first name:last name:email that Facebook user is
 * signed in on the phone (Facebook's stand-in) and the user taps the sign-up screen's "sign up with Facebook", which
 * opens the registration.
 */
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        String facebook = System.getProperty("start.facebook");
        if (facebook != null) {
            Facebook.signedIn(server, facebook);
        }
        String account = System.getProperty("start.account");
        if (account != null) {
            server.addAccounts(account);
            AppHost.savedCredentials(account.substring(0, account.indexOf(':')), account.substring(account.indexOf(':') + 1));
        }
        AppHost.launch();
        AppHost.runUntil(() -> !(AppHost.current() instanceof SplashActivity));
        if (facebook != null) {
            AppHost.runUntilShown(SignUpActivity.class).findViewById(R.id.sign_up_with_facebook).performClick();
            AppHost.runUntilShown(RegistrationActivity.class);
        }
        for (int i = 0; i < 50; i++) {
            AppHost.step();
        }
        System.out.println("The app shows: " + AppHost.describe(AppHost.current()));
    }
}
