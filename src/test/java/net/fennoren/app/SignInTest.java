/*
 * Runs the sign-in screen (SplashActivity) and the main screen (FennorenActivity) in Robolectric
 * against the server held by ServerTestBase, covering the outcomes of a sign-in, the start-up
 * checks, the forgotten-credentials links, the main screen's menu and sign-out. Server replies
 * arrive asynchronously, so a test either polls a condition with waitFor until it holds or idles a
 * fixed time with idleFor and then checks that nothing happened. A missing toast or an unstarted
 * activity after that idle is what shows that no request or navigation took place.
 */
package net.fennoren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

/**
 * Sign in, start, forgot credentials, main screen, sign out.
 */
public class SignInTest extends ServerTestBase {

    /**
     * Polling condition for waitFor. It reports only that some toast has text, so each caller
     * still compares the text itself.
     */
    private static Callable<Boolean> toastShown() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        };
    }

    @Test
    public void goodCredentialsWelcomeTheDriverAndOpenTheMainScreen() throws Exception {
        FennorenActivity main = signIn("demo", "demo");

        // The welcome toast names the driver of the demo account, and the content fragment is on
        // screen only once the main activity has laid it out.
        assertEquals("Bentornato, Mario Rossi!", ShadowToast.getTextOfLatestToast());
        assertTrue(main.findViewById(R.id.fragmentContent).isShown());
    }

    @Test
    public void anEmptyFieldIsMarkedAndNothingIsSent() throws Exception {
        // The password is left empty and the user id is filled, so only one field should be
        // flagged.
        SplashActivity splash = submitSignIn("demo", "");

        String compileThis = splash.getString(R.string.compile_this);
        TextInputLayout password = (TextInputLayout) splash.findViewById(R.id.etUser_password);
        assertEquals(compileThis, password.getError());
        // The filled field carries no error, so the check is per field rather than one error for
        // the whole form.
        assertNull(((TextInputLayout) splash.findViewById(R.id.etUser_id)).getError());
        // A second click on the login label must neither clear the error nor get past it.
        splash.findViewById(R.id.tvLogin).performClick();
        assertEquals(compileThis, password.getError());
        // Idling a second and then finding no toast and no started activity is the evidence that
        // no request went out, since both a refusal and a success end in one of them.
        idleFor(1000);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        SplashActivity splash = submitSignIn("demo", "sbagliata");

        // The refusal comes back from the server, so the toast is awaited instead of being read at
        // once.
        waitFor(toastShown());
        assertEquals(splash.getString(R.string.user_pw_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void aVersionMessageForThisBuildShowsAndItsOkOpensTheLink() throws Exception {
        // The message is registered on the server before the splash is built, so the start-up
        // check that the splash runs can return it.
        server.backOffice.addVersionMessage("android", 12, 12, "Aggiorna", "Nuova versione",
                "https://example.org/nuova", 1);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // The dialog opens only after the server's reply is handled, so it is polled for.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof AlertDialog;
            }
        });
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Nuova versione", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so that the click's handler runs and starts the link activity
        // before it is inspected.
        shadowOf(Looper.getMainLooper()).idle();

        Intent link = shadowOf(splash).getNextStartedActivity();
        assertEquals("https://example.org/nuova", link.getDataString());
    }

    @Test
    public void storedCredentialsSignInByThemselves() throws Exception {
        FennorenActivity first = signIn("demo", "demo");
        // The first sign-in stored the credentials. Finishing its main screen leaves the new
        // splash as the only route to the next activity.
        first.finish();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // The splash must go on to the main screen with no form submission, using only what the
        // first sign-in stored.
        assertEquals(FennorenActivity.class.getName(),
                next(splash, FennorenActivity.class).getClass().getName());
    }

    @Test
    public void withNoServerTheStartAsksToCheckTheConnection() throws Exception {
        // With the server down before the splash is built, its start-up request fails and ends in
        // the connection toast.
        server.stop();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        waitFor(toastShown());
        assertEquals(splash.getString(R.string.check_connection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptyVersionReplyLeavesTheFormUp() throws Exception {
        // Frees the regular server's port and binds a bare server on it. The port is the number
        // after the last ':' in the fennoren.server property, so a value ending in ":8123" gives
        // 8123.
        server.stop();
        String base = System.getProperty("fennoren.server");
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(base.substring(base.lastIndexOf(':') + 1))), 0);
        empty.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // In the JDK server a length of -1 sends no body, so every path, caught by the "/"
                // context, gets a 200 with an empty reply.
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            }
        });
        empty.start();
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            idleFor(1000);
            // An empty reply must not end the splash or hide the form.
            assertTrue(splash.findViewById(R.id.tvLogin).isShown());
            assertFalse(splash.isFinishing());
        } finally {
            // Stopped in finally, so the port is released even when an assertion fails.
            empty.stop(0);
        }
    }

    @Test
    public void forgottenCredentialsOpenTheirLinks() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        String[] expected = {"mv_action=member_id", "mv_action=password"};

        // Positions 0 and 1 of the chooser map to expected[0] and expected[1]. Each pass clicks
        // the link again, because picking an item closes the dialog.
        for (int which = 0; which < 2; which++) {
            splash.findViewById(R.id.tvForgotSomething).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // The position and id are passed as the same index, and no row view is needed for the
            // click.
            dialog.getListView().performItemClick(null, which, which);

            Intent link = shadowOf(splash).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            // Only the link's ending is checked, so the part before the action parameter may
            // change freely.
            assertTrue(link.getDataString().endsWith(expected[which]));
        }
    }

    @Test
    public void theMainScreenShowsTheDriverAndEachPage() throws Exception {
        FennorenActivity main = signIn("demo", "demo");

        assertEquals("Mario Rossi (demo)", ((TextView) main.findViewById(R.id.tvDriverName)).getText().toString());
        assertEquals("p12", ((TextView) main.findViewById(R.id.tvVersionInfo)).getText().toString());
        NavigationView navigation = (NavigationView) main.findViewById(R.id.navigation);
        // Home comes last on purpose, so after the loop the title must be home's.
        int[] pages = {R.id.navigation_booking, R.id.navigation_reservations, R.id.navigation_navigation,
                R.id.navigation_news, R.id.navigation_assistance, R.id.navigation_boarddiary,
                R.id.navigation_fuel, R.id.navigation_home};
        for (int page : pages) {
            open(main, page);
            // Opening a page must also check its menu item, not only swap the content.
            assertTrue(navigation.getMenu().findItem(page).isChecked());
        }
        assertEquals("Fennoren Home", main.getTitle().toString());
        // For the demo account the board diary row stays visible, unlike for the account in the
        // next test.
        assertTrue(navigation.getMenu().findItem(R.id.navigation_boarddiary).isVisible());
        // Rows are black by default and orange when checked, read from the navigation view's
        // colour state list.
        ColorStateList rows = navigation.getItemTextColor();
        assertEquals(main.getResources().getColor(R.color.FennoRenBlack), rows.getDefaultColor());
        assertEquals(main.getResources().getColor(R.color.FennoRenOrange),
                rows.getColorForState(new int[]{android.R.attr.state_checked}, 0));
    }

    @Test
    public void theInCarGroupHidesWithoutACurrentReservation() throws Exception {
        // This account's sign-in leaves the in-car rows hidden, the case the test name attributes
        // to having no current reservation.
        FennorenActivity main = signIn("nuovo", "nuovo");
        NavigationView navigation = (NavigationView) main.findViewById(R.id.navigation);

        open(main, R.id.navigation_news);

        assertEquals(main.getString(R.string.navigation_news), main.getTitle().toString());
        assertFalse(navigation.getMenu().findItem(R.id.navigation_boarddiary).isVisible());
        assertFalse(navigation.getMenu().findItem(R.id.navigation_fuel).isVisible());
    }

    @Test
    public void signingOutReturnsToTheFormForGood() throws Exception {
        FennorenActivity main = signIn("demo", "demo");

        main.findViewById(R.id.ivLogout).performClick();

        SplashActivity splash = next(main, SplashActivity.class);
        assertTrue(main.isFinishing());
        // Sign-out must remove the stored user key, or the next start would sign in again by
        // itself.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .contains("__preferences_user_key__"));
        // After a second the splash has started nothing, so the automatic sign-in of
        // storedCredentialsSignInByThemselves no longer happens.
        idleFor(1000);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
