package splyt.host;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The phone's activity manager starting a service (Robolectric only records it): the start is queued on the main
 * thread at once, where the host runs it (AppHost), before the work that comes later, as the system does. Set for every
 * test in robolectric.properties.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ServiceStarts extends ShadowContextImpl {

    @Override
    @Implementation
    protected ComponentName startService(Intent service) {
        ComponentName started = super.startService(service);
        new Handler(Looper.getMainLooper()).post(AppHost::runStartedServices);
        return started;
    }
}
