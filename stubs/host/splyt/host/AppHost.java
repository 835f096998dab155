package splyt.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import com.google.android.gms.gcm.GcmConnectionServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import splyt.standin.SplytStandInServer;

/**
 * Stands in for the phone's launcher and activity manager on Robolectric: points the app at a stand-in server,
 * sets up a phone with Google APIs and the permissions granted, starts the launcher activity, and starts each
 * activity the app asks for, as the system would, while the main looper and the network run.
 */
public final class AppHost {

    private static final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    /** The activities started for a result: who asked, with which intent. */
    private static final Map<Activity, Object[]> requests = new HashMap<>();
    private static final Set<Activity> stopped = new HashSet<>();
    private static final List<Intent> toOtherApps = new ArrayList<>();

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
        return launch(new String[0]);
    }

    /** Taps the launcher icon on a phone whose user granted the app's permissions but the ones withheld. */
    public static Activity launch(String... withheld) {
        started.clear();
        GooglePlayDevice.install(app());
        List<String> granted = new ArrayList<>(List.of(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE, Manifest.permission.INTERNET));
        granted.removeAll(List.of(withheld));
        shadowOf(app()).grantPermissions(granted.toArray(new String[0]));
        installDialer();
        installChooser();
        installViewer(new ComponentName("com.android.chrome", "com.google.android.apps.chrome.Main"), "http", "https");
        installViewer(new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity"), "market");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0)); // the app's sounds play
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(intent, null);
    }

    /** The phone's GPS gets a fix at the position: the location service reports it to the apps listening. */
    public static void gpsFix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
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

    /**
     * One turn: the main looper's due work (with the services the app started, ServiceStarts), Facebook's login page
     * if it shows, the push messages that came, the activity the app started, a short wait for the network.
     */
    public static void step() {
        shadowOf(Looper.getMainLooper()).idle();
        Facebook.answerLogin();
        for (Map<String, String> message; (message = GcmConnectionServer.nextMessage(app().getPackageName())) != null; ) {
            deliverPush(message);
        }
        List<ShadowActivity.IntentForResult> asked = new ArrayList<>(); // Robolectric hands them out newest first
        for (Intent next; (next = shadowOf(app()).getNextStartedActivity()) != null; ) {
            ShadowActivity.IntentForResult request = shadowOf(started.get(0).get()).getNextStartedActivityForResult();
            asked.add(0, request != null && request.intent == next ? request : new ShadowActivity.IntentForResult(next, -1));
        }
        for (ShadowActivity.IntentForResult request : asked) {
            Intent next = request.intent;
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(app().getPackageName())) {
                Activity caller = request.requestCode >= 0 ? current() : null;
                Object target = caller != null ? resultTarget(next) : null;
                Activity shown = start(next, caller);
                if (caller != null) {
                    requests.put(shown, new Object[] {caller, target});
                }
            } else {
                toOtherApps.add(next);
            }
        }
        closeFinished();
        if (asked.isEmpty()) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The user answers the system's permission dialog the app showed last: grants what it asks, or denies it. */
    public static void answerPermissions(boolean grant) {
        Intent asked = null;
        for (Intent intent : toOtherApps) {
            asked = "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction()) ? intent : asked;
        }
        toOtherApps.remove(asked);
        String[] names = asked.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        if (grant) {
            shadowOf(app()).grantPermissions(names);
        }
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            results[i] = app().checkSelfPermission(names[i]);
        }
        shadowOf(current()).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    /** The intents the app sent to other apps (the dialer, the browser, the Play Store), oldest first. */
    public static List<Intent> sentToOtherApps() {
        return toOtherApps;
    }

    /** An app of the phone (the browser, the Play Store) that opens the links of the schemes. */
    private static void installViewer(ComponentName app, String... schemes) {
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        for (String scheme : schemes) {
            view.addDataScheme(scheme);
        }
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(app, view);
    }

    /** The system's chooser, which opens on a share (the user then picks the app to send to). */
    private static void installChooser() {
        ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        IntentFilter choose = new IntentFilter(Intent.ACTION_CHOOSER);
        choose.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(chooser);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(chooser, choose);
    }

    /** The phone's dialer, which opens on tel: links. */
    private static void installDialer() {
        ComponentName dialer = new ComponentName("com.android.dialer", "com.android.dialer.DialtactsActivity");
        IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
        dial.addCategory(Intent.CATEGORY_DEFAULT);
        dial.addDataScheme("tel");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(dialer);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(dialer, dial);
    }

    /** Lets the phone's clock move on by the seconds (its timers and delayed work run), the app running meanwhile. */
    public static void passTime(int seconds) {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            step();
        }
    }

    /**
     * Closes the activities that finished, as the system would: the one below comes back (restarted, given the result
     * it asked for, resumed), the finished one is stopped and destroyed.
     */
    private static void closeFinished() {
        for (ActivityController<? extends Activity> controller : new ArrayList<>(started)) {
            Activity finished = controller.get();
            if (!finished.isFinishing() || finished.isDestroyed()) {
                continue;
            }
            if (!stopped.remove(finished)) {
                controller.pause().stop();
            }
            Object[] request = requests.remove(finished);
            Activity top = current();
            for (ActivityController<? extends Activity> below : started) {
                boolean back = below.get() == top && stopped.remove(top);
                if (back) {
                    below.restart();
                }
                if (below.get() == top && request != null && request[0] == top) {
                    shadowOf(top).internalCallDispatchActivityResult(ReflectionHelpers.getField(request[1], "target"),
                            ReflectionHelpers.<Integer>getField(request[1], "requestCode"), shadowOf(finished).getResultCode(),
                            shadowOf(finished).getResultIntent());
                }
                if (back) {
                    below.resume();
                }
            }
            controller.destroy();
        }
    }

    /**
     * Who asked for the intent's result (the activity or its fragment) and with which request code, as the system
     * records it when the activity starts (Robolectric keys them by the intent's filter: alike intents overwrite it).
     */
    private static Object resultTarget(Intent intent) {
        return ReflectionHelpers.callInstanceMethod(shadowOf(((ActivityThread) RuntimeEnvironment.getActivityThread())
                .getInstrumentation()), "getTargetAndRequestCodeForIntent", ReflectionHelpers.ClassParameter.from(Intent.class, intent));
    }

    /** The phone turns: the activity on top is made again from its saved state, as the system does. */
    public static Activity turn() {
        Activity top = current();
        for (ActivityController<? extends Activity> controller : started) {
            if (controller.get() == top) {
                return controller.recreate().get();
            }
        }
        return top;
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

    /**
     * Taps a text shown under the root (a screen's or a dialog's decor view), as a finger would: the link under it if
     * the text holds one, else the view or its nearest clickable parent. The text is matched whole, else as a part.
     */
    public static void tap(View root, String text) {
        TextView view = shown(root, text, true);
        view = view != null ? view : shown(root, text, false);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" shown");
        }
        if (view.getText() instanceof Spanned) {
            Spanned shown = (Spanned) view.getText();
            int at = shown.toString().indexOf(text);
            for (ClickableSpan link : shown.getSpans(at, at + text.length(), ClickableSpan.class)) {
                link.onClick(view);
                return;
            }
        }
        View target = view;
        while (!target.isClickable() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        target.performClick();
    }

    /** Whether the text is shown under the root (a screen's or a dialog's decor view), whole or as a part. */
    public static boolean shows(View root, String text) {
        return shown(root, text, false) != null;
    }

    private static TextView shown(View view, String text, boolean whole) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView) {
            String shown = ((TextView) view).getText().toString();
            if (whole ? shown.equals(text) : shown.contains(text)) {
                return (TextView) view;
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = shown(((ViewGroup) view).getChildAt(i), text, whole);
            if (found != null) {
                return found;
            }
        }
        return null;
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
    private static Activity start(Intent intent, Activity caller) {
        Class<? extends Activity> activity;
        try {
            activity = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        for (ActivityController<? extends Activity> controller : started) {
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && !controller.get().isDestroyed()) {
                controller.get().finish(); // a new task: the activities of the old one close
            }
        }
        ActivityController<? extends Activity> existing = null;
        for (ActivityController<? extends Activity> controller : started) {
            existing = controller.get().getClass() == activity && !controller.get().isFinishing() ? controller : existing;
        }
        int launchMode = launchMode(intent);
        boolean singleTop = launchMode != ActivityInfo.LAUNCH_MULTIPLE || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        if (existing != null && (launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0)) {
            for (int i = started.indexOf(existing) + (singleTop ? 1 : 0); i < started.size(); i++) {
                started.get(i).get().finish(); // the ones above it close (and it too, unless it takes the intent)
            }
        }
        Activity top = current();
        if (existing != null && existing.get() == top && singleTop) {
            if (stopped.remove(top)) {
                existing.newIntent(intent).restart().resume();
            } else {
                existing.newIntent(intent);
            }
            return top;
        }
        for (ActivityController<? extends Activity> controller : started) {
            if (controller.get() == top && stopped.add(top)) {
                controller.pause().stop();
            }
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activity, intent);
        if (caller != null) {
            shadowOf(controller.get()).setCallingActivity(caller.getComponentName()); // it was started for a result
        }
        controller.setup();
        started.add(controller);
        return controller.get();
    }

    /** The activity's launch mode in the manifest. */
    private static int launchMode(Intent intent) {
        try {
            return app().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The phone's push service (Play services) hands a message of Google's push service to the app: starts the app's
     * service that receives them (action com.google.android.c2dm.intent.RECEIVE) with the message's data as extras.
     */
    @SuppressWarnings("unchecked")
    private static void deliverPush(Map<String, String> message) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app().getPackageName());
        message.forEach(intent::putExtra);
        for (ResolveInfo receiver : app().getPackageManager().queryIntentServices(intent, 0)) {
            try {
                Class<? extends Service> service = (Class<? extends Service>) Class.forName(receiver.serviceInfo.name);
                Robolectric.buildService(service, intent).create().startCommand(0, 1).destroy();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Runs the intent services the app started (the app's services are IntentServices), as the system would; the others'
     * are not the app's to run. Its work is done before the main looper's later work (create() would let that run first).
     */
    @SuppressWarnings("unchecked")
    static void runStartedServices() {
        for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null; ) {
            if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app().getPackageName())) {
                continue;
            }
            try {
                Class<? extends IntentService> service = (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
                IntentServiceController<? extends IntentService> controller = Robolectric.buildIntentService(service, intent);
                ReflectionHelpers.callInstanceMethod(controller.get(), "onCreate");
                controller.handleIntent().destroy();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
