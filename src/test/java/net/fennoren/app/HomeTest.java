/*
 * Robolectric tests that drive the home fragment of the signed-in activity against the replacement
 * servers inherited from ServerTestBase. Each test first edits the seeded reservations held by
 * server.metavera, then signs in through openHome, clicks views and asserts on the page, its child
 * dialogs, its toasts or the server records. Helpers look the HomeFragment up again on every call,
 * because a reload can replace its view. They poll with waitFor until the page, a toast, a dialog
 * or a slot grid is ready. Times are epoch seconds throughout, and format renders them in the
 * Italian locale so they can be compared with the displayed text.
 */
package net.fennoren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.fennoren.app.adapters.TimeGridAdapter;
import net.fennoren.app.dialogs.ConfirmQuickBookingDialog;
import net.fennoren.app.dialogs.ConfirmReservationDialog;
import net.fennoren.app.dialogs.QuickBookingDialog;
import net.fennoren.app.dialogs.SelectExtendedTripDialog;
import net.fennoren.app.fennoren_fragments.HomeFragment;
import net.fennoren.app.fennoren_fragments.booking.BookingFragment;
import net.fennoren.app.metavera.Responses.EntityReservation;
import net.fennoren.stubs.MetaveraReplacement.Reservation;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * The home page's messages, active reservation, extend, end now, reservation cards
 * and quick booking, against the replacement servers.
 */
public class HomeTest extends ServerTestBase {

    /**
     * The activity returned by signIn in openHome; every view helper reads through it, so openHome
     * must run before any of them.
     */
    private FennorenActivity main;

    /**
     * Looked up on every call instead of cached, so after a reload it returns the fragment now in
     * the container; the cast fails if another fragment type has replaced it there.
     */
    private HomeFragment home() {
        return (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragmentContent);
    }

    /**
     * Searches the current home view, so a reload makes it find the new views; it throws a
     * NullPointerException while the fragment has no view yet.
     */
    private View view(int id) {
        return home().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Reads a TextView inside a card or dialog root instead of the home page.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Linear scan of demo's reservations on the replacement server; the tests change fields of the
     * returned record before loading or reloading the page, and an unknown id fails the test at
     * once.
     */
    private Reservation reservation(int id) {
        for (Reservation r : server.metavera.findReservations("demo"))
            if (r.id == id) return r;
        throw new AssertionError("no reservation " + id);
    }

    /**
     * Moves a seeded reservation by the given minutes.
     */
    private void shift(int id, int minutes) {
        // Start and end are epoch seconds, so minutes become seconds; both ends move by the same
        // amount, keeping the length, e.g. shift(5001, -360) moves 5001 six hours earlier.
        reservation(id).start += minutes * 60;
        reservation(id).end += minutes * 60;
    }

    /**
     * Waits until the home page, the current one or a reloaded one, has shown its content.
     */
    private void waitForHome(final View old) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Passing null accepts the first complete view, while passing the view seen before
                // an action forces a wait for the rebuilt one, so assertions never read a stale
                // page; content shown and loader gone marks the end of loading.
                return home() != null && home().getView() != null && home().getView() != old
                        && view(R.id.swipeContainer).getVisibility() == View.VISIBLE && view(R.id.pbLoading).getVisibility() == View.GONE;
            }
        });
    }

    private void openHome(String user) throws Exception {
        main = signIn(user, user);
        waitForHome(null);
    }

    private static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the latest toast is compared, so a matching toast left over from an earlier
                // step satisfies the wait immediately.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * The dialog of the given type that home shows, once its view exists.
     */
    private <T extends DialogFragment> T dialog(final Class<T> type) throws Exception {
        // A one-slot array because the anonymous Callable cannot assign a local; if several
        // fragments match, the last one in the list wins.
        final Object[] found = new Object[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Fragment f : home().getChildFragmentManager().getFragments())
                    if (type.isInstance(f) && f.isAdded() && f.getView() != null) found[0] = f;
                return found[0] != null;
            }
        });
        return type.cast(found[0]);
    }

    /**
     * The grid of a slot dialog once its slots have arrived.
     */
    private static GridView grid(final DialogFragment dialog) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The grid turns visible once slots have arrived, or after a failed request in the
                // no-server tests, so this also works as the end-of-loading signal.
                return dialog.getView().findViewById(R.id.gvTimes).getVisibility() == View.VISIBLE;
            }
        });
        return (GridView) dialog.getView().findViewById(R.id.gvTimes);
    }

    private static int position(GridView grid, long epochSeconds) {
        // Adapter dates are in milliseconds, hence the factor 1000: a slot at 3600 epoch seconds
        // matches getTime() == 3600000; a missing slot fails the test with its date.
        TimeGridAdapter adapter = (TimeGridAdapter) grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            if (adapter.getDate(i).getTime() == epochSeconds * 1000) return i;
        throw new AssertionError("no slot at " + new Date(epochSeconds * 1000));
    }

    private static void tap(GridView grid, int position) {
        // performItemClick with no view and the position reused as the id, which is enough to
        // reach the grid's item listener.
        grid.performItemClick(null, position, position);
    }

    /**
     * Pulls the page down, as the gesture does, and waits for the reload to finish.
     */
    private void swipe() throws Exception {
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) view(R.id.swipeContainer);
        // SwipeRefreshLayout.setRefreshing does not call the listener, so the private listener
        // field is read by reflection and called the way the gesture calls it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Completion means the fragment has turned the spinner off, which it does when its reload
        // ends.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !swipe.isRefreshing();
            }
        });
    }

    private static String format(String pattern, long epochSeconds) {
        // Italian locale so weekday and month names match the app's text; the default time zone is
        // used, as on the device.
        return new SimpleDateFormat(pattern, Locale.ITALY).format(new Date(epochSeconds * 1000));
    }

    @Test
    public void messagesShowAsCardsThatOpenAndClose() throws Exception {
        openHome("demo");

        // Three message cards are expected; the second one starts collapsed and its arrow toggles
        // both the body and the arrow icon resource.
        LinearLayout messages = (LinearLayout) view(R.id.llMessages);
        assertTrue(messages.isShown());
        assertEquals(3, messages.getChildCount());
        View card = messages.getChildAt(1);
        assertEquals("Lavori in Stazione Centrale", text(card, R.id.tvMessageTitle));
        assertEquals("Fino a fine mese l'ingresso al parcheggio è da via Pergolesi.", text(card, R.id.tvMessageContent).trim());
        View body = card.findViewById(R.id.llMessageWrapper);
        ImageView arrow = (ImageView) card.findViewById(R.id.ivOpenClose);
        assertFalse(body.isShown());

        arrow.performClick();
        assertTrue(body.isShown());
        assertEquals(R.drawable.ic_expand_less_black_24dp, shadowOf(arrow.getDrawable()).getCreatedFromResId());
        arrow.performClick();
        assertFalse(body.isShown());
        assertEquals(R.drawable.ic_expand_more_black_24dp, shadowOf(arrow.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theActiveReservationShowsItsCarAndCountsDown() throws Exception {
        Reservation current = reservation(5001);
        openHome("demo");

        assertTrue(view(R.id.llActiveReservation).isShown());
        assertFalse(view(R.id.llQuickBooking).isShown());
        assertEquals("Utilitaria", text(R.id.tvCarName));
        assertEquals("AB123CD - Stazione Centrale", text(R.id.tvCarlocation));
        assertEquals("Termina il\n" + format("dd/MM/yy HH:mm", current.end), text(R.id.tvTimeRange));
        long left = current.end - Utils.getUnixEpoch();
        String[] hms = text(R.id.tvTime).split(":");
        // Parses the HH:MM:SS countdown, e.g. "01:02:03" gives 3600 + 120 + 3 = 3723 seconds; the
        // 5-second tolerance covers time passed while the page loaded.
        long shown = Integer.parseInt(hms[0]) * 3600 + Integer.parseInt(hms[1]) * 60 + Integer.parseInt(hms[2]);
        assertTrue(shown + " for " + left, Math.abs(shown - left) <= 5);
        String before = text(R.id.tvTime);
        // Idling just over one second guarantees the ticking countdown shows a different value.
        idleFor(1100);
        assertFalse(before.equals(text(R.id.tvTime)));

        // The arc covers the elapsed part, clockwise from the top.
        final float[] arc = new float[2];
        // A Canvas subclass records the angles of the last drawArc call instead of drawing.
        view(R.id.circularSeekBar).draw(new Canvas() {
            @Override
            public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
                arc[0] = startAngle;
                arc[1] = sweepAngle;
            }
        });
        // Fraction of the reservation already elapsed, as degrees: with start 0, end 7200 and now
        // 1800 it gives 90; -90 is the top of the circle in Android's angle system, where 0 points
        // right.
        float elapsed = 360f * (Utils.getUnixEpoch() - current.start) / (current.end - current.start);
        assertEquals(-90f, arc[0], 0);
        assertEquals(elapsed, arc[1], 1f);
    }

    @Test
    public void whenTheTimeRunsOutTheQuickBookingPanelShows() throws Exception {
        openHome("demo");
        // Ends in five seconds; the swipe reloads the page so it picks up the new end before the
        // clock runs past it.
        reservation(5001).end = Utils.getUnixEpoch() + 5;
        swipe();
        assertTrue(view(R.id.llActiveReservation).isShown());

        // Six seconds passes the end: the countdown stops at zero and the active panel gives way
        // to quick booking.
        idleFor(6000);

        assertEquals("00:00:00", text(R.id.tvTime));
        assertFalse(view(R.id.llActiveReservation).isShown());
        assertTrue(view(R.id.llQuickBooking).isShown());
    }

    /**
     * Makes the current reservation end at 02:00 tomorrow, so the end day has slots on both sides.
     */
    private long endTomorrowAtTwo() {
        // getTime() in milliseconds divided by 1000 gives epoch seconds, and 7200 adds two hours
        // past the slot returned by getLastTimeSlot.
        reservation(5001).end = Utils.getLastTimeSlot(new Date()).getTime() / 1000 + 7200;
        return reservation(5001).end;
    }

    @Test
    public void extendingToAFreeSlotShowsTheNewEnd() throws Exception {
        long end = endTomorrowAtTwo();
        openHome("demo");
        // Kept so waitForHome can tell the reloaded page from this one after the extension.
        View page = home().getView();

        view(R.id.tvExtendActiveReservation).performClick();
        SelectExtendedTripDialog extend = dialog(SelectExtendedTripDialog.class);
        GridView grid = grid(extend);
        assertEquals(format("EEEE dd LLLL", end), text(extend.getView(), R.id.tvDay));
        // The current end slot is occupied by the reservation itself, so only the slot after it,
        // end + 1800, can be picked to extend by half an hour.
        assertFalse(((TimeGridAdapter) grid.getAdapter()).isAvviable(position(grid, end)));
        tap(grid, position(grid, end + 1800));

        waitForToast("Prenotazione estesa");
        waitForHome(page);
        assertEquals(end + 1800, reservation(5001).end);
        assertEquals("Termina il\n" + format("dd/MM/yy HH:mm", end + 1800), text(R.id.tvTimeRange));
    }

    @Test
    public void extendingOverAnotherReservationIsRefused() throws Exception {
        long end = endTomorrowAtTwo();
        // Another user books the half hour right after demo's end on car 101, so reaching end +
        // 5400 would cross it and the server refuses; the end stays unchanged.
        server.metavera.addReservation("nuovo", 101, end + 1800, end + 3600, "");
        openHome("demo");

        view(R.id.tvExtendActiveReservation).performClick();
        GridView grid = grid(dialog(SelectExtendedTripDialog.class));
        tap(grid, position(grid, end + 5400));

        waitForToast("Prenotazione NON estesa");
        assertEquals(end, reservation(5001).end);
    }

    @Test
    public void withNoServerTheExtendDialogSaysSoAndShowsTheGrid() throws Exception {
        openHome("demo");
        // Stopped after the page loaded, so only the dialog's slot request fails.
        server.stop();

        view(R.id.tvExtendActiveReservation).performClick();
        SelectExtendedTripDialog extend = dialog(SelectExtendedTripDialog.class);
        // a tap on the day before any slots came does nothing
        extend.getView().findViewById(R.id.llDatePicker).performClick();

        waitForToast(main.getString(R.string.check_connection));
        assertEquals(View.GONE, extend.getView().findViewById(R.id.pbGvTimes).getVisibility());
        assertEquals(View.VISIBLE, extend.getView().findViewById(R.id.gvTimes).getVisibility());
    }

    @Test
    public void endingNowEndsTheReservationAndKeepsItsTrip() throws Exception {
        // With no future reservation the cards list the past ones, newest first.
        shift(5002, -20000);
        openHome("demo");
        View page = home().getView();

        view(R.id.tvEndActiveReservation).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitForToast(main.getString(R.string.reservation_terminated));
        waitForHome(page);
        assertFalse(view(R.id.llActiveReservation).isShown());
        assertTrue(view(R.id.llQuickBooking).isShown());
        Reservation ended = reservation(5001);
        View newest = ((LinearLayout) view(R.id.llReservations)).getChildAt(0);
        assertEquals("Riunione a Monza", text(newest, R.id.tvSubject));
        // Past cards show the distance from the odometers, e.g. startOdo 1000 and endOdo 1040 give
        // "40km".
        assertEquals((ended.endOdo - ended.startOdo) + "km", text(newest, R.id.tvDistance));
    }

    @Test
    public void endingIsRefusedWithThirtyMinutesOrLessLeft() throws Exception {
        openHome("demo");
        // 1806 seconds gives a few seconds of margin before reaching the two checked values of
        // time left.
        final long end = Utils.getUnixEpoch() + 1806;
        reservation(5001).end = end;
        swipe();

        // Checks both sides of the 30-minute limit: at 1801 seconds left the confirmation dialog
        // opens without a toast; at exactly 1800 a toast refuses and no new dialog appears.
        for (final long left : new long[]{1801, 1800}) {
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return Utils.getUnixEpoch() >= end - left;
                }
            });
            // The reading must land exactly on the checked second, otherwise the boundary would
            // not really have been tested.
            assertEquals(end - left, Utils.getUnixEpoch());
            Dialog before = ShadowDialog.getLatestDialog();
            int toasts = ShadowToast.shownToastCount();
            view(R.id.tvEndActiveReservation).performClick();
            Dialog after = ShadowDialog.getLatestDialog();
            if (left > 1800) {
                assertEquals(toasts, ShadowToast.shownToastCount());
                assertEquals(main.getString(R.string.whould_you_end_early_reservation),
                        ((TextView) after.findViewById(android.R.id.message)).getText().toString());
                after.dismiss();
            } else {
                assertEquals(main.getString(R.string.you_cant_terminate_res_30m), ShadowToast.getTextOfLatestToast());
                assertEquals(toasts + 1, ShadowToast.shownToastCount());
                assertSame(before, after);
            }
        }
        // Waiting a moment and finding the end unchanged shows that neither click sent an end
        // request.
        idleFor(500);
        assertEquals(end, reservation(5001).end);
    }

    @Test
    public void aReservationCardShowsItsDetailsAndOpensIt() throws Exception {
        Reservation future = reservation(5002);
        openHome("demo");

        assertEquals(main.getString(R.string.future_reservations), text(R.id.tvReservations));
        LinearLayout cards = (LinearLayout) view(R.id.llReservations);
        assertEquals(1, cards.getChildCount());
        View card = cards.getChildAt(0);
        assertEquals("Gita al lago", text(card, R.id.tvSubject));
        assertEquals(format("EEE dd-MM-yyyy HH:mm", future.start), text(card, R.id.tvDate));
        assertEquals("Stazione Centrale", text(card, R.id.tvLocation));
        // The price uses a decimal comma and the duration is hours with one decimal, e.g. 10800
        // seconds gives "3.0h"; a future card leaves the distance empty.
        assertEquals("€ 10,50", text(card, R.id.tvPrice));
        assertEquals("3.0h", text(card, R.id.tvDuration));
        assertEquals("", text(card, R.id.tvDistance));

        card.findViewById(R.id.couponCV).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ReservationActivity.class.getName(), opened.getComponent().getClassName());
        // The card opens ReservationActivity with the reservation id and type 0 as extras.
        assertEquals(5002, opened.getIntExtra("reservationId", 0));
        assertEquals(0, opened.getIntExtra("reservationType", -1));
    }

    @Test
    public void cardsShowAtMostFourFutureInOrderElsePastNewestFirst() throws Exception {
        long start = reservation(5002).start;
        // Relative to 5002's start, four reservations are added: one earlier, two later the same
        // day and one a day later, so there are five future ones in all.
        server.metavera.addReservation("demo", 201, start + 7200, start + 12600, "");
        server.metavera.addReservation("demo", 201, start - 7200, start - 3600, "Primo");
        server.metavera.addReservation("demo", 202, start + 3600, start + 7200, "Terzo");
        server.metavera.addReservation("demo", 103, start + 86400, start + 90000, "Quinto");
        openHome("demo");

        LinearLayout cards = (LinearLayout) view(R.id.llReservations);
        // Sorted by start, the fifth, a day later, is left out; an empty memo shows the
        // placeholder title, and its 5400 seconds show as "1.5h".
        String[] future = {"Primo", "Gita al lago", "Terzo", main.getString(R.string.no_reservation_title_placeholder)};
        assertEquals(4, cards.getChildCount());
        for (int i = 0; i < 4; i++)
            assertEquals(future[i], text(cards.getChildAt(i), R.id.tvSubject));
        assertEquals("1.5h", text(cards.getChildAt(3), R.id.tvDuration));
        assertEquals("Furgone", text(R.id.tvCarNameBooking));
        assertEquals("Stazione Centrale", text(R.id.tvCarLocationBooking));

        // Handing every future reservation to another user leaves demo with only past ones, shown
        // newest first with their distances after the swipe.
        for (Reservation r : server.metavera.findReservations("demo"))
            if (r.start > Utils.getUnixEpoch()) r.user = "nuovo";
        swipe();

        assertEquals(main.getString(R.string.past_reservations), text(R.id.tvReservations));
        String[] past = {"Spesa grande", "Trasloco", "Visita ai nonni"};
        String[] distances = {"130km", "90km", "65km"};
        assertEquals(3, cards.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(past[i], text(cards.getChildAt(i), R.id.tvSubject));
            assertEquals(distances[i], text(cards.getChildAt(i), R.id.tvDistance));
        }
        assertEquals("Utilitaria", text(R.id.tvCarNameBooking));
        assertEquals("Stazione Centrale", text(R.id.tvCarLocationBooking));
    }

    /**
     * The start of a three-slot range to quick-book that lies wholly ahead: the slot after today's
     * first, which keeps a half-hour mark for the minute after it, or tomorrow's midnight when that
     * range would not end by midnight (5002 then starts late tomorrow).
     */
    private static long firstSlot() {
        // Converts both values to epoch seconds; midnight is the last slot of the first slot's
        // day.
        long first = Utils.getFirstTimeSlot(new Date()).getTime() / 1000;
        long midnight = Utils.getLastTimeSlot(new Date(first * 1000)).getTime() / 1000;
        // Three half-hour slots start after the first one and must end by midnight: with midnight
        // M, a first slot at M - 7200 gives M - 5400, which still fits, while M - 5400 gives M -
        // 3600, which doesn't, so M is used.
        return first + 1800 + 5400 <= midnight ? first + 1800 : midnight;
    }

    /**
     * Picks the day of the given time in the slot dialog's date dialog, as a user does.
     */
    private static void pickDay(DialogFragment slots, long epochSeconds) throws Exception {
        // The day header opens a DatePickerDialog as a child fragment tagged "datePicker", so the
        // wait polls the dialog's own fragment manager.
        slots.getView().findViewById(R.id.llDatePicker).performClick();
        final FragmentManager fm = slots.getChildFragmentManager();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                DialogFragment picker = (DialogFragment) fm.findFragmentByTag("datePicker");
                return picker != null && picker.getDialog() != null && picker.getDialog().isShowing();
            }
        });
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) fm.findFragmentByTag("datePicker")).getDialog();
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(epochSeconds * 1000);
        // Calendar months are zero-based, and DatePickerDialog.updateDate takes the same
        // convention, so the fields pass through unchanged.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting for the picker fragment to go away ensures the day change is handled before the
        // caller waits for the new grid.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fm.findFragmentByTag("datePicker") == null;
            }
        });
    }

    /**
     * Leaves demo with no current reservation, so home offers quick booking on the car of 5002,
     * opens its slot dialog and moves it to the day of the given first slot if it shows another.
     */
    private GridView openQuickBooking(String memo, long firstSlot) throws Exception {
        // Six hours earlier leaves 5001 already over, so home offers quick booking instead of the
        // active reservation.
        shift(5001, -360);
        openHome("demo");
        assertTrue(view(R.id.llQuickBooking).isShown());
        assertEquals("Utilitaria", text(R.id.tvCarNameBooking));
        assertEquals("Stazione Centrale", text(R.id.tvCarLocationBooking));
        ((TextView) view(R.id.etTripName)).setText(memo);
        view(R.id.tvBookNow).performClick();
        QuickBookingDialog slots = dialog(QuickBookingDialog.class);
        assertEquals(main.getString(R.string.select_start_time), text(slots.getView(), R.id.tvSelectText));
        GridView grid = grid(slots);
        String opened = text(slots.getView(), R.id.tvDay);
        // The dialog always opens on the day of today's first slot, so the picker is used only
        // when firstSlot falls on the next day.
        assertEquals(format("EEEE dd LLLL", Utils.getFirstTimeSlot(new Date()).getTime() / 1000), opened);
        if (!opened.equals(format("EEEE dd LLLL", firstSlot))) {
            pickDay(slots, firstSlot);
            grid = grid(slots);
            assertEquals(format("EEEE dd LLLL", firstSlot), text(slots.getView(), R.id.tvDay));
        }
        return grid;
    }

    @Test
    public void quickBookingBooksTheLastCarWithItsMemo() throws Exception {
        long start = firstSlot();
        GridView grid = openQuickBooking("Gita al mare", start);
        TimeGridAdapter slots = (TimeGridAdapter) grid.getAdapter();
        int first = position(grid, start);
        // The first tap picks the start slot and the second the last one; three slots of half an
        // hour each.
        int last = first + 2;
        // The end is the start of the last slot plus its 30 minutes, so a range beginning at S
        // ends at S + 5400.
        long end = slots.getDate(last).getTime() / 1000 + 1800;

        tap(grid, first);
        tap(grid, last);

        final ConfirmQuickBookingDialog confirm = dialog(ConfirmQuickBookingDialog.class);
        final View summary = confirm.getView();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The cost loads after the rest of the summary, so the wait holds until it starts
                // with the euro sign.
                return text(summary, R.id.tvReservationCost).startsWith("€");
            }
        });
        assertEquals(format("dd LLLL | HH:mm", start), text(summary, R.id.tvConfirmationStartReservation));
        assertEquals(format("dd LLLL | HH:mm", end), text(summary, R.id.tvConfirmationEndReservation));
        assertEquals("Utilitaria", text(summary, R.id.tvCarName));
        assertEquals("EF456GH - Stazione Centrale", text(summary, R.id.tvCarlocation));
        assertEquals((end - start) / 3600.0 + "h", text(summary, R.id.tvReservationDuration));
        // 3.5 per hour times the hours booked: 1.5 hours gives 5.25, printed "€ 5,25" in the
        // Italian locale.
        assertEquals(String.format(Locale.ITALY, "€ %.2f", 3.5 * (end - start) / 3600), text(summary, R.id.tvReservationCost));
        assertEquals("\u2022 Aria condizionata\n\u2022 Autoradio con Bluetooth\n", text(summary, R.id.tvVeichleAmenities));
        assertTrue(((TextView) confirm.getChildFragmentManager().findFragmentById(R.id.mapFragment).getView())
                .getText().toString().contains("la tua fennoren (45.4847, 9.2026)"));
        assertEquals("Gita al mare", ((TextInputLayout) summary.findViewById(R.id.etMemo)).getEditText().getText().toString());

        // Confirming books the range; the server record then shows car 102, the computed end and
        // the memo typed earlier.
        summary.findViewById(R.id.tvNavigatorStart).performClick();
        ConfirmReservationDialog done = dialog(ConfirmReservationDialog.class);
        View booked = done.getView();
        assertEquals(format("EEEE dd LLLL yyyy HH:mm", start), text(booked, R.id.tvConfirmationStartDate));
        assertEquals(format("EEEE dd LLLL yyyy HH:mm", end), text(booked, R.id.tvConfirmationEndDate));
        assertEquals("Utilitaria", text(booked, R.id.tvConfirmationCarName));
        assertEquals("Stazione Centrale", text(booked, R.id.tvConfirmationStackLocation));
        Reservation made = null;
        for (Reservation r : server.metavera.findReservations("demo"))
            if (r.start == start)
                made = r;
        assertEquals(102, made.stack);
        assertEquals(end, made.end);
        assertEquals("Gita al mare", made.memo);

        booked.findViewById(R.id.tvOpenMaps).performClick();
        // The maps button starts an activity viewing the car's coordinates.
        assertEquals("http://maps.google.com/maps?q=loc:45.4847,9.2026", shadowOf(main).getNextStartedActivity().getDataString());
        View page = home().getView();
        booked.findViewById(R.id.tvGoToHome).performClick();
        waitForHome(page);
        // "home" reloads the page twice (its click and the dialog's dismissal): wait for the last.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View first = ((LinearLayout) view(R.id.llReservations)).getChildAt(0);
                return first != null && "Gita al mare".equals(text(first, R.id.tvSubject));
            }
        });
    }

    @Test
    public void quickBookingRefusesARangeWithATakenSlot() throws Exception {
        long firstSlot = firstSlot();
        // Another user takes the middle slot of the three on the same car, so the range from
        // firstSlot to firstSlot + 3600 is not wholly free.
        server.metavera.addReservation("nuovo", 102, firstSlot + 1800, firstSlot + 3600, "");
        GridView grid = openQuickBooking("", firstSlot);

        int start = position(grid, firstSlot);
        tap(grid, start);
        tap(grid, start + 2);

        assertEquals("Devi selezionare un intervallo TOTALMENTE disponibile", ShadowToast.getTextOfLatestToast());
        // After the refusal the slot dialog stays open.
        QuickBookingDialog slots = dialog(QuickBookingDialog.class);
        assertTrue(slots.isAdded());

        // the day header goes back to the start step, on the day's own slots
        slots.getView().findViewById(R.id.llDatePicker).performClick();
        assertEquals(main.getString(R.string.select_start_time), text(slots.getView(), R.id.tvSelectText));
        assertEquals(firstSlot * 1000, ((TimeGridAdapter) grid(slots).getAdapter()).getDate(start).getTime());
    }

    @Test
    public void withNoServerTheQuickBookingDialogSaysSoAndShowsTheGrid() throws Exception {
        // Same setup as openQuickBooking, but the server stops before the slot dialog loads its
        // slots.
        shift(5001, -360);
        openHome("demo");
        server.stop();

        view(R.id.tvBookNow).performClick();
        QuickBookingDialog slots = dialog(QuickBookingDialog.class);

        waitForToast(main.getString(R.string.check_connection));
        assertEquals(View.GONE, slots.getView().findViewById(R.id.pbGvTimes).getVisibility());
        assertEquals(View.VISIBLE, slots.getView().findViewById(R.id.gvTimes).getVisibility());
    }

    @Test
    public void otherAutosOpensTheBookingPage() throws Exception {
        shift(5001, -360);
        openHome("demo");

        view(R.id.tvOtherAutos).performClick();
        // Lets the fragment transaction that swaps the content run.
        idleFor(300);

        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragmentContent) instanceof BookingFragment);
    }

    @Test
    public void aNewUserGetsTheSearchPanel() throws Exception {
        openHome("nuovo");
        // A user with no reservations sees the new-user panel; the wait covers the loading of that
        // decision.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view(R.id.llNewUser).isShown();
            }
        });

        assertFalse(view(R.id.llMessages).isShown());
        assertFalse(view(R.id.llActiveReservation).isShown());
        assertFalse(view(R.id.llQuickBooking).isShown());
        assertFalse(view(R.id.pbReservations).isShown());
        view(R.id.tvSearchVeichlesNewuser).performClick();
        idleFor(300);

        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragmentContent) instanceof BookingFragment);

        // Tomorrow, an hour long, so after returning home and reloading the user has one future
        // reservation and the quick booking panel.
        long start = Utils.getUnixEpoch() + 86400;
        server.metavera.addReservation("nuovo", 102, start, start + 3600, "Gita");
        open(main, R.id.navigation_home);
        waitForHome(null);
        swipe();
        assertFalse(view(R.id.llNewUser).isShown());
        assertEquals(1, ((LinearLayout) view(R.id.llReservations)).getChildCount());
        assertTrue(view(R.id.llQuickBooking).isShown());
    }

    @Test
    public void swipingDownReloadsThePage() throws Exception {
        long start = reservation(5002).start;
        openHome("demo");
        // Added after the page loaded and an hour before 5002 ends its lead, so only the swipe can
        // show it, as the first of two cards.
        server.metavera.addReservation("demo", 201, start - 7200, start - 3600, "Cena");

        swipe();

        LinearLayout cards = (LinearLayout) view(R.id.llReservations);
        assertEquals(2, cards.getChildCount());
        assertEquals("Cena", text(cards.getChildAt(0), R.id.tvSubject));
    }

    @Test
    public void aFailedListLoadStillShowsThePage() throws Exception {
        openHome("demo");
        server.stop();

        // the future list from the cache, the trips' odometers from the stopped server
        MetaCache.getInstance().flush("pastReservations");
        View old = home().getView();
        open(main, R.id.navigation_home);
        waitForHome(old);

        // the future list from the stopped server
        swipe();

        // no future reservations, the past ones from the stopped server
        Field future = MetaCache.class.getDeclaredField("futureReservations");
        future.setAccessible(true);
        future.set(MetaCache.getInstance(), new ArrayList<EntityReservation>());
        old = home().getView();
        open(main, R.id.navigation_home);
        waitForHome(old);
        // The list loader is hidden even though the past list could not be fetched.
        assertFalse(view(R.id.pbReservations).isShown());
    }
}
