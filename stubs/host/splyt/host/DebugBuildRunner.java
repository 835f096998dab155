package splyt.host;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.internal.ManifestFactory;
import org.robolectric.internal.ManifestIdentifier;

/**
 * Runs a test class on the app's debug build: the package the build makes debuggable as aapt's debug mode does
 * ({@code app-debug.ap_} beside {@code app.ap_}, see tools/aar.sh); {@code @RunWith(DebugBuildRunner.class)} on the class.
 */
public class DebugBuildRunner extends RobolectricTestRunner {

    public DebugBuildRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected ManifestFactory getManifestFactory(Config config) {
        ManifestFactory release = super.getManifestFactory(config);
        return forConfig -> {
            // Robolectric's identification is kept whole except for the resource package.
            ManifestIdentifier app = release.identify(forConfig);
            return new ManifestIdentifier(app.getPackageName(), app.getManifestFile(), app.getResDir(), app.getAssetDir(),
                    app.getLibraries(), app.getApkFile().resolveSibling("app-debug.ap_"));
        };
    }
}
