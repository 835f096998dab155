package splyt.host;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import splyt.standin.SplytStandInServer;

/**
 * Base of the tests that start the app on its host: a stand-in server for the test class, started before the
 * application is created. The app keeps process-wide state, so each test class starts it once (one test method
 * a class, each class in its own JVM).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static SplytStandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppHost.startServer(Integer.getInteger("standin.port", 0));
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop(1000);
    }
}
