package splyt.host;

import com.zalretro.passenger.ui.activity.SplashActivity;

import org.junit.Test;

/**
 * The README's start command: starts the stand-in server (port setting standin.port, default any free port) and the
 * app on its host from the launcher, lets it run until it leaves the splash screen, and prints the screen it reached
 * with its texts. With -Dstart.account=email:password the server knows that account and the app starts with its
 * session (saved by the earlier app version).
 */
public class StartApp extends AppTest {

    @Test
    public void start() {
        String account = System.getProperty("start.account");
        if (account != null) {
            server.addAccounts(account);
            AppHost.savedCredentials(account.substring(0, account.indexOf(':')), account.substring(account.indexOf(':') + 1));
        }
        AppHost.launch();
        AppHost.runUntil(() -> !(AppHost.current() instanceof SplashActivity));
        for (int i = 0; i < 50; i++) {
            AppHost.step();
        }
        System.out.println("The app shows: " + AppHost.describe(AppHost.current()));
    }
}
