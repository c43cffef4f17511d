package net.fennoren.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;

import net.fennoren.stubs.ReplacementServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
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
     * Runs the main looper's tasks that are due by the given time, a bounded number of them: a
     * list scrolling to its end asks for a new frame at each frame.
     */
    private static void runTasksUntil(long uptimeMillis) {
        ShadowPausedLooper looper = Shadow.extract(Looper.getMainLooper());
        for (int i = 0; i < 500; i++) {
            long next = looper.getNextScheduledTaskTime().toMillis();
            if (next == 0 || next > uptimeMillis)
                return;
            looper.runOneTask();
        }
    }

    /**
     * Runs the main looper, where Volley delivers, until the condition holds; fails after 10 s.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            runTasksUntil(SystemClock.uptimeMillis());
            if (condition.call())
                return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Lets the given time pass on the main looper, with the network answering meanwhile.
     */
    protected static void idleFor(long millis) throws Exception {
        for (long waited = 0; waited < millis; waited += 50) {
            Thread.sleep(50);
            runTasksUntil(SystemClock.uptimeMillis() + 50);
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
        }
    }

    /**
     * Picks a drawer item, as a tap on it does, and lets its page open.
     */
    protected static void open(FennorenActivity main, int item) throws Exception {
        NavigationView navigation = (NavigationView) main.findViewById(R.id.navigation);
        main.onNavigationItemSelected(navigation.getMenu().findItem(item));
        idleFor(500);
    }

    /**
     * Fills the sign-in form of a new SplashActivity and taps Accedi.
     */
    protected static SplashActivity submitSignIn(String user, String password) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ((TextInputLayout) splash.findViewById(R.id.etUser_id)).getEditText().setText(user);
        ((TextInputLayout) splash.findViewById(R.id.etUser_password)).getEditText().setText(password);
        splash.findViewById(R.id.tvLogin).performClick();
        return splash;
    }

    /**
     * Signs in through the form and opens the main screen it leads to.
     */
    protected static FennorenActivity signIn(String user, String password) throws Exception {
        return next(submitSignIn(user, password), FennorenActivity.class);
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
