/*
 * Tests the Utils time-slot helpers on fixed dates. Each expected value is built with at(), so
 * slot times are compared as exact instants down to the millisecond.
 */
package net.fennoren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import net.fennoren.app.metavera.Responses.TimeSlot;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * The Utils slot helpers that the booking steps and dialogs use: the first slot of a time and of
 * its day, the end of the day, a day's slots and the half-hour shift of the end step.
 */
public class UtilsSlotTest {

    private static Date at(int day, int hour, int minute, int second, int millis) {
        // clear() resets every field, so nothing of the current time leaks in and the milliseconds
        // are exactly the ones set below.
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(2026, Calendar.MARCH, day, hour, minute, second);
        cal.set(Calendar.MILLISECOND, millis);
        return cal.getTime();
    }

    @Test
    public void theFirstSlotRoundsUpToTheNextHalfHour() {
        // The minutes round up to the next half hour, while seconds and milliseconds are dropped
        // rather than counted. So 10:17 gives 10:30 and 10:30:40.500 gives 10:30, and 10:00:59
        // stays at 10:00.
        assertEquals(at(5, 10, 30, 0, 0), Utils.getFirstTimeSlot(at(5, 10, 17, 0, 0)));
        assertEquals(at(5, 11, 0, 0, 0), Utils.getFirstTimeSlot(at(5, 10, 45, 0, 0)));
        assertEquals(at(5, 10, 30, 0, 0), Utils.getFirstTimeSlot(at(5, 10, 30, 40, 500)));
        assertEquals(at(5, 10, 0, 0, 0), Utils.getFirstTimeSlot(at(5, 10, 0, 59, 0)));
        // Rounding 23:45 up crosses into the next day's midnight.
        assertEquals(at(6, 0, 0, 0, 0), Utils.getFirstTimeSlot(at(5, 23, 45, 0, 0)));
    }

    @Test
    public void theDayRunsFromItsMidnightToTheNext() {
        assertEquals(at(5, 0, 0, 0, 0), Utils.getFirstTimeSlotOfDay(at(5, 15, 47, 12, 345)));
        assertEquals(at(6, 0, 0, 0, 0), Utils.getLastTimeSlot(at(5, 15, 47, 12, 345)));
        // Even when given midnight itself, the last slot is the following midnight, not the same
        // instant.
        assertEquals(at(6, 0, 0, 0, 0), Utils.getLastTimeSlot(at(5, 0, 0, 0, 0)));
    }

    @Test
    public void aDaysSlotsFallOnHalfHoursWhateverTheTimeGiven() {
        ArrayList<TimeSlot> slots = Utils.getTimeSlotArrayForDay(at(5, 15, 47, 12, 345), at(5, 0, 0, 0, 0), true);
        // The slots start from the given midnight, whatever time is passed first. Slot 0 is 00:30
        // and slot 47 is 00:30 plus 47 × 30 minutes, which is the next midnight.
        assertEquals(at(5, 0, 30, 0, 0), slots.get(0).time);
        assertEquals(at(6, 0, 0, 0, 0), slots.get(47).time);
    }

    @Test
    public void add30mShiftsEverySlotInPlace() {
        ArrayList<TimeSlot> slots = new ArrayList<>();
        for (int minute : new int[]{0, 30}) {
            TimeSlot slot = new TimeSlot();
            slot.time = at(5, 23, minute, 0, 0);
            slot.available = minute == 0;
            slots.add(slot);
        }

        // The same list comes back, so the shift is made in place and callers holding the list see
        // it.
        assertSame(slots, Utils.add30m(slots));
        assertEquals(at(5, 23, 30, 0, 0), slots.get(0).time);
        // 23:30 plus thirty minutes crosses into the next day. The availability flags stay with
        // their slots.
        assertEquals(at(6, 0, 0, 0, 0), slots.get(1).time);
        assertEquals(true, slots.get(0).available);
        assertEquals(false, slots.get(1).available);
    }
}
