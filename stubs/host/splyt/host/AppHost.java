package splyt.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import splyt.standin.SplytStandInServer;

/**
 * Stands in for the phone's launcher and activity manager on Robolectric: points the app at a stand-in server,
 * sets up a phone with Google APIs and the permissions granted, starts the launcher activity, and starts each
 * activity the app asks for, as the system would, while the main looper and the network run.
 */
public final class AppHost {

    private static final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    private AppHost() {
    }

    /**
     * Starts the stand-in server (port 0: any free port) and points the app's setting at it; call it before the
     * application is created (a test's @BeforeClass), since the app connects from its onCreate.
     */
    public static SplytStandInServer startServer(int port) throws InterruptedException {
        SplytStandInServer server = SplytStandInServer.open(port);
        System.setProperty("splyt.ws.url", "ws://127.0.0.1:" + server.getPort() + "/");
        return server;
    }

    /** A session of the earlier app version: the app signs in with it at start (SignInStep). */
    public static void savedCredentials(String email, String password) {
        app().getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit()
                .putString("User_mail", email).putString("User_password", password).commit();
    }

    /** Taps the launcher icon on a phone with Google APIs whose user granted the app's permissions. */
    public static Activity launch() {
        started.clear();
        GooglePlayDevice.install(app());
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE);
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(intent);
    }

    /** Lets the app run (main looper, network, activities it starts) until the condition holds, at most 30 s. */
    public static Activity runUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; the app shows " + describe(current()));
            }
            step();
        }
        return current();
    }

    /** Lets the app run until an activity of the class is on top. */
    public static <T extends Activity> T runUntilShown(Class<T> activity) {
        return activity.cast(runUntil(() -> activity.isInstance(current())));
    }

    /** One turn: the main looper's due work, the activity the app started, a short wait for the network. */
    public static void step() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app()).getNextStartedActivity();
        if (next != null && next.getComponent() != null
                && next.getComponent().getPackageName().equals(app().getPackageName())) {
            start(next);
        } else {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The activity on top: the last started one that is not finishing. */
    public static Activity current() {
        for (int i = started.size() - 1; i >= 0; i--) {
            Activity activity = started.get(i).get();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return activity;
            }
        }
        return null;
    }

    /** The screen's class and the texts it shows. */
    public static String describe(Activity activity) {
        if (activity == null) {
            return "no activity";
        }
        StringBuilder screen = new StringBuilder(activity.getClass().getSimpleName());
        texts(activity.getWindow().getDecorView(), screen);
        return screen.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) {
        Class<? extends Activity> activity;
        try {
            activity = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Activity top = current();
        for (ActivityController<? extends Activity> controller : started) {
            if (controller.get() == top) {
                controller.pause().stop();
            }
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activity, intent).setup();
        started.add(controller);
        return controller.get();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
