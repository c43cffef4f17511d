/*
 * Drives the reservation screens end to end against the seeded replacement server: the main
 * screen's two-tab list, ReservationActivity's details, the EditBookingDatesDialog time change
 * with its confirm, undo and clash outcomes, and deletion. Most tests sign in as demo, whose
 * future reservation 5002 is the single row of tab 0 and whose past ones fill tab 1. Expected
 * texts are derived from the server's record through stored and the Italian formatters, so they
 * follow whatever times the seed gives. After a change the test reads the server record again,
 * then backToMain pauses and resumes the main screen and waitFor polls until the list shows the
 * new state.
 */
package net.fennoren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import net.fennoren.app.adapters.TimeGridAdapter;
import net.fennoren.app.dialogs.EditBookingDatesDialog;
import net.fennoren.stubs.MetaveraReplacement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * The reservations list, a reservation's details, editing its times, deleting it.
 */
public class ReservationsTest extends ServerTestBase {

    /**
     * ROW is the list row format and DETAIL the reservation screen's; LLLL gives the standalone
     * month name, which matches the app's text only under Locale.ITALY.
     */
    private static final SimpleDateFormat ROW = new SimpleDateFormat("dd LLLL yy HH:mm", Locale.ITALY);
    private static final SimpleDateFormat DETAIL = new SimpleDateFormat("dd LLLL | HH:mm", Locale.ITALY);

    /**
     * Set by openList or signIn in each test; tab, rows, openReservation and backToMain read it,
     * so they must run after that.
     */
    private FennorenActivity main;

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * The server keeps times in seconds; times 1000 gives the Date the app formats, e.g. 1800 s
     * becomes 1,800,000 ms.
     */
    private static Date date(long seconds) {
        return new Date(seconds * 1000);
    }

    /** The reservation with this id on the replacement server, as it stands now. */
    private MetaveraReplacement.Reservation stored(int id) {
        // Only demo's reservations are searched, and null comes back once the id is gone, which is
        // how the delete test sees the deletion.
        for (MetaveraReplacement.Reservation r : server.metavera.findReservations("demo"))
            if (r.id == id) return r;
        return null;
    }

    private View tab(int position) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.reservationResultPager);
        // instantiateItem returns the pager's fragment for that tab, 0 for future and 1 for past
        // reservations; its view is null until the fragment has been created.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    /** The tab's list once its rows are laid out. */
    private RecyclerView rows(int position) throws Exception {
        final RecyclerView list = (RecyclerView) tab(position).findViewById(R.id.rvFutureReservations);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // An empty list never gets a holder at position 0, so rows on an empty tab fails
                // after waitFor's 10 s; the empty-tab test looks for tvNoResult instead.
                return list.isShown() && list.findViewHolderForAdapterPosition(0) != null;
            }
        });
        return list;
    }

    private void openList(String user) throws Exception {
        // The user name doubles as the password.
        main = signIn(user, user);
        open(main, R.id.navigation_reservations);
    }

    /** Taps a row of the tab and opens the reservation screen it starts. */
    private ReservationActivity openReservation(int tab, int row) throws Exception {
        // row counts within that tab's adapter; next waits until the tap has started an intent and
        // builds ReservationActivity from it.
        rows(tab).findViewHolderForAdapterPosition(row).itemView.performClick();
        return next(main, ReservationActivity.class);
    }

    /** Comes back to the main screen after the reservation screen closed, as Android does. */
    private void backToMain() {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Runs onPause and onResume on the main activity, the calls Android makes on it around the
        // reservation screen; the tests then poll the list until it shows the server's new state.
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnResume(main);
    }

    private static void waitForDialog() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A dismissed earlier dialog stays the latest until a new one appears, hence the
                // isShowing check besides the type.
                return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
    }

    /** Taps the latest alert's button and returns its message. */
    private static String answerDialog(int button) throws Exception {
        waitForDialog();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message is read before the tap, since the click dismisses the dialog; idleFor then
        // gives the button's work 100 ms of looper time and network replies.
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.getButton(button).performClick();
        idleFor(100);
        return message;
    }

    private static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Called on the expected text, so a null latest toast text just gives false.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * Opens the future reservation 5002 and picks new times in the edit dialog: the same start, half
     * an hour long. The start is one of the reservation's own slots, which the server reports busy.
     */
    private ReservationActivity pickShorterTimes() throws Exception {
        openList("demo");
        final ReservationActivity screen = openReservation(0, 0);
        screen.findViewById(R.id.tvEditReservation).performClick();
        // The edit tap opens the dialog as a fragment; the idle lets that transaction run before
        // the fragments are listed.
        idleFor(100);
        EditBookingDatesDialog dialog = null;
        // If several EditBookingDatesDialog fragments are attached the last one wins; if none is,
        // dialog stays null and getView throws.
        for (Fragment f : screen.getSupportFragmentManager().getFragments())
            if (f instanceof EditBookingDatesDialog) dialog = (EditBookingDatesDialog) f;
        final GridView grid = (GridView) dialog.getView().findViewById(R.id.gvTimes);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The grid gets its adapter once the slots have arrived, so no position is read
                // before that.
                return grid.getAdapter() != null;
            }
        });
        TimeGridAdapter slots = (TimeGridAdapter) grid.getAdapter();
        // The start is compared as a Date with each slot's date, position by position, until it
        // matches.
        Date start = date(stored(5002).start);
        int position = 0;
        while (!slots.getDate(position).equals(start)) position++;
        // Though the server reports this slot busy, the dialog must offer it, since it belongs to
        // the reservation being edited.
        assertTrue(slots.isAvviable(position));
        // The first click picks the start slot.
        grid.performItemClick(null, position, position);
        // the end grid shows each slot's end: the same position ends half an hour later
        grid.performItemClick(null, position, position);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A hidden cost spinner means the new estimate has come back and the screen shows
                // the picked times.
                return screen.findViewById(R.id.pbUpdatingReservationCost).getVisibility() == View.GONE;
            }
        });
        return screen;
    }

    @Test
    public void theListShowsFutureAndPastNewestFirstAndATapOpensTheReservation() throws Exception {
        openList("demo");

        // Expected row times come from the server record rather than fixed strings.
        MetaveraReplacement.Reservation gita = stored(5002);
        View row = rows(0).findViewHolderForAdapterPosition(0).itemView;
        // Demo has exactly one future reservation.
        assertEquals(1, rows(0).getAdapter().getItemCount());
        assertEquals("Utilitaria Fiat 500 rosso", text(row, R.id.tvCarName));
        assertEquals("Gita al lago", text(row, R.id.tvReservationName));
        assertEquals("€ 10,50", text(row, R.id.tvCarpriceEstimate));
        assertEquals("EF456GH - Stazione Centrale", text(row, R.id.tvCarlocation));
        // The row joins start and end, each in ROW format, with " > ".
        assertEquals(ROW.format(date(gita.start)) + " > " + ROW.format(date(gita.end)), text(row, R.id.tvReservationTimes));
        RecyclerView past = rows(1);
        // Three past reservations, newest first: "Spesa grande", then "Trasloco".
        assertEquals(3, past.getAdapter().getItemCount());
        assertEquals("Spesa grande", text(past.findViewHolderForAdapterPosition(0).itemView, R.id.tvReservationName));
        assertEquals("Trasloco", text(past.findViewHolderForAdapterPosition(1).itemView, R.id.tvReservationName));

        // The row was taken from tab 0 before the past tab was inspected; the tap must still open
        // reservation 5002.
        row.performClick();

        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ReservationActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(5002, intent.getIntExtra("reservationId", 0));
    }

    @Test
    public void emptyTabsShowNoResult() throws Exception {
        // nuovo has no reservations, so each tab must show tvNoResult and hide its list.
        openList("nuovo");

        for (final int position : new int[]{0, 1}) {
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return tab(position).findViewById(R.id.tvNoResult).isShown();
                }
            });
            assertFalse(tab(position).findViewById(R.id.rvFutureReservations).isShown());
        }
    }

    @Test
    public void aFailedLoadStopsTheSpinnerAndSaysWhy() throws Exception {
        main = signIn("demo", "demo");
        // Waiting for swipeContainer lets the main screen finish loading before the server stops.
        waitFor(InCarTest.shown(main.findViewById(R.id.swipeContainer)));
        server.stop();
        // Both cached lists are flushed so the reservations page has nothing to show but what it
        // asks of the stopped server.
        MetaCache.getInstance().flush("futureReservations");
        MetaCache.getInstance().flush("pastReservations");
        open(main, R.id.navigation_reservations);

        for (final int position : new int[]{0, 1}) {
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // A failed load must end with the spinner gone, yet without the empty-result
                    // text, plus a toast starting "Errore di rete".
                    return tab(position).findViewById(R.id.pbReservations).getVisibility() == View.GONE;
                }
            });
            assertFalse(tab(position).findViewById(R.id.tvNoResult).isShown());
        }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Errore di rete"));
    }

    @Test
    public void theScreenShowsTheReservationWithTheBarOnlyForAFutureOne() throws Exception {
        openList("demo");
        ReservationActivity screen = openReservation(0, 0);

        MetaveraReplacement.Reservation gita = stored(5002);
        assertEquals(DETAIL.format(date(gita.start)), text(screen, R.id.tvReservationStartReservation));
        assertEquals(DETAIL.format(date(gita.end)), text(screen, R.id.tvReservationEndReservation));
        assertEquals("Utilitaria", text(screen, R.id.tvCarName));
        assertEquals("EF456GH - Stazione Centrale", text(screen, R.id.tvCarlocation));
        // 3.0h and € 10,50 are the stored values that the undo and clash tests below expect back.
        assertEquals("3.0h", text(screen, R.id.tvReservationDuration));
        assertEquals("€ 10,50", text(screen, R.id.tvReservationCost));
        assertEquals("Gita al lago", text(screen, R.id.tvReservationMemo));
        // One bullet line per amenity, each ending in a newline.
        assertEquals("\u2022 Aria condizionata\n\u2022 Autoradio con Bluetooth\n", text(screen, R.id.tvVeichleAmenities));
        // The map fragment's view is read as a TextView whose text must carry the car's label and
        // coordinates.
        assertTrue(((TextView) screen.getSupportFragmentManager().findFragmentById(R.id.mapFragment).getView())
                .getText().toString().contains("la tua fennoren (45.4847, 9.2026)"));
        // The operations bar shows only for a future reservation; the past one below must hide it.
        assertTrue(screen.findViewById(R.id.rlFutureReservationOperations).isShown());

        // The first screen is finished before row 0 of the past tab, memo "Spesa grande", is
        // opened from the main screen.
        screen.finish();
        ReservationActivity past = openReservation(1, 0);

        assertEquals("Spesa grande", text(past, R.id.tvReservationMemo));
        assertFalse(past.findViewById(R.id.rlFutureReservationOperations).isShown());
    }

    @Test
    public void anUnknownReservationIsNotFoundAndTheScreenCloses() throws Exception {
        main = signIn("demo", "demo");
        Intent intent = new Intent(main, ReservationActivity.class).putExtra("reservationId", 999);

        // Android does not start an activity that finished in onCreate
        ReservationActivity screen = Robolectric.buildActivity(ReservationActivity.class, intent).create().get();

        assertEquals("Prenotazione non trovata", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void confirmedNewTimesChangeTheReservationAndTheList() throws Exception {
        ReservationActivity screen = pickShorterTimes();

        Date start = date(stored(5002).start);
        // The new end is the same start plus 1800 s, i.e. start + 1,800,000 ms.
        Date end = new Date(start.getTime() + 30 * 60 * 1000);
        assertEquals(DETAIL.format(start), text(screen, R.id.tvReservationStartReservation));
        assertEquals(DETAIL.format(end), text(screen, R.id.tvReservationEndReservation));
        assertEquals("0.5h", text(screen, R.id.tvReservationDuration));
        // The cost drops from € 10,50 for 3.0h to € 1,75 for 0.5h; both work out to € 3,50 per
        // hour.
        assertEquals("€ 1,75", text(screen, R.id.tvReservationCost));
        // Until a confirm or undo, the confirmation bar is shown with the picked times.
        assertTrue(screen.findViewById(R.id.rlReservationConfirmation).isShown());

        screen.findViewById(R.id.tvConfirmEdit).performClick();

        // The success dialog's positive button must close the reservation screen.
        assertEquals("La prenotazione è stata modificata correttamente", answerDialog(DialogInterface.BUTTON_POSITIVE));
        assertTrue(screen.isFinishing());
        // The server stores seconds, so the expected end is divided back by 1000.
        assertEquals(end.getTime() / 1000, stored(5002).end);
        backToMain();
        final String times = ROW.format(start) + " > " + ROW.format(end);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // rows(0) waits for a laid-out row; the outer wait repeats until that row carries
                // the new times after the reload.
                return times.equals(text(rows(0).findViewHolderForAdapterPosition(0).itemView, R.id.tvReservationTimes));
            }
        });
    }

    @Test
    public void undoRestoresTheStoredTimes() throws Exception {
        ReservationActivity screen = pickShorterTimes();

        screen.findViewById(R.id.tvUndoEdit).performClick();

        // After undo the screen must match the server record again, which the undone edit never
        // changed.
        MetaveraReplacement.Reservation gita = stored(5002);
        assertEquals(DETAIL.format(date(gita.end)), text(screen, R.id.tvReservationEndReservation));
        assertEquals("3.0h", text(screen, R.id.tvReservationDuration));
        assertEquals("€ 10,50", text(screen, R.id.tvReservationCost));
        assertTrue(screen.findViewById(R.id.rlFutureReservationOperations).isShown());
        assertFalse(screen.findViewById(R.id.rlReservationConfirmation).isShown());
    }

    @Test
    public void aClashIsExplainedAndTheScreenRollsBack() throws Exception {
        ReservationActivity screen = pickShorterTimes();
        MetaveraReplacement.Reservation gita = stored(5002);
        // A half-hour booking for nuovo on stack 102 at exactly the picked times, added after the
        // dialog offered them, makes the server refuse the edit on confirm.
        server.metavera.addReservation("nuovo", 102, gita.start, gita.start + 1800, "");

        screen.findViewById(R.id.tvConfirmEdit).performClick();

        // The refusal text is a fixed prefix, a colon and the server's reason.
        assertEquals("La prenotazione non è stata modificata: L'auto è già prenotata in quell'orario",
                answerDialog(DialogInterface.BUTTON_POSITIVE));
        // The screen must roll back to the stored end and cost, show the operations bar again and
        // stay open.
        assertEquals(DETAIL.format(date(gita.end)), text(screen, R.id.tvReservationEndReservation));
        assertEquals("€ 10,50", text(screen, R.id.tvReservationCost));
        assertTrue(screen.findViewById(R.id.rlFutureReservationOperations).isShown());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void withNoServerTheEditDialogSaysSoAndShowsTheGrid() throws Exception {
        openList("demo");
        ReservationActivity screen = openReservation(0, 0);
        // The server stops after the reservation screen has loaded, so only the edit dialog's slot
        // request fails.
        server.stop();

        screen.findViewById(R.id.tvEditReservation).performClick();

        waitForToast(screen.getString(R.string.check_connection));
        View dialog = null;
        for (Fragment f : screen.getSupportFragmentManager().getFragments())
            if (f instanceof EditBookingDatesDialog) dialog = f.getView();
        // On that failure the slot spinner must hide and the grid still show.
        assertEquals(View.GONE, dialog.findViewById(R.id.pbGvTimes).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.gvTimes).getVisibility());
    }

    @Test
    public void aConfirmedDeleteClosesTheScreenAndEmptiesTheList() throws Exception {
        openList("demo");
        ReservationActivity screen = openReservation(0, 0);

        screen.findViewById(R.id.tvDeleteReservation).performClick();
        // Deletion waits for this confirmation; the toast checked next follows the server's reply.
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        waitForToast("Prenotazione eliminata");

        assertTrue(screen.isFinishing());
        // stored returns null once 5002 is gone from the server.
        assertEquals(null, stored(5002));
        backToMain();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // With its only future reservation deleted, tab 0 must show the empty-result text
                // after the reload.
                return tab(0).findViewById(R.id.tvNoResult).isShown();
            }
        });
    }

    @Test
    public void aRefusedDeleteSaysErrore() throws Exception {
        openList("demo");
        ReservationActivity screen = openReservation(0, 0);
        // The start is set in seconds, like the server's fields, to one minute before now; the
        // delete must then be refused with the toast "Errore" and the screen stay open.
        stored(5002).start = System.currentTimeMillis() / 1000 - 60;

        screen.findViewById(R.id.tvDeleteReservation).performClick();
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        waitForToast("Errore");

        assertFalse(screen.isFinishing());
    }
}
