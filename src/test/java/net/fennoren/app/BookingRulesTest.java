/*
 * Checks the booking rules one unit at a time under Robolectric: the half-hour slots that Utils
 * builds for a day, how TimeGridAdapter picks, checks and colours them across its start and end
 * steps, the parameters StackFilter sends, and the lot headers that ResultCarAdapter binds. setUp
 * gives each test a bare Activity to host the adapters and moves `day` to tomorrow's midnight.
 * at() reads `day` when it is called, so a test that shifts `day` must do so before calling it.
 * BookingTest also uses the static stack() and results() helpers to build result rows without a
 * server.
 */
package net.fennoren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.fennoren.app.adapters.ResultCarAdapter;
import net.fennoren.app.adapters.TimeGridAdapter;
import net.fennoren.app.metavera.Responses.EntityStack;
import net.fennoren.app.metavera.Responses.EntityVehicle;
import net.fennoren.app.metavera.Responses.EntityVehicleType;
import net.fennoren.app.metavera.Responses.RankedStack;
import net.fennoren.app.metavera.Responses.TimeSlot;
import net.fennoren.app.metavera.StackFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * The rules the booking flow rests on: the day's slots, the slot grid with its start and end steps,
 * the search filter's parameters and the lot headers of the results.
 */
@RunWith(RobolectricTestRunner.class)
public class BookingRulesTest {

    /**
     * Resumed host activity that inflates the adapters' cells and resolves their colours and
     * layouts.
     */
    private Activity activity;
    /** Tomorrow at midnight. */
    private final Calendar day = Calendar.getInstance();

    @Before
    public void setUp() {
        // setup() drives the activity through its lifecycle to resumed, so getView and
        // onCreateViewHolder can inflate layouts inside it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // `day` holds the moment the test instance was made. One day on and with every time field
        // zeroed, it is tomorrow's midnight, so no slot of that day lies behind the clock.
        day.add(Calendar.DATE, 1);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
    }

    /** Tomorrow, the given minutes after midnight. */
    private Date at(int minutes) {
        // A copy is shifted so `day` stays at midnight. Minutes beyond a day roll over, so at(24 *
        // 60) is the midnight after `day` and at(-60) is 23:00 the day before.
        Calendar at = (Calendar) day.clone();
        at.add(Calendar.MINUTE, minutes);
        return at.getTime();
    }

    private TimeGridAdapter grid(ArrayList<TimeSlot> slots) {
        return new TimeGridAdapter(activity, R.layout.item_timeslot, slots);
    }

    /** A result row of the given rank at the given lot, whose vehicle type has no image to load. */
    static RankedStack stack(String rank, String lot) throws Exception {
        RankedStack stack = new RankedStack();
        stack.rank = rank;
        stack.entityStack = new EntityStack();
        stack.entityStack.lotDescription = lot;
        stack.entityStack.vehicle = new EntityVehicle();
        stack.entityStack.vehicleType = new EntityVehicleType();
        // A loopback URL keeps the thumbnail load off the network.
        stack.entityStack.vehicleType.thumbnail = new URL("http://127.0.0.1:9/x.png");
        return stack;
    }

    /** The results' adapter for the given times, with no one listening to its choices. */
    static ResultCarAdapter results(ArrayList<RankedStack> stacks, Activity activity, Date start, Date end) {
        // The adapter gets a null last argument and callbacks that do nothing, so binding rows and
        // tapping them only change the adapter and its holders.
        return new ResultCarAdapter(stacks, activity, AppController.getPicasso(), start, end, null) {
            @Override
            public void carSelected(RankedStack selectedStack, Date start, Date end) {
            }

            @Override
            public void carSelected(RankedStack selectedStack) {
            }

            @Override
            public void updatedPrice(ArrayList<RankedStack> stack) {
            }
        };
    }

    private int colour(TimeGridAdapter grid, int position) {
        // A null convertView makes the adapter inflate a fresh cell on every call, and the
        // FrameLayout parent supplies its layout params. The text colour is what tells picked,
        // free and closed slots apart in the tests below.
        View cell = grid.getView(position, null, new FrameLayout(activity));
        return ((TextView) cell.findViewById(R.id.tvTimeReadble)).getCurrentTextColor();
    }

    @Test
    public void aDayHas48SlotsFreeOnlyAfterTheGivenTime() {
        // Slot i lies i half-hours after midnight, whatever the hour of the first argument, and
        // only slots strictly after the second argument are free. So 10:00 is slot 20 and closed,
        // while 10:30 is slot 21 and free.
        ArrayList<TimeSlot> start = Utils.getTimeSlotArrayForDay(at(13 * 60), at(10 * 60));
        assertEquals(48, start.size());
        assertEquals(at(0), start.get(0).time);
        assertEquals(at(23 * 60 + 30), start.get(47).time);
        assertFalse(start.get(20).available);
        assertTrue(start.get(21).available);

        // the end step's slots are half an hour later, up to the next midnight
        ArrayList<TimeSlot> end = Utils.getTimeSlotArrayForDay(at(0), at(10 * 60), true);
        assertEquals(48, end.size());
        assertEquals(at(30), end.get(0).time);
        assertEquals(at(24 * 60), end.get(47).time);
        // With the end flag, slot i lies (i + 1) half-hours after midnight. So 10:00 moves to slot
        // 19, and the first free end, 10:30, moves to slot 20.
        assertFalse(end.get(19).available);
        assertTrue(end.get(20).available);
    }

    @Test
    public void pastSlotsCannotBePicked() {
        // Moving `day` back two days makes it yesterday. The threshold, 23:00 the day before, lies
        // ahead of no slot, yet every slot is closed, because the real clock has passed them all.
        day.add(Calendar.DATE, -2);
        TimeGridAdapter grid = grid(Utils.getTimeSlotArrayForDay(at(0), at(-60)));

        for (int i = 0; i < grid.getCount(); i++)
            assertFalse(grid.isAvviable(i));
        // With no free slot, the first position is -1 and no target can be picked.
        assertEquals(-1, grid.getFirstPosition());
        assertFalse(grid.canSelect(0));
    }

    @Test
    public void canSelectNeedsEverySlotFromTheStartUpToTheTarget() {
        // A threshold of 05:00 makes slot 11 (05:30) the first free one. Closing slot 15 (07:30)
        // by hand puts a gap inside the free run.
        ArrayList<TimeSlot> slots = Utils.getTimeSlotArrayForDay(at(0), at(5 * 60));
        slots.get(15).available = false;
        TimeGridAdapter grid = grid(slots);
        assertEquals(11, grid.getFirstPosition());
        assertEquals(11, grid.firstAvviablePosition());
        // Nothing is picked yet, which getStartPosition reports as -1.
        assertEquals(-1, grid.getStartPosition());
        assertTrue(grid.hasAllAvviableAfterSelected());

        // with nothing picked the range runs from the first free slot; the target itself is not checked
        assertTrue(grid.canSelect(15));
        // For target 16 the range checked is 11 to 15, and 15 is closed. For target 15 it is 11 to
        // 14, which are all free.
        assertFalse(grid.canSelect(16));

        grid.selectPosition(16);
        assertEquals(16, grid.getStartPosition());
        // From a start of 16, every slot up to 46 is free, so the last slot can be picked.
        assertTrue(grid.canSelect(47));
        assertTrue(grid.hasAllAvviableAfterSelected());

        grid.selectPosition(12);
        // Picking 12 makes the range to 16 cross the closed slot 15, and not every slot after the
        // pick is free any more.
        assertFalse(grid.canSelect(16));
        assertFalse(grid.hasAllAvviableAfterSelected());

        // New data clears the pick. A threshold at midnight leaves slot 0 closed, so the first
        // free slot is 1.
        grid.updateData(Utils.getTimeSlotArrayForDay(at(0), at(0)));
        assertEquals(-1, grid.getStartPosition());
        assertEquals(1, grid.getFirstPosition());

        // a day the clocks go forward has 46 slots
        ArrayList<TimeSlot> shortDay = Utils.getTimeSlotArrayForDay(at(0), at(0));
        // Dropping slots 46 and 47 leaves 46 slots, and the grid's count follows the list it was
        // given.
        shortDay.subList(46, 48).clear();
        grid.updateData(shortDay);
        assertEquals(46, grid.getCount());
    }

    @Test
    public void theEndStepKeepsTheStartHighlightedAndBackForgetsIt() {
        // These are the three colours a cell's text takes: white for picked, black for free and
        // light gray for closed.
        int selected = activity.getResources().getColor(R.color.FennoRenWhite);
        int free = activity.getResources().getColor(R.color.FennoRenBlack);
        int closed = activity.getResources().getColor(R.color.FennoRenLightGray);
        TimeGridAdapter grid = grid(Utils.getTimeSlotArrayForDay(at(0), at(0)));
        // Slot 20 is 10:00 in the start grid.
        grid.selectPosition(20);
        assertEquals(selected, colour(grid, 20));

        // as the picker does: 10:00 starts, the end grid is built from it
        grid.switchEnd();
        // switchEnd clears the position, but the start time stays known to the grid.
        assertEquals(-1, grid.getStartPosition());
        grid.updateData(Utils.getTimeSlotArrayForDay(at(10 * 60), at(10 * 60), true));
        // In the end grid built from 10:00, slot 19 is 10:00 itself. It is closed, because an end
        // must come after the start, yet it is still drawn as picked, while 09:30 is gray and
        // 10:30 is black.
        assertFalse(grid.isAvviable(19));
        assertEquals(selected, colour(grid, 19));
        assertEquals(closed, colour(grid, 18));
        assertEquals(free, colour(grid, 20));

        // an end at 11:30 highlights the whole range from the start
        grid.selectPosition(22);
        // End slot 22 is 11:30. Slots 20 and 21 (10:30 and 11:00), which lie between start and
        // end, turn white, while slot 23 after the end stays black.
        assertEquals(selected, colour(grid, 20));
        assertEquals(selected, colour(grid, 21));
        assertEquals(free, colour(grid, 23));

        // switchStart forgets the start as well: 10:00 is drawn as a closed slot again and 11:00
        // as a free one.
        grid.switchStart();
        assertEquals(-1, grid.getStartPosition());
        assertEquals(closed, colour(grid, 19));
        assertEquals(free, colour(grid, 21));
    }

    @Test
    public void aStackFilterSendsWholeSecondsItsTypesAndCoordinates() {
        // A start 42.5 seconds past 10:00 comes back from startTime() as 10:00 itself, and both
        // times are sent as epoch seconds.
        StackFilter filter = new StackFilter(new Date(at(10 * 60).getTime() + 42500), at(11 * 60));
        assertEquals(at(10 * 60), filter.startTime());
        assertEquals(at(11 * 60), filter.endTime());
        HashMap<String, String> plain = filter.getStackFilterOptions();
        // With no types or coordinates set, only the two time keys are sent.
        assertEquals(2, plain.size());
        assertEquals(String.valueOf(at(10 * 60).getTime() / 1000), plain.get("aStackFilter[startTime]"));
        assertEquals(String.valueOf(at(11 * 60).getTime() / 1000), plain.get("aStackFilter[endTime]"));

        filter.setVehicleTypeIds(new Integer[]{2, 5});
        filter.setCoordinates(45.5, 9.25);
        HashMap<String, String> full = filter.getStackFilterOptions();
        // The two times, one key per type id (indexed from 0), and then latitude and longitude
        // give six keys.
        assertEquals(6, full.size());
        assertEquals("2", full.get("aStackFilter[vehicleTypeIds][0]"));
        assertEquals("5", full.get("aStackFilter[vehicleTypeIds][1]"));
        assertEquals("45.5", full.get("aStackFilter[latitude]"));
        assertEquals("9.25", full.get("aStackFilter[longitude]"));
    }

    /** A recycled holder also drops the flex message of the "maybe" row it showed before. */
    @Test
    public void aLotHeaderStartsEachRunOfRowsInTheSameLot() throws Exception {
        // Rows 0 and 1 share a lot, row 2 changes it, and row 3 returns to the first lot.
        String[] lots = {"Centrale", "Centrale", "Genova", "Centrale"};
        ArrayList<RankedStack> stacks = new ArrayList<>();
        for (String lot : lots)
            stacks.add(stack("bad", lot));
        // Only row 0 is a maybe row with a flex message, so the message must hide again when the
        // holder is bound to the other rows.
        stacks.get(0).rank = "maybe";
        stacks.get(0).flexMessage = "Libera dalle 11:00";
        ResultCarAdapter adapter = results(stacks, activity, at(0), at(60));

        // A header appears wherever a row's lot differs from the row before it, so Centrale gets a
        // second header at row 3.
        String[] headers = {"Centrale", null, "Genova", "Centrale"};
        // One holder bound to each row in turn stands for a recycled view.
        ResultCarAdapter.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        for (int i = 0; i < lots.length; i++) {
            adapter.onBindViewHolder(row, i);
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, row.itemView.findViewById(R.id.tvFlexMessage).getVisibility());
            TextView header = (TextView) row.itemView.findViewById(R.id.tvStackPositionLocation);
            if (headers[i] == null) {
                assertEquals(View.GONE, header.getVisibility());
            } else {
                assertEquals(View.VISIBLE, header.getVisibility());
                assertEquals(headers[i], header.getText().toString());
            }
        }
    }
}
