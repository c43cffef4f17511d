/*
 * Drives the booking flow end to end against the test server that ServerTestBase runs: signing in,
 * picking a start and an end from date dialogs and slot grids, the result tabs, choosing a row and
 * the confirmation that books it. Most tests call openBooking first, since it moves `day`, which
 * at(), format(), reserve() and pickDay() read. step() finds the booking step in the booking
 * page's child manager, and pages() reaches one level deeper into the results step. Each wait
 * polls through waitFor, because the server answers asynchronously, and reserve() puts bookings by
 * someone else on the server for the searches to clash with.
 */
package net.fennoren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import net.fennoren.app.adapters.ResultCarAdapter;
import net.fennoren.app.dialogs.ConfirmReservationDialog;
import net.fennoren.app.dialogs.QuickBookingDialog;
import net.fennoren.app.fennoren_fragments.HomeFragment;
import net.fennoren.app.fennoren_fragments.booking.CarResultSubFragment;
import net.fennoren.app.fennoren_fragments.booking.CarResultSubFragmentSection;
import net.fennoren.app.fennoren_fragments.booking.DateTimePickerSubFragment;
import net.fennoren.app.fennoren_fragments.booking.ReservationConfirmationSubFragment;
import net.fennoren.app.metavera.MetaveraError;
import net.fennoren.app.metavera.Responses.EntityReservation;
import net.fennoren.app.metavera.Responses.RankedStack;
import net.fennoren.app.metavera.Return;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * Booking times, results and confirmation, from the drawer's Booking page. A tall
 * screen shows every result row at once.
 */
@Config(qualifiers = "h2000dp")
public class BookingTest extends ServerTestBase {

    /**
     * The signed-in activity in which every helper looks up views and fragments.
     */
    private FennorenActivity main;
    /**
     * The day after tomorrow at midnight: every slot of that day lies ahead, and from 06:00 on no
     * seeded reservation reaches it, whatever the hour of the run.
     */
    private final Calendar day = Calendar.getInstance();

    private void openBooking() throws Exception {
        // `day` was made at construction time. Two days on, with the time zeroed, it is the
        // midnight starting the day after tomorrow.
        day.add(Calendar.DATE, 2);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        main = signIn("demo", "demo");
        open(main, R.id.navigation_booking);
    }

    private Fragment step() {
        // The booking page sits in fragmentContent and holds its current step in its own child
        // manager, under bookingFragmentContent.
        Fragment booking = main.getSupportFragmentManager().findFragmentById(R.id.fragmentContent);
        return booking.getChildFragmentManager().findFragmentById(R.id.bookingFragmentContent);
    }

    private static DatePickerDialog dateDialog(FragmentManager fm) {
        // The picker is found by its tag, and it is absent before it is shown and after it closes.
        DialogFragment picker = (DialogFragment) fm.findFragmentByTag("datePicker");
        return picker == null ? null : (DatePickerDialog) picker.getDialog();
    }

    /** Picks `day` in the date dialog that the given manager shows, and lets it close. */
    private void pickDay(FragmentManager fm) throws Exception {
        // This call is made only for its wait until the dialog is showing; the title it returns is
        // dropped.
        dateDialogTitle(fm);
        DatePickerDialog dialog = dateDialog(fm);
        // Calendar counts months from zero, as the picker does, so the month passes straight
        // through.
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting until the tagged picker is gone keeps the next tap from reaching a dialog that
        // is still on screen.
        waitClosed(fm);
    }

    private static void waitClosed(final FragmentManager fm) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fm.findFragmentByTag("datePicker") == null;
            }
        });
    }

    /** `day` at the given hour. */
    private Date at(int hour) {
        // Only the hour is set. After openBooking the other time fields are zero, so at(10) is
        // exactly 10:00.
        Calendar at = (Calendar) day.clone();
        at.set(Calendar.HOUR_OF_DAY, hour);
        return at.getTime();
    }

    /** `day` at the given hour, as the booking screens show times. */
    private String format(int hour) {
        // The pattern prints the month as a standalone Italian name, matching how the booking
        // screens show times.
        return new SimpleDateFormat("dd LLLL | HH:mm", Locale.ITALY).format(at(hour));
    }

    private void tap(int id) {
        main.findViewById(id).performClick();
    }

    /**
     * No cell view is passed, and the id given equals the position.
     */
    private void tapSlot(int position) {
        ((GridView) main.findViewById(R.id.gvTimes)).performItemClick(null, position, position);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Waits for the date dialog that the given manager shows and returns its title. */
    private static String dateDialogTitle(final FragmentManager fm) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dateDialog(fm) != null && dateDialog(fm).isShowing();
            }
        });
        return String.valueOf(shadowOf(dateDialog(fm)).getTitle());
    }

    /** Books `stack` on the server for someone else, on `day` from hour `from` to hour `to`. */
    private void reserve(int stack, int from, int to) {
        // Times go to the server as epoch seconds, with an empty memo.
        server.metavera.addReservation("nuovo", stack, at(from).getTime() / 1000, at(to).getTime() / 1000, "");
    }

    /** Picks the start and end slots of `day` and waits for the results. */
    private void pickTimes(int start, int end) throws Exception {
        // The start date dialog opens with the start step, and the end date dialog opens after a
        // start slot is tapped, so each pick waits for its own dialog. Start slot i is i
        // half-hours after midnight and end slot i is (i + 1), so pickTimes(20, 21) books 10:00 to
        // 11:00.
        pickDay(main.getSupportFragmentManager());
        tapSlot(start);
        pickDay(main.getSupportFragmentManager());
        tapSlot(end);
        tap(R.id.tvBookingNext);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return step() instanceof CarResultSubFragment;
            }
        });
    }

    /** The pages of the results step, which its own manager holds. */
    private List<Fragment> pages() {
        // Outside the results step, or when its manager holds nothing, an empty list comes back,
        // so callers can loop without checks.
        List<Fragment> pages = step() instanceof CarResultSubFragment ? step().getChildFragmentManager().getFragments() : null;
        return pages == null ? new ArrayList<Fragment>() : pages;
    }

    /** The result rows of the tab shown, once the given row is laid out. */
    private RecyclerView rows(final int last) throws Exception {
        // A one-element array lets the anonymous Callable hand the view back.
        final RecyclerView[] shown = new RecyclerView[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Several section pages can exist at once. Only the one whose user-visible hint is
                // set and whose view is built is the tab shown.
                for (Fragment f : pages())
                    if (f instanceof CarResultSubFragmentSection && f.getUserVisibleHint() && f.getView() != null)
                        shown[0] = (RecyclerView) f.getView().findViewById(R.id.rvCarResult);
                // A holder for `last` exists only once that row is laid out, so rows(4) waits for
                // five rows.
                return shown[0] != null && shown[0].findViewHolderForAdapterPosition(last) != null;
            }
        });
        return shown[0];
    }

    private static View row(RecyclerView rows, int position, int id) {
        return rows.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static String rowText(RecyclerView rows, int position, int id) {
        return ((TextView) row(rows, position, id)).getText().toString();
    }

    /** The lot header of a row, or null when the row has none. */
    private static String header(RecyclerView rows, int position) {
        View header = row(rows, position, R.id.tvStackPositionLocation);
        return header.getVisibility() == View.VISIBLE ? ((TextView) header).getText().toString() : null;
    }

    /** The tab strip, once it shows "tutte" and the seeded two vehicle types. */
    private ViewGroup tabs() throws Exception {
        // The strip's first child holds one view per tab.
        final ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tabs.getChildCount() == 3;
            }
        });
        return tabs;
    }

    private void tapTab(int position) throws Exception {
        tabs().getChildAt(position).performClick();
        // A short idle lets the tab switch settle before the rows are read.
        idleFor(100);
    }

    /** Waits for the confirmation step and its estimate. */
    private void confirmation() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The cost text fills only once the estimate has come back, so non-empty text
                // marks the step as ready.
                return step() instanceof ReservationConfirmationSubFragment && text(R.id.tvReservationCost).length() > 0;
            }
        });
    }

    /** From the times to the confirmation of the first row of "tutte": RS234ST, from 10 to 11. */
    private void chooseFirstCar() throws Exception {
        openBooking();
        pickTimes(20, 21);
        row(rows(0), 0, R.id.llCarSelectionForBooking).performClick();
        confirmation();
    }

    @Test
    public void timesGoFromStartToEndAndOnToTheResults() throws Exception {
        openBooking();
        // The picker step opens together with the start date dialog.
        assertTrue(step() instanceof DateTimePickerSubFragment);
        FragmentManager fm = main.getSupportFragmentManager();
        assertEquals(main.getString(R.string.select_start_date), dateDialogTitle(fm));
        // Cancelling the dialog leaves the grid on today.
        dateDialog(fm).cancel();
        waitClosed(fm);

        // today's grid: its first slot, midnight, is past and cannot be picked
        assertEquals(48, ((GridView) main.findViewById(R.id.gvTimes)).getAdapter().getCount());
        // Tapping a past slot leaves the header still asking for a start.
        tapSlot(0);
        assertEquals(main.getString(R.string.select_start_time), text(R.id.tvSelectText));
        // The date row reopens the start date dialog.
        tap(R.id.llDatePicker);
        pickDay(fm);

        // Pressing Next with no slot picked only shows a toast.
        tap(R.id.tvBookingNext);
        assertEquals(main.getString(R.string.select_time_slot), ShadowToast.getTextOfLatestToast());

        // 10:00 on `day` starts; the header, its colour and the back button switch to the end
        tapSlot(20);
        assertEquals(main.getString(R.string.select_end_time), text(R.id.tvSelectText));
        assertEquals(main.getResources().getColor(R.color.HeaderTimeOut),
                ((ColorDrawable) main.findViewById(R.id.llHeaderTimes).getBackground()).getColor());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvBookingBack).getVisibility());
        // After a start is picked, the end date dialog opens by itself and is answered with `day`
        // again.
        assertEquals(main.getString(R.string.select_end_date), dateDialogTitle(fm));
        pickDay(fm);

        // an end at the start itself (slot 19 of the end grid is 10:00) is refused
        tapSlot(19);
        // The toast from the first refusal is cleared, so the assertion sees a new one.
        ShadowToast.reset();
        tap(R.id.tvBookingNext);
        assertEquals(main.getString(R.string.select_time_slot), ShadowToast.getTextOfLatestToast());

        // Back returns to the start step, hides itself and reopens the start date dialog, which
        // pickTimes then answers.
        tap(R.id.tvBookingBack);
        assertEquals(main.getString(R.string.select_start_time), text(R.id.tvSelectText));
        assertEquals(View.GONE, main.findViewById(R.id.tvBookingBack).getVisibility());
        assertEquals(main.getString(R.string.select_start_date), dateDialogTitle(fm));

        pickTimes(20, 21);
        // The results step prints the chosen times.
        assertEquals(format(10), text(R.id.tvCarResultStartReservation));
        assertEquals(format(11), text(R.id.tvCarResultEndReservation));
    }

    @Test
    public void resultsListEachTypeRankedNearestLotFirstWithHeaders() throws Exception {
        openBooking();
        // Two bookings by someone else overlap 10:00 to 11:00: one matches it exactly and one runs
        // from 06:00 to 15:00.
        reserve(103, 10, 11);
        reserve(101, 6, 15);
        LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        String provider = locations.getBestProvider(new Criteria(), false);
        Location here = new Location(provider);
        here.setLatitude(45.4850);
        here.setLongitude(9.2030);
        // The last known location is set before the search, so the results are ranked from it.
        shadowOf(locations).setLastKnownLocation(provider, here);
        pickTimes(20, 21);

        // All five rows of "tutte" are laid out.
        RecyclerView rows = rows(4);
        ViewGroup tabs = tabs();
        assertEquals("tutte", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("Utilitaria", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertEquals("Furgone", ((TextView) tabs.getChildAt(2)).getText().toString());
        // the lot next to the last known location comes first
        String[] plates = {"EF456GH - Stazione Centrale", "LM789NP - Stazione Centrale", "AB123CD - Stazione Centrale",
                "RS234ST - Porta Genova", "VZ567WX - Porta Genova"};
        // Headers mark only the rows where the lot changes from the row before.
        String[] headers = {"Stazione Centrale", null, null, "Porta Genova", null};
        for (int i = 0; i < 5; i++) {
            assertEquals(plates[i], rowText(rows, i, R.id.tvCarlocation));
            assertEquals(headers[i], header(rows, i));
        }
        final RecyclerView all = rows;
        // Prices arrive after the rows, so the first row's estimate is awaited before its text is
        // read.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(all, 0, R.id.tvCarpriceEstimate).isShown();
            }
        });
        assertEquals("\u20ac 3,50", rowText(rows, 0, R.id.tvCarpriceEstimate));
        // Row 1 offers a flex message in place of a price, and row 2 shows neither.
        assertTrue(rowText(rows, 1, R.id.tvFlexMessage).startsWith("Libera dal "));
        assertTrue(row(rows, 1, R.id.tvFlexMessage).isShown());
        assertFalse(row(rows, 1, R.id.llPriceWrapper).isShown());
        assertFalse(row(rows, 2, R.id.llPriceWrapper).isShown());
        assertFalse(row(rows, 2, R.id.tvFlexMessage).isShown());

        // Utilitaria holds three rows and keeps its own headers, so Porta Genova starts its last
        // row.
        tapTab(1);
        rows = rows(2);
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals("AB123CD - Stazione Centrale", rowText(rows, 1, R.id.tvCarlocation));
        assertEquals("Porta Genova", header(rows, 2));

        // a booking made meanwhile does not show: the tab comes back from its cached list
        reserve(102, 10, 11);
        tapTab(2);
        rows = rows(1);
        assertEquals("VZ567WX - Porta Genova", rowText(rows, 1, R.id.tvCarlocation));
        assertEquals("Porta Genova", header(rows, 1));
        // Back on "tutte", the first row still shows its price without a new wait.
        tapTab(0);
        rows = rows(4);
        assertEquals("\u20ac 3,50", rowText(rows, 0, R.id.tvCarpriceEstimate));
        assertTrue(row(rows, 0, R.id.tvCarpriceEstimate).isShown());
    }

    @Test
    public void theResultPagesGoWithTheirStepEvenBeforeTheTypesArrive() throws Exception {
        openBooking();
        // These are the same steps as pickTimes, without its wait for the results step.
        pickDay(main.getSupportFragmentManager());
        tapSlot(20);
        pickDay(main.getSupportFragmentManager());
        tapSlot(21);
        // the server answers nothing until the step is left
        synchronized (server.metavera) {
            tap(R.id.tvBookingNext);
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // The pages exist before any vehicle type has arrived.
                    return !pages().isEmpty();
                }
            });
            open(main, R.id.navigation_home);
        }
        // Once the lock is released, the held replies land during this idle.
        idleFor(500);

        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragmentContent) instanceof HomeFragment);
        // No result page stays in the activity's manager once its step is gone.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            assertFalse(f instanceof CarResultSubFragmentSection);
    }

    @Test
    public void aFailedSearchStopsTheSpinnerAndSaysWhy() throws Exception {
        openBooking();
        // With the server stopped, the search fails with a network error.
        server.stop();
        pickTimes(20, 21);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The first page whose hint is set and whose view is built decides the wait, and
                // its progress bar must be hidden.
                for (Fragment f : pages())
                    if (f.getUserVisibleHint() && f.getView() != null)
                        return f.getView().findViewById(R.id.pbCarResult).getVisibility() == View.GONE;
                return false;
            }
        });
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Errore di rete"));
    }

    @Test
    public void aPriceThatComesAfterItsRowWasRecycledLeavesTheNewRowAlone() throws Exception {
        // No booking page is opened here; the adapter is built directly on the signed-in activity.
        // `day` still holds the construction moment, so at(10) and at(11) are today at those hours
        // with the current minutes.
        main = signIn("demo", "demo");
        final ArrayList<RankedStack> stacks = new ArrayList<>();
        for (String estimate : new String[]{"", "\u20ac 9,99"}) {
            RankedStack stack = BookingRulesTest.stack("good", "Stazione Centrale");
            // Both rows use stack 102. The first has no estimate and so needs one from the server,
            // while the second carries its own.
            stack.stackId = 102;
            stack.estimate = estimate;
            stacks.add(stack);
        }
        ResultCarAdapter adapter = BookingRulesTest.results(stacks, main, at(10), at(11));
        ResultCarAdapter.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(main), 0);
        adapter.onBindViewHolder(row, 0);
        // scrolled on before the first price came: the holder shows the second stack
        adapter.onBindViewHolder(row, 1);

        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The price for row 0 is written into its stack when it arrives.
                return stacks.get(0).estimate.startsWith("\u20ac");
            }
        });
        // The late price must not overwrite the holder, which now shows row 1's own estimate.
        assertEquals("\u20ac 9,99", ((TextView) row.itemView.findViewById(R.id.tvCarpriceEstimate)).getText().toString());
    }

    @Test
    public void aMaybeRowOffersOtherTimesAndGoesOnToConfirmThem() throws Exception {
        openBooking();
        reserve(103, 10, 11);
        pickTimes(20, 21);
        tapTab(2);
        RecyclerView rows = rows(1);
        // LM789NP, second in the Furgone tab, is the row that offers other times.
        assertEquals("LM789NP - Stazione Centrale", rowText(rows, 1, R.id.tvCarlocation));

        // Tapping the row opens a QuickBookingDialog in the visible section's own child manager,
        // which the wait finds by scanning each section.
        row(rows, 1, R.id.llCarSelectionForBooking).performClick();
        final Fragment[] quick = new Fragment[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Fragment f : pages())
                    if (f instanceof CarResultSubFragmentSection && f.getUserVisibleHint())
                        for (Fragment d : f.getChildFragmentManager().getFragments())
                            if (d instanceof QuickBookingDialog && d.getView() != null)
                                quick[0] = d;
                return quick[0] != null && quick[0].getView().findViewById(R.id.gvTimes).isShown();
            }
        });
        quick[0].getView().findViewById(R.id.llDatePicker).performClick();
        // The dialog has its own date picker, so pickDay gets the dialog's child manager.
        pickDay(quick[0].getChildFragmentManager());
        final GridView slots = (GridView) quick[0].getView().findViewById(R.id.gvTimes);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return slots.isShown();
            }
        });
        // Start slot 24 is 12:00 and end slot 25 is 13:00, since end slots sit one half-hour
        // later.
        slots.performItemClick(null, 24, 24);
        slots.performItemClick(null, 25, 25);

        confirmation();
        assertEquals(format(12), text(R.id.tvConfirmationStartReservation));
        assertEquals(format(13), text(R.id.tvConfirmationEndReservation));
        assertEquals("LM789NP - Stazione Centrale", text(R.id.tvCarlocation));
        assertEquals("\u20ac 7,25", text(R.id.tvReservationCost));
    }

    @Test
    public void confirmingBooksWithTheMemoAsTypedAndTheFlowStartsAgain() throws Exception {
        chooseFirstCar();
        assertEquals(format(10), text(R.id.tvConfirmationStartReservation));
        assertEquals(format(11), text(R.id.tvConfirmationEndReservation));
        assertEquals("Utilitaria", text(R.id.tvCarName));
        assertEquals("RS234ST - Porta Genova", text(R.id.tvCarlocation));
        assertEquals("1.0h", text(R.id.tvReservationDuration));
        assertEquals("\u20ac 3,50", text(R.id.tvReservationCost));
        assertEquals("\u2022 Aria condizionata\n\u2022 Niente animali a bordo\n", text(R.id.tvVeichleAmenities));
        // The map fragment's view here is a TextView naming the spot, and it is read in place of a
        // map.
        View map = step().getChildFragmentManager().findFragmentById(R.id.mapFragment).getView();
        assertEquals("Mappa\nla tua fennoren (45.4536, 9.17)", ((TextView) map).getText().toString());

        // Leading, trailing and doubled spaces check that the memo reaches the server exactly as
        // typed.
        final String memo = "  Gita  al mare ";
        ((TextInputLayout) main.findViewById(R.id.etMemo)).getEditText().setText(memo);
        tap(R.id.tvNavigatorStart);
        // The confirmation dialog is added to the booking page's child manager, not to the step's.
        final FragmentManager children = main.getSupportFragmentManager().findFragmentById(R.id.fragmentContent)
                .getChildFragmentManager();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Fragment f : children.getFragments())
                    if (f instanceof ConfirmReservationDialog && f.getView() != null)
                        return true;
                return false;
            }
        });
        ConfirmReservationDialog dialog = null;
        for (Fragment f : children.getFragments())
            if (f instanceof ConfirmReservationDialog)
                dialog = (ConfirmReservationDialog) f;
        assertEquals("Utilitaria", ((TextView) dialog.getView().findViewById(R.id.tvConfirmationCarName)).getText().toString());
        assertEquals("Porta Genova", ((TextView) dialog.getView().findViewById(R.id.tvConfirmationStackLocation)).getText().toString());

        final List<EntityReservation> future = new ArrayList<>();
        // The server's future reservations are read back to find the booking just made.
        MetaCache.getInstance().futureReservations(new Return<ArrayList<EntityReservation>>() {
            @Override
            public void onReturn(ArrayList<EntityReservation> object) {
                future.addAll(object);
            }

            @Override
            public void onError(MetaveraError error) {
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !future.isEmpty();
            }
        });
        EntityReservation booked = null;
        // The reservation starting at 10:00 on `day` is the one made here.
        for (EntityReservation r : future)
            if (r.startTime.equals(at(10)))
                booked = r;
        assertEquals("RS234ST", booked.entityStack.vehicle.plate);
        assertEquals(memo, booked.memo);

        // Going home and opening Booking again starts the flow over at the picker step.
        dialog.getView().findViewById(R.id.tvGoToHome).performClick();
        idleFor(300);
        assertEquals("Fennoren Home", main.getTitle().toString());
        open(main, R.id.navigation_booking);
        assertTrue(step() instanceof DateTimePickerSubFragment);
    }

    @Test
    public void aClashIsToldAsFatal() throws Exception {
        chooseFirstCar();
        // Someone else books stack 201 over the same hour after the confirmation screen is shown,
        // and the booking is then refused.
        reserve(201, 10, 11);
        // Earlier toasts are cleared, so the wait below sees only the error.
        ShadowToast.reset();

        tap(R.id.tvNavigatorStart);

        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("FATAL: L'auto \u00e8 gi\u00e0 prenotata in quell'orario", ShadowToast.getTextOfLatestToast());
        // The flow stays on the confirmation step after the refusal.
        assertTrue(step() instanceof ReservationConfirmationSubFragment);
    }
}
