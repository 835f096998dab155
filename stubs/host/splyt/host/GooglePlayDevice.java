package splyt.host;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import java.io.IOException;
import java.io.InputStream;
import org.robolectric.Shadows;

/**
 * Stands in for a phone with Google APIs: Robolectric's device has no Play Store and no Play services, so
 * this installs both packages into its package manager, signed with Google's public release certificate
 * (google-release-cert.der beside this class) and at a Play services version recent enough for Maps, as a
 * phone with Google APIs has them. GoogleApiAvailability then answers SUCCESS, as on that phone.
 */
public final class GooglePlayDevice {

    private GooglePlayDevice() {
    }

    /** Installs the Play Store and Play services packages on the device the application runs on. */
    public static void install(Application application) {
        Signature google = new Signature(certificate());
        install(application, "com.android.vending", 84331300, google);
        // a Play services release (24.43), above what play-services-maps 17 asks for (13,400,000)
        install(application, "com.google.android.gms", 244337038, google);
    }

    private static void install(Application application, String name, int versionCode, Signature signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.versionCode = versionCode;
        info.signatures = new Signature[] {signature};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        Shadows.shadowOf(application.getPackageManager()).installPackage(info);
    }

    private static byte[] certificate() {
        try (InputStream in = GooglePlayDevice.class.getResourceAsStream("google-release-cert.der")) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
