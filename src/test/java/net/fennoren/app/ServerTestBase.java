package net.fennoren.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import net.fennoren.stubs.ReplacementServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * Runs each test against freshly seeded replacement servers, with the app as Robolectric starts
 * it (AppController from the manifest).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

    protected ReplacementServer server;

    @Before
    public void startServer() throws Exception {
        server = new ReplacementServer(System.getProperty("fennoren.server"));
        // MetaCache keeps its first instance; statics outlive the Application of a test.
        Field instance = MetaCache.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        MetaCache.initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Runs the main looper, where Volley delivers, until the condition holds; fails after 10 s.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Starts the activity that the given one started, as Android would.
     */
    protected static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        final Activity origin = from;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(origin).peekNextStartedActivity() != null;
            }
        });
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
