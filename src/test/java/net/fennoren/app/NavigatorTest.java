/*
 * Drives the navigator, news, assistance, fuel and ticket pages of a signed-in demo user through
 * Robolectric, against the servers ServerTestBase seeds before each test. The navigator tests open
 * the screen through openNavigator, fill its two address fields with place, and tap start, whose
 * returned Uri is then taken apart query parameter by query parameter. Location and geocoder state
 * are set through InCarTest's helpers before the screen opens, and each test reads the outcome
 * from toasts, dialogs, the next started intent or the loaded page. The last test builds the fuel
 * and ticket fragments directly and checks only the URLs they form.
 */
package net.fennoren.app;

import static net.fennoren.app.InCarTest.deviceLocation;
import static net.fennoren.app.InCarTest.dialog;
import static net.fennoren.app.InCarTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.ListView;

import net.fennoren.app.fennoren_fragments.web_fragments.FuelFragment;
import net.fennoren.app.fennoren_fragments.web_fragments.InsertTicketViewFragment;
import net.fennoren.app.fennoren_fragments.web_fragments.WebViewFragment;
import net.fennoren.app.metavera.Metavera;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * Navigator, news and assistance pages.
 */
@Config(shadows = InCarTest.FixedGeocoder.class)
public class NavigatorTest extends ServerTestBase {

    /**
     * Signs in as demo with the same password and picks the navigation drawer item; open then
     * idles half a second so the page is laid out before the caller looks up its views.
     */
    private static FennorenActivity openNavigator() throws Exception {
        FennorenActivity main = signIn("demo", "demo");
        open(main, R.id.navigation_navigation);
        return main;
    }

    /**
     * field is the id of a TextInputLayout, not of its EditText; the cast throws
     * ClassCastException if another view carries that id.
     */
    private static void place(FennorenActivity main, int field, String text) {
        ((TextInputLayout) main.findViewById(field)).getEditText().setText(text);
    }

    /** Taps start and returns the maps link it opened. */
    private static Uri start(FennorenActivity main) {
        main.findViewById(R.id.tvNavigatorStart).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so a later call sees
        // the next one; if the tap started nothing it returns null and getAction below throws.
        Intent maps = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        return maps.getData();
    }

    @Test
    public void locateMeOffersUpToThreeAddressesAndStartOpensTheMapsLink() throws Exception {
        deviceLocation(true);
        // Twelve strings make four addresses of street, city and postcode, as the joined item "Via
        // Po 2 Torino 10124" shows; the dialog must list only the first three.
        InCarTest.FixedGeocoder.set("Via Roma 1", "Torino", "10121", "Via Po 2", "Torino", "10124",
                "Piazza Vittorio 5", "Torino", "10123", "Via Garibaldi 9", "Torino", "10122");
        FennorenActivity main = openNavigator();

        main.findViewById(R.id.ivLocateMe).performClick();
        ListView addresses = dialog().getListView();
        assertEquals(3, addresses.getCount());
        assertEquals("Via Po 2 Torino 10124", addresses.getItemAtPosition(1).toString());
        // Position 2 is the third address, so the start field must then read "Piazza Vittorio 5
        // Torino 10123"; the clicked view is passed as null.
        addresses.performItemClick(null, 2, 2);
        assertEquals("Piazza Vittorio 5 Torino 10123",
                ((TextInputLayout) main.findViewById(R.id.etStartLocation)).getEditText().getText().toString());

        place(main, R.id.etEndLocation, "Lingotto");
        Uri maps = start(main);
        // Scheme, host and path are joined back so this check ignores the query, which the next
        // two lines check decoded.
        assertEquals("http://maps.google.com/maps", maps.getScheme() + "://" + maps.getHost() + maps.getPath());
        assertEquals("Piazza Vittorio 5 Torino 10123", maps.getQueryParameter("saddr"));
        assertEquals("Lingotto", maps.getQueryParameter("daddr"));
    }

    @Test
    public void withLocationOffLocateMeOffersTheLocationSettings() throws Exception {
        deviceLocation(false);
        FennorenActivity main = openNavigator();

        main.findViewById(R.id.ivLocateMe).performClick();
        // With location off the tap still shows this toast, then the "Impostazioni GPS" dialog,
        // whose positive button must start the system location source settings.
        assertEquals("Tento di aggiornare la posizione", ShadowToast.getTextOfLatestToast());
        assertTrue(InCarTest.dialogTitled("Impostazioni GPS").call());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void withLocationOnButNoFixYetLocateMeAsksTheGeocoderAndSaysSorryWhenItFindsNothing() throws Exception {
        // Only the GPS provider is enabled and no location is set; the geocoder, set with no
        // addresses, finds nothing, so the toast must begin with "Spiacente".
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        InCarTest.FixedGeocoder.set();
        FennorenActivity main = openNavigator();

        main.findViewById(R.id.ivLocateMe).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Spiacente"));
    }

    @Test
    public void theMapsLinkEncodesSpacesAndAmpersands() throws Exception {
        FennorenActivity main = openNavigator();
        place(main, R.id.etStartLocation, "Via Roma 1 & 2");
        place(main, R.id.etEndLocation, "Bar Sport&Co=1");

        Uri maps = start(main);
        // Spaces become %20, the ampersand %26 and the equals sign %3D, so neither splits the
        // query; getQueryParameter below decodes both values back to the typed text.
        assertEquals("http://maps.google.com/maps?saddr=Via%20Roma%201%20%26%202&daddr=Bar%20Sport%26Co%3D1", maps.toString());
        assertEquals("Via Roma 1 & 2", maps.getQueryParameter("saddr"));
        assertEquals("Bar Sport&Co=1", maps.getQueryParameter("daddr"));
    }

    @Test
    public void newsAndAssistanceLoadTheirPagesUnderTheirTitles() throws Exception {
        FennorenActivity main = signIn("demo", "demo");
        // The three arrays run in parallel: index 0 is news and 1 assistance, each with its drawer
        // item, expected title and the URL its WebView must have loaded last.
        int[] pages = {R.id.navigation_news, R.id.navigation_assistance};
        int[] titles = {R.string.navigation_news, R.string.navigation_assistance};
        String[] urls = {"http://ws.rental-service.example/news_webview/webview_news_list.html",
                "http://ws.rental-service.example/news_webview/webview_assistenza.html"};
        for (int i = 0; i < pages.length; i++) {
            open(main, pages[i]);
            // The page is whatever fragment sits in fragmentContent after open; the cast to
            // WebView below takes the fragment's root view to be the WebView.
            Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.fragmentContent);
            assertTrue(page instanceof WebViewFragment);
            assertEquals(urls[i], shadowOf((WebView) page.getView()).getLastLoadedUrl());
            assertEquals(main.getString(titles[i]), main.getTitle().toString());
        }
    }

    @Test
    public void theFuelAndTicketPagesAskOverHttpsWithPlateAndUserEncoded() throws Exception {
        signIn("demo", "demo");
        // waitFor runs the main looper, where the sign-in replies arrive, until the cached current
        // reservation exists; the fragments are built only after that, since both expected URLs
        // carry a plate.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MetaCache.getInstance().currentReservation != null;
            }
        });
        // The space in the user name is form-encoded as "+" in both URLs, unlike the %20 of the
        // maps link above.
        Metavera.getInstance().setUser("Mario Rossi");

        assertEquals("https://ws.rental-service.example/wsview/fuel?plate=AB123CD&user=Mario+Rossi",
                new FuelFragment().getUrl().toString());
        assertEquals("https://ws.rental-service.example/wsview/submit-ticket?plate=AB123CD&user=Mario+Rossi",
                new InsertTicketViewFragment().getUrl().toString());
    }
}
