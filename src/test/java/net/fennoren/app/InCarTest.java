/*
 * Robolectric tests of the in-car screens against the replacement servers: the board diary with
 * its damages and reportings pages, tickets, the gas station list and detail, and refuels. Static
 * helpers fake device pieces: the location providers, a Geocoder shadow, a camera activity with a
 * media store provider, and the camera's answer, which writes a JPEG where the activity asked.
 * Tests sign in, open a navigation entry or reach the next activity through next, fill fields,
 * click, and check what server.backOffice recorded. Waits use waitFor or idleFor, because loads
 * and Picasso image results arrive on later turns of the device's clock. The tall screen qualifier
 * applies to every test.
 */
package net.fennoren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.android.gms.maps.model.MarkerOptions;

import net.fennoren.app.metavera.Metavera;
import net.fennoren.app.models.GasStation;
import net.fennoren.stubs.ReplacementServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/**
 * Board diary, ticket, gas stations, gas station, refuel.
 */
@Config(qualifiers = "w360dp-h1200dp", shadows = InCarTest.FixedGeocoder.class)
public class InCarTest extends ServerTestBase {

    /** The device's geocoder: answers every position with the addresses a test set. */
    @Implements(Geocoder.class)
    public static class FixedGeocoder {
        /**
         * Static and shared by the shadow's calls; set clears it before adding, so each call
         * replaces any earlier answers.
         */
        static final List<Address> addresses = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // The coordinates are ignored; returns a copy of at most maxResults entries, e.g. two
            // addresses with maxResults 1 give only the first.
            return new ArrayList<>(addresses.subList(0, Math.min(maxResults, addresses.size())));
        }

        static void set(String... lines) {
            addresses.clear();
            // Lines are read three at a time as address line, locality and postal code; six lines
            // give two addresses, and one or two leftover lines are skipped by the i + 2 bound.
            for (int i = 0; i + 2 < lines.length; i += 3) {
                Address a = new Address(Locale.ITALY);
                a.setAddressLine(0, lines[i]);
                a.setLocality(lines[i + 1]);
                a.setPostalCode(lines[i + 2]);
                addresses.add(a);
            }
        }
    }

    /** Location on with a last known fix from the network provider, or location off. */
    static void deviceLocation(boolean on) {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Both providers switch together; a last known location is set only for the network
        // provider and only when turning on.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
        if (on) {
            Location fix = new Location(LocationManager.NETWORK_PROVIDER);
            fix.setLatitude(45.0703);
            fix.setLongitude(7.6869);
            shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        }
    }

    static Callable<Boolean> shown(final View view) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Checks only the view's own flag, unlike isShown, which also needs every ancestor
                // to be visible.
                return view.getVisibility() == View.VISIBLE;
            }
        };
    }

    /** Waits for Picasso to show the image: it batches its results on a delay of the device's clock. */
    static void drawn(ImageView image) throws Exception {
        // At most 100 steps of 100 ms, so ten seconds of device time before the assertion fails.
        for (int i = 0; i < 100 && image.getDrawable() == null; i++)
            idleFor(100);
        assertNotNull(image.getDrawable());
    }

    static Callable<Boolean> dialogTitled(final String title) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                TextView t = d == null ? null : (TextView) d.findViewById(R.id.alertTitle);
                // False while no dialog exists, while it is hidden, or while it has no title view,
                // so the wait keeps polling instead of failing.
                return d != null && d.isShowing() && t != null && title.equals(t.getText().toString());
            }
        };
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static void press(int button) throws Exception {
        dialog().getButton(button).performClick();
        // The short idle lets the button's handler and anything it posts run before the next
        // assertion.
        idleFor(100);
    }

    /** The diary page (0 stato attuale, 1 segnalazioni) once its list or its no-result text shows. */
    static View diaryPage(FennorenActivity main, final int page) throws Exception {
        final ViewGroup pager = (ViewGroup) main.findViewById(R.id.diaryPager);
        final View[] found = new View[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = 0; i < pager.getChildCount(); i++) {
                    View v = pager.getChildAt(i);
                    // Only the damages page shows tvCheckReportings, so its visibility tells the
                    // two pages apart; a page counts once its list or its no-result text shows,
                    // and the last match wins.
                    if (v.findViewById(R.id.tvCheckReportings).isShown() == (page == 0)
                            && (v.findViewById(R.id.llWrapper).isShown() || v.findViewById(R.id.tvNoResult).isShown()))
                        found[0] = v;
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** The rows of a diary list as "id|date|title" (id empty on the reportings page). */
    static List<String> rows(View page, int from) {
        RecyclerView list = (RecyclerView) page.findViewById(R.id.rvReporting);
        List<String> rows = new ArrayList<>();
        // Every row from the given position must already be laid out, otherwise
        // findViewHolderForAdapterPosition returns null and the test fails; the damages page
        // passes 1 to skip the template frame at position 0.
        for (int i = from; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            rows.add((row.findViewById(R.id.tvReportingID).isShown() ? text(row, R.id.tvReportingID) : "") + "|"
                    + text(row, R.id.tvReportingDate) + "|" + text(row, R.id.tvReportingDesc));
        }
        return rows;
    }

    /** The car template frame of the damages page: the template image, then one marker per point. */
    static ViewGroup damageFrame(View page) throws Exception {
        // Lets the markers be placed after layout before the frame is read.
        idleFor(100);
        return (ViewGroup) ((RecyclerView) page.findViewById(R.id.rvReporting)).findViewHolderForAdapterPosition(0).itemView;
    }

    /** Answers the camera intent the activity started: writes a JPEG where it asked, and returns OK. */
    static File takePhoto(Activity activity) throws Exception {
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The photo goes exactly to the EXTRA_OUTPUT path the activity chose.
        File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // The result carries no data, so the activity has to find the photo by the path it chose
        // itself.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        idleFor(200);
        return photo;
    }

    /** The device's media store, which scans the camera's output file: the file keeps its address. */
    public static class MediaStoreStandIn extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Answers every call with the scanned file's Uri built from the path in arg; the other
            // provider methods return empty answers.
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return scanned;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    static void cameraInstalled() {
        // Registering the provider under the media store authority and a component with an
        // ACTION_IMAGE_CAPTURE filter in the default category makes a camera resolvable for the
        // activity.
        Robolectric.buildContentProvider(MediaStoreStandIn.class).create(MediaStore.AUTHORITY);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, filter);
    }

    static String text(Object in, int id) {
        // Accepts an Activity or a View; any other argument fails the cast.
        View view = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    static void type(Activity activity, int field, String text) {
        ((TextView) activity.findViewById(field)).setText(text);
    }

    static void click(Activity activity, int view) throws Exception {
        activity.findViewById(view).performClick();
        idleFor(100);
    }

    @Test
    public void theBoardDiaryShowsDamagesAndReportingsOfTheCarAndOpensTheTicket() throws Exception {
        FennorenActivity main = signIn("demo", "demo");
        open(main, R.id.navigation_boarddiary);

        View damages = diaryPage(main, 0);
        ViewGroup frame = damageFrame(damages);
        // The template image plus four markers: three damages, the third of which has two points.
        assertEquals(5, frame.getChildCount());
        assertEquals(Arrays.asList("1|20/12/2024|Graffio paraurti posteriore",
                "2|10/11/2024|Ammaccatura portiera anteriore sinistra",
                "3|05/10/2024|Specchietto destro e parafango incrinati"), rows(damages, 1));

        View reportings = diaryPage(main, 1);
        assertEquals(Arrays.asList("|03/02/2025|Interni sporchi dopo la prenotazione precedente",
                "|15/01/2025|Spia pressione pneumatici accesa", "|20/12/2024|Graffio sul paraurti posteriore"),
                rows(reportings, 0));
        RecyclerView list = (RecyclerView) reportings.findViewById(R.id.rvReporting);
        drawn((ImageView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivReportingLogo));

        main.findViewById(R.id.FABdiary).performClick();
        assertNotNull(next(main, TicketActivity.class));
    }

    @Test
    public void damageMarkersSitAtTheirPercentOfTheTemplate() throws Exception {
        FennorenActivity main = signIn("demo", "demo");
        open(main, R.id.navigation_boarddiary);

        View page = diaryPage(main, 0);
        ViewGroup frame = damageFrame(page);
        View template = frame.getChildAt(0);
        // Marker offset of 15 dp in pixels, e.g. density 2 gives 30.
        int pull = (int) (main.getResources().getDisplayMetrics().density * 15);
        double[][] points = {{50, 88}, {22, 40}, {80, 30}, {75, 62}};
        String[] ids = {"1", "2", "3", "3"};
        assertTrue(template.getWidth() > 0 && template.getHeight() > 0);
        for (int i = 0; i < points.length; i++) {
            View marker = frame.getChildAt(i + 1);
            ViewGroup.MarginLayoutParams at = (ViewGroup.MarginLayoutParams) marker.getLayoutParams();
            assertEquals(ids[i], text(marker, R.id.tvRepID));
            // The margin is the point's percent of the template size minus the offset: width 300
            // and 50 % give 150 - 30 = 120 at density 2.
            assertEquals((int) (template.getWidth() * points[i][0] / 100.0) - pull, at.leftMargin);
            assertEquals((int) (template.getHeight() * points[i][1] / 100.0) - pull, at.topMargin);
            // Position checks confirm that layout applied the margins.
            assertEquals(at.leftMargin, marker.getLeft());
            assertEquals(at.topMargin, marker.getTop());
        }

        // the header bound again, as after a change of the list, keeps one marker per point
        ((RecyclerView) page.findViewById(R.id.rvReporting)).getAdapter().notifyDataSetChanged();
        // Binding the header again must not add a second set of markers: still one template and
        // four markers.
        assertEquals(points.length + 1, damageFrame(page).getChildCount());
    }

    @Test
    public void aCarWithoutEntriesShowsTheBareTemplateAndNoReportings() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // A reservation for car 102 spanning now, which has no diary entries, so both pages come
        // out empty.
        server.metavera.addReservation("nuovo", 102, now - 3600, now + 3600, "");
        FennorenActivity main = signIn("nuovo", "nuovo");
        open(main, R.id.navigation_boarddiary);

        View damages = diaryPage(main, 0);
        assertEquals(1, damageFrame(damages).getChildCount());
        assertEquals(0, rows(damages, 1).size());
        View reportings = diaryPage(main, 1);
        assertEquals(View.VISIBLE, reportings.findViewById(R.id.tvNoResult).getVisibility());
        assertEquals(View.GONE, reportings.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void aRecreatedDiaryKeepsItsPagesAndAFailedLoadShowsNoResult() throws Exception {
        // The main activity is built from the splash's started intent by hand so the test holds a
        // controller that can recreate it.
        final SplashActivity splash = submitSignIn("demo", "demo");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(splash).peekNextStartedActivity() != null;
            }
        });
        ActivityController<FennorenActivity> screen = Robolectric.buildActivity(FennorenActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup();
        open(screen.get(), R.id.navigation_boarddiary);
        diaryPage(screen.get(), 0);
        // Stopped before the recreate, so the reload of the recreated pages fails.
        server.stop();

        screen.recreate();
        final FennorenActivity main = screen.get();
        // the damages page, back in its own mode, with its request failed
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ViewGroup pager = (ViewGroup) main.findViewById(R.id.diaryPager);
                for (int i = 0; i < pager.getChildCount(); i++) {
                    View page = pager.getChildAt(i);
                    if (page.findViewById(R.id.tvCheckReportings).getVisibility() == View.VISIBLE
                            && page.findViewById(R.id.tvNoResult).isShown() && !page.findViewById(R.id.progressBar).isShown())
                        return true;
                }
                return false;
            }
        });
    }

    @Test
    public void withoutACurrentReservationTheDiaryIsNotAvailable() throws Exception {
        FennorenActivity main = signIn("nuovo", "nuovo");
        open(main, R.id.navigation_boarddiary);

        waitFor(shown(main.findViewById(R.id.rlInCarNotAvviable)));
        assertEquals(View.GONE, main.findViewById(R.id.tabs).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.diaryPager).getVisibility());
    }

    private TicketActivity openTicket(FennorenActivity main) throws Exception {
        open(main, R.id.navigation_boarddiary);
        // Waiting for the reportings page ensures the diary has loaded before the FAB opens the
        // ticket screen.
        diaryPage(main, 1);
        main.findViewById(R.id.FABdiary).performClick();
        final TicketActivity ticket = next(main, TicketActivity.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The issue types load asynchronously; an empty spinner means they have not
                // arrived yet.
                return ((Spinner) ticket.findViewById(R.id.sIssueType)).getCount() > 0;
            }
        });
        return ticket;
    }

    @Test
    public void aTicketWithAddressAndPhotoIsSentAndJoinsTheDiary() throws Exception {
        cameraInstalled();
        deviceLocation(true);
        FixedGeocoder.set("Via Roma 1", "Torino", "10121", "Piazza San Carlo 2", "Torino", "10123");
        FennorenActivity main = signIn("demo", "demo");
        TicketActivity ticket = openTicket(main);

        Spinner types = (Spinner) ticket.findViewById(R.id.sIssueType);
        assertEquals(4, types.getCount());
        assertEquals("Pneumatici", types.getItemAtPosition(2));
        types.setSelection(2);
        click(ticket, R.id.ivLocateMe);
        AlertDialog addresses = dialog();
        assertEquals(2, addresses.getListView().getCount());
        // Choosing the second address fills the location with its line, locality and postal code
        // joined by spaces.
        addresses.getListView().performItemClick(null, 1, 1);
        assertEquals("Piazza San Carlo 2 Torino 10123", text(ticket, R.id.etLocation));
        type(ticket, R.id.etDescription, "Gomma anteriore a terra");

        click(ticket, R.id.tvSetPhoto);
        File photo = takePhoto(ticket);
        assertEquals(View.VISIBLE, ticket.findViewById(R.id.rlImage).getVisibility());
        assertEquals(photo.getName(), text(ticket, R.id.tvImageName));
        drawn((ImageView) ticket.findViewById(R.id.ivReceipt));

        click(ticket, R.id.tvConfirm);
        waitFor(dialogTitled("Inserimento completato"));
        press(DialogInterface.BUTTON_POSITIVE);
        // Acknowledging the completion dialog closes the ticket screen.
        assertTrue(ticket.isFinishing());
        Map<String, String> sent = server.backOffice.tickets().get(0);
        assertEquals("AB123CD", sent.get("plate"));
        assertEquals("Pneumatici", sent.get("issue_type"));
        assertEquals("Gomma anteriore a terra", sent.get("description"));
        assertEquals("Piazza San Carlo 2 Torino 10123", sent.get("address"));
        // A non-empty ticket_data shows that the photo was sent with the ticket.
        assertFalse(sent.get("ticket_data").isEmpty());

        open(main, R.id.navigation_boarddiary);
        // The sent ticket appears first among the reportings when the diary opens again.
        assertTrue(rows(diaryPage(main, 1), 0).get(0).endsWith("|Gomma anteriore a terra"));
    }

    @Test
    public void aTicketNeedsItsFieldsAFixAndWithoutPhotoAsksBeforeSending() throws Exception {
        cameraInstalled();
        deviceLocation(false);
        FennorenActivity main = signIn("demo", "demo");
        TicketActivity ticket = openTicket(main);

        click(ticket, R.id.ivLocateMe);
        // With location off, the locate button only shows a toast and leaves the location field
        // empty.
        assertEquals("Tento di aggiornare la posizione", ShadowToast.getTextOfLatestToast());
        type(ticket, R.id.etDescription, "Specchietto rotto");
        click(ticket, R.id.tvConfirm);
        assertEquals("Compila tutti i campi!", message(dialog()));
        press(DialogInterface.BUTTON_POSITIVE);
        // The incomplete form sent nothing to the server.
        assertTrue(server.backOffice.tickets().isEmpty());

        click(ticket, R.id.tvSetPhoto);
        File photo = takePhoto(ticket);
        // Deleting the photo removes its file and brings back the add-photo button.
        click(ticket, R.id.ivDeleteImage);
        assertFalse(photo.exists());
        assertEquals(View.GONE, ticket.findViewById(R.id.rlImage).getVisibility());
        assertEquals(View.VISIBLE, ticket.findViewById(R.id.tvSetPhoto).getVisibility());

        type(ticket, R.id.etLocation, "Via Po 12 Torino 10123");
        click(ticket, R.id.tvConfirm);
        assertEquals("Vuoi inserire una foto?", message(dialog()));
        // Declining the photo question still sends the ticket, without ticket_data.
        press(DialogInterface.BUTTON_NEGATIVE);
        waitFor(dialogTitled("Inserimento completato"));
        Map<String, String> sent = server.backOffice.tickets().get(0);
        assertEquals("Via Po 12 Torino 10123", sent.get("address"));
        assertNull(sent.get("ticket_data"));
    }

    private static RecyclerView gasStations(FennorenActivity main) throws Exception {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.rvGasStation);
        waitFor(shown(list));
        // The idle lets the rows be laid out so their view holders can be found.
        idleFor(100);
        return list;
    }

    private static GasStationActivity tapStation(FennorenActivity main, int position) throws Exception {
        open(main, R.id.navigation_fuel);
        gasStations(main).findViewHolderForAdapterPosition(position).itemView.performClick();
        return next(main, GasStationActivity.class);
    }

    @Test
    public void theGasStationListRetriesAfterAFailureAndOpensAStation() throws Exception {
        FennorenActivity main = signIn("demo", "demo");
        server.stop();
        open(main, R.id.navigation_fuel);
        waitFor(shown(main.findViewById(R.id.btRetry)));
        assertEquals(View.GONE, main.findViewById(R.id.pbGasStation).getVisibility());

        // A new replacement server at the address from the system property replaces the stopped
        // one, so the retry succeeds.
        server = new ReplacementServer(System.getProperty("fennoren.server"));
        main.findViewById(R.id.btRetry).performClick();
        RecyclerView list = gasStations(main);
        assertEquals(View.GONE, main.findViewById(R.id.btRetry).getVisibility());
        assertEquals(3, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Q8 Via Nizza", text(row, R.id.tvGasStationName));
        assertEquals("Via Nizza 262, 10126 Torino TO", text(row, R.id.tvGasStationLocation));
        drawn((ImageView) row.findViewById(R.id.ivGasStation));

        row.performClick();
        GasStationActivity station = next(main, GasStationActivity.class);
        assertEquals("Q8 Via Nizza", text(station, R.id.tvGasStationName));
    }

    @Test
    public void anEmptyGasStationListOffersRetryAndEncodedTextReadsPlain() throws Exception {
        FennorenActivity main = signIn("demo", "demo");
        JsonArray stations = server.backOffice.gasStations();
        JsonObject quoted = stations.get(0).getAsJsonObject();
        quoted.addProperty("title", "Bar &quot;Da Mario&quot;");
        // The array is emptied in place and the first station object kept, so the next request
        // gets an empty list and the retry can restore that object.
        while (stations.size() > 0)
            stations.remove(0);
        open(main, R.id.navigation_fuel);
        waitFor(shown(main.findViewById(R.id.btRetry)));
        assertEquals(View.GONE, main.findViewById(R.id.pbGasStation).getVisibility());

        stations.add(quoted);
        main.findViewById(R.id.btRetry).performClick();
        RecyclerView list = gasStations(main);
        assertEquals(1, list.getAdapter().getItemCount());
        // The HTML entity in the title is shown as a plain double quote.
        assertEquals("Bar \"Da Mario\"", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.tvGasStationName));
    }

    @Test
    public void aGasStationShowsItsDetailsMapAndLinks() throws Exception {
        FennorenActivity main = signIn("demo", "demo");
        GasStationActivity station = tapStation(main, 0);

        assertEquals("Eni Corso Francia", text(station, R.id.tvGasStationName));
        assertEquals("Corso Francia 180, 10143 Torino TO", text(station, R.id.tvGasStationLocation));
        drawn((ImageView) station.findViewById(R.id.ivGasStation));
        SupportMapFragment map = (SupportMapFragment) station.getSupportFragmentManager().findFragmentById(R.id.mapFragment);
        // The first marker of the station's map carries its coordinates.
        MarkerOptions marker = map.getMap().getMarkers().get(0);
        assertEquals(45.0776, marker.getPosition().latitude, 1e-9);
        assertEquals(7.6412, marker.getPosition().longitude, 1e-9);

        click(station, R.id.tvNavigateToGasStation);
        Intent navigate = shadowOf(station).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navigate.getAction());
        // Navigation starts a view intent on the station's coordinates.
        assertEquals("http://maps.google.com/maps?q=loc:45.0776,7.6412", navigate.getDataString());
        click(station, R.id.tvInsertFuel);
        ProvisionActivity provision = next(station, ProvisionActivity.class);
        assertEquals("Eni Corso Francia", text(provision, R.id.tvGasStationName));
    }

    private ProvisionActivity openProvision(FennorenActivity main, int position) throws Exception {
        GasStationActivity station = tapStation(main, position);
        click(station, R.id.tvInsertFuel);
        return next(station, ProvisionActivity.class);
    }

    @Test
    public void aRefuelIsSentInThreeStepsWithExactlyItsValues() throws Exception {
        FennorenActivity main = signIn("demo", "demo");
        ProvisionActivity provision = openProvision(main, 1);

        type(provision, R.id.etMoney, "42.50");
        click(provision, R.id.tvConfirm);
        // With only the amount filled in, the form is refused and nothing is sent.
        assertEquals("Compila tutti i campi!", message(dialog()));
        press(DialogInterface.BUTTON_POSITIVE);
        type(provision, R.id.etLiters, "23.4");
        ((Spinner) provision.findViewById(R.id.sFuelType)).setSelection(1);
        click(provision, R.id.tvConfirm);
        assertEquals("Vuoi inserire la foto della ricevuta?", message(dialog()));
        press(DialogInterface.BUTTON_NEGATIVE);

        waitFor(dialogTitled("Inserimento completato"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(provision.isFinishing());
        assertEquals(1, server.backOffice.refuels().size());
        Map<String, String> sent = new TreeMap<>(server.backOffice.refuels().get(0));
        // The TreeMap sorts the keys so toString has a fixed order; "code" is removed first, so
        // its value is not compared.
        sent.remove("code");
        // The values are exactly as typed, e.g. "42.50" keeps its trailing zero, with the plate of
        // the car, the station id and the user added.
        assertEquals("{amount=42.50, dealer_id=102, fuel_type=Diesel, plate=AB123CD, quantity=23.4, user=demo}", sent.toString());
    }

    @Test
    public void aRefusedRefuelShowsItsError() throws Exception {
        FennorenActivity main = signIn("demo", "demo");
        ProvisionActivity provision = openProvision(main, 0);
        // Changing the client's password makes the server refuse the request.
        Metavera.getInstance().setPassword("scaduta");

        type(provision, R.id.etMoney, "30");
        type(provision, R.id.etLiters, "16");
        click(provision, R.id.tvConfirm);
        press(DialogInterface.BUTTON_NEGATIVE);

        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast().startsWith("ERROR");
            }
        });
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("ERROR RIF: "));
        assertTrue(server.backOffice.refuels().isEmpty());
        // A refused refuel records nothing and keeps the form open.
        assertFalse(provision.isFinishing());
    }

    @Test
    public void aReceiptPhotoSurvivesTheScreenBeingRecreatedWhileTheCameraIsOpen() throws Exception {
        cameraInstalled();
        GasStation station = new GasStation();
        station.fuel_types = "Diesel";
        station.address = new GasStation.Address();
        // A station with one fuel type and an empty address is enough to open the form without
        // going through the lists.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProvisionActivity.class).putExtra("gasstation", station);
        ActivityController<ProvisionActivity> screen = Robolectric.buildActivity(ProvisionActivity.class, intent).setup();
        screen.get().findViewById(R.id.tvSetPhoto).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(screen.get()).getNextStartedActivityForResult();

        // Recreated while the camera is open; the photo is written afterwards at the path from the
        // original intent.
        screen.recreate();
        File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // The result is delivered to the new instance with the original request code, so it must
        // still know the path in order to show the image.
        shadowOf(screen.get()).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        idleFor(200);
        drawn((ImageView) screen.get().findViewById(R.id.ivReceipt));
    }

    @Test
    public void fuelTypesAreTheStationsListSplitAtCommas() {
        // In each case the first string is the station's list and the rest are the expected
        // spinner items, e.g. "GPL,Metano ,  Benzina" gives three names with their spaces trimmed.
        String[][] cases = {{"Benzina , Diesel", "Benzina", "Diesel"}, {"GPL,Metano ,  Benzina", "GPL", "Metano", "Benzina"},
                {"Diesel", "Diesel"}};
        for (String[] c : cases) {
            GasStation station = new GasStation();
            station.fuel_types = c[0];
            station.address = new GasStation.Address();
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProvisionActivity.class).putExtra("gasstation", station);
            Spinner types = (Spinner) Robolectric.buildActivity(ProvisionActivity.class, intent).setup().get().findViewById(R.id.sFuelType);
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < types.getCount(); i++)
                shown.add((String) types.getItemAtPosition(i));
            assertEquals(Arrays.asList(c).subList(1, c.length), shown);
        }
    }

    /** Status of a refuel post with the given X-CSRF-Token (none when null), as the signed-in demo driver. */
    private static int postRefuel(String token) throws Exception {
        // The URL is the refuel service's backend address with demo's credentials in the query.
        HttpURLConnection post = (HttpURLConnection) new URL(ServicesConfigs.getBackendAPIForService("fennoren_rifornimento")
                + "?user=demo&password=demo").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        // The header is set only for a non-null token, so null tests a request without it.
        if (token != null)
            post.setRequestProperty("X-CSRF-Token", token);
        OutputStream out = post.getOutputStream();
        out.write("plate=AB123CD&fuel_type=Diesel&amount=10&quantity=5&dealer_id=101".getBytes("UTF-8"));
        out.close();
        // getResponseCode sends the request and returns the HTTP status.
        return post.getResponseCode();
    }

    @Test
    public void aRefuelPostNeedsATokenTheServerIssued() throws Exception {
        // The first whitespace-separated word of the token service's answer is used as the token.
        String token = new Scanner(new URL(ServicesConfigs.getBackendAPIForService("token")).openStream(), "UTF-8").next();

        // Both a missing token and one the server did not issue get 403 and leave no refuel
        // recorded; the issued token gets 200 and exactly one record.
        assertEquals(403, postRefuel(null));
        assertEquals(403, postRefuel("0123456789abcdef"));
        assertTrue(server.backOffice.refuels().isEmpty());
        assertEquals(200, postRefuel(token));
        assertEquals(1, server.backOffice.refuels().size());
    }
}
