/*
 * Checks, without any server, the helpers and parsing under the reservation screens: two Utils
 * slot transforms, ReservationsAdapter's order by reservation type, and EntityReservationParser on
 * hand-built XML. Slot lists come from slots, which spaces them half an hour apart from T0, and
 * availability turns a list into a string of "+" and "-" so a whole result is compared in one
 * assertion. Reservation elements are built by reservation, wrapped in a response by parse and fed
 * to the parser as Volley hands them over; the parsed list then feeds both the adapter test and
 * the field-by-field check.
 */
package net.fennoren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import net.fennoren.app.adapters.ReservationsAdapter;
import net.fennoren.app.metavera.MetaveraError;
import net.fennoren.app.metavera.Parsers.EntityReservationParser;
import net.fennoren.app.metavera.Parsers.ParserMode;
import net.fennoren.app.metavera.Responses.EntityReservation;
import net.fennoren.app.metavera.Responses.EntityStack;
import net.fennoren.app.metavera.Responses.TimeSlot;
import net.fennoren.app.metavera.Return;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;

/**
 * The rules the reservation jobs rest on: the slot transforms of the edit dialog, the reversed
 * order of past reservations, the reservation parser.
 */
@RunWith(RobolectricTestRunner.class)
public class ReservationRulesTest {

    /**
     * In milliseconds; the XML built by reservation uses seconds, so its startStamp 1500000000 is
     * the same instant as T0.
     */
    private static final long T0 = 1500000000000L;
    /**
     * 30 * 60 * 1000 = 1,800,000 ms; being a long, it keeps i * HALF_HOUR in slots from
     * overflowing int.
     */
    private static final long HALF_HOUR = 30 * 60 * 1000;

    /** Slots every half hour from T0, with the given availability. */
    private static ArrayList<TimeSlot> slots(boolean... available) {
        ArrayList<TimeSlot> slots = new ArrayList<>();
        for (int i = 0; i < available.length; i++) {
            TimeSlot slot = new TimeSlot();
            // Slot i starts at T0 + i * 1,800,000 ms, so slots(false, true) gives T0 closed and T0
            // plus 30 minutes open.
            slot.time = new Date(T0 + i * HALF_HOUR);
            slot.available = available[i];
            slots.add(slot);
        }
        return slots;
    }

    private static String availability(ArrayList<TimeSlot> slots) {
        // One character per slot in list order, "+" open and "-" closed; an empty list gives an
        // empty string.
        String marks = "";
        for (TimeSlot slot : slots)
            marks += slot.available ? "+" : "-";
        return marks;
    }

    private static String reservation(int id, String memo, String estimate) {
        // Only id, memo and estimate vary: every reservation runs from 1500000000 to 1500005400
        // seconds, 90 minutes, on stack 102 with one vehicle and one feature. Memo and estimate
        // are inserted unescaped, so they must not contain < or &.
        return "<DBEntityReservation><id>" + id + "</id><startStamp>1500000000</startStamp><endStamp>1500005400</endStamp>"
                + "<status>confermata</status><memo>" + memo + "</memo><estimate>" + estimate + "</estimate>"
                + "<DBEntityStack><id>102</id><descr>Fiat 500 EF456GH</descr><lotDescription>Stazione Centrale</lotDescription>"
                + "<latitude>45.4847</latitude><longitude>9.2026</longitude>"
                + "<DBEntityVehicleType><id>1</id><descr>Utilitaria</descr><thumbDest>http://127.0.0.1:1/u.png</thumbDest></DBEntityVehicleType>"
                + "<DBEntityVehicle><plate>EF456GH</plate><remark>Utilitaria Fiat 500 rosso</remark><airConditioning>true</airConditioning>"
                + "<features><WSAmenity><name>cdPlayer</name><description>Autoradio</description></WSAmenity></features>"
                + "</DBEntityVehicle></DBEntityStack></DBEntityReservation>";
    }

    /** Parses a reply as Volley hands it over: UTF-8 bytes read as ISO-8859-1. */
    @SuppressWarnings("unchecked")
    private static ArrayList<EntityReservation> parse(String reservations) {
        // A one-element array carries the outcome out of the anonymous Return, which can only
        // change the contents of a final local: onReturn stores the list, onError the error's
        // message.
        final Object[] result = new Object[1];
        EntityReservationParser parser = new EntityReservationParser(new Return<ArrayList<EntityReservation>>() {
            @Override
            public void onReturn(ArrayList<EntityReservation> returnObject) {
                result[0] = returnObject;
            }

            @Override
            public void onError(MetaveraError error) {
                result[0] = error.message;
            }
        });
        // ARRAY mode is set before parsing, as the response holds several DBEntityReservation
        // elements.
        parser.mode = ParserMode.ARRAY;
        String reply = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>" + reservations + "</response>";
        // Each UTF-8 byte becomes one char, so the two-byte à of "città" and the three-byte euro
        // sign arrive as two and three chars. The result is read as soon as parseDocument returns,
        // so it is null unless the callback ran during the call, and an error message makes the
        // cast throw ClassCastException.
        parser.parseDocument(new String(reply.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1));
        return (ArrayList<EntityReservation>) result[0];
    }

    @Test
    public void setAvviableIfInRangeOpensTheSlotsOfTheRangeWithBothEnds() {
        // Slots 0 to 4 closed, slot 5 open.
        ArrayList<TimeSlot> slots = slots(false, false, false, false, false, true);

        // The range covers slots 1 to 3; all three must open, so both ends count, while slot 4
        // past the end stays closed and slot 5 keeps its opening: "-+++-+".
        ArrayList<TimeSlot> result = Utils.setAvviableIfInRange(slots,
                new Date(T0 + HALF_HOUR), new Date(T0 + 3 * HALF_HOUR));

        // assertSame shows the list is changed in place and returned, not replaced.
        assertSame(slots, result);
        assertEquals("-+++-+", availability(result));
    }

    @Test
    public void setUnavviableIfBeforeClosesOnlyTheSlotsStrictlyBefore() {
        ArrayList<TimeSlot> slots = slots(true, true, true, false, true);

        // Cutoff at slot 2: slots 0 and 1 close, slot 2 exactly at the cutoff stays open, slot 3
        // was already closed and slot 4 lies after it: "--+-+".
        ArrayList<TimeSlot> result = Utils.setUnavviableIfBefore(slots, new Date(T0 + 2 * HALF_HOUR));

        assertSame(slots, result);
        assertEquals("--+-+", availability(result));
    }

    @Test
    public void pastReservationsAreShownNewestFirstAndATapOpensTheOneShown() {
        // The parser keeps document order, ids 1, 2, 3, so this list is oldest first.
        ArrayList<EntityReservation> oldestFirst = parse(reservation(1, "prima", "€ 1,00")
                + reservation(2, "seconda", "€ 2,00") + reservation(3, "terza", "€ 3,00"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // The last argument 1 marks past reservations, which the adapter shows reversed, so
        // position 0 binds id 3.
        ReservationsAdapter past = new ReservationsAdapter(oldestFirst, AppController.getPicasso(), activity, 1);
        String shown = "";
        for (int position = 0; position < 3; position++) {
            // Each position gets a fresh holder of view type 0, bound without a layout pass, so
            // its texts can be read and its row clicked directly.
            ReservationsAdapter.ReservationViewHolder row = past.createViewHolder(list, 0);
            past.bindViewHolder(row, position);
            shown += ((TextView) row.itemView.findViewById(R.id.tvReservationName)).getText() + " ";
            // Only the first row is tapped, so the single started intent belongs to position 0.
            if (position == 0)
                row.itemView.performClick();
        }

        assertEquals("terza seconda prima ", shown);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        // Tapping position 0 must open id 3, not 1: the click follows the same reversal as the
        // display, and reservationType carries the adapter's 1.
        assertEquals(3, opened.getIntExtra("reservationId", 0));
        assertEquals(1, opened.getIntExtra("reservationType", 0));
        // Type 0, for future reservations, keeps the parser's order, so position 0 shows "prima".
        ReservationsAdapter future = new ReservationsAdapter(oldestFirst, AppController.getPicasso(), activity, 0);
        ReservationsAdapter.ReservationViewHolder first = future.createViewHolder(list, 0);
        future.bindViewHolder(first, 0);
        assertEquals("prima", ((TextView) first.itemView.findViewById(R.id.tvReservationName)).getText().toString());
    }

    @Test
    public void theParserReadsEveryFieldAndTheEuroSign() {
        // the second estimate comes with its euro sign already mis-decoded once on the way
        ArrayList<EntityReservation> parsed = parse(reservation(7, "Gita in città", "€ 12,50")
                + reservation(8, "", "\u00e2\u0082\u00ac 8,00"));

        // Both reservations must come through, the second one with an empty memo.
        assertEquals(2, parsed.size());
        EntityReservation r = parsed.get(0);
        assertEquals(Integer.valueOf(7), r.reservationId);
        // Second stamps are multiplied by 1000: 1500005400 s becomes 1500005400000 ms, 90 minutes
        // after the start.
        assertEquals(new Date(1500000000000L), r.startTime);
        assertEquals(new Date(1500005400000L), r.endTime);
        assertEquals("confermata", r.status);
        assertEquals("Gita in città", r.memo);
        // Both estimates must come out with the same euro sign, the one encoded once and the one
        // already mis-decoded before the extra ISO-8859-1 pass.
        assertEquals("€ 12,50", r.estimate);
        assertEquals("€ 8,00", parsed.get(1).estimate);
        EntityStack stack = r.entityStack;
        assertEquals(102, stack.stackID);
        assertEquals("Fiat 500 EF456GH", stack.desc);
        assertEquals("Stazione Centrale", stack.lotDescription);
        // A delta of 0 demands the exact doubles written in the XML.
        assertEquals(45.4847, stack.latitude, 0);
        assertEquals(9.2026, stack.longitude, 0);
        assertEquals("Utilitaria", stack.vehicleType.desc);
        // The thumbDest text must come back unchanged from the thumbnail's toString.
        assertEquals("http://127.0.0.1:1/u.png", stack.vehicleType.thumbnail.toString());
        assertEquals("EF456GH", stack.vehicle.plate);
        assertEquals("Utilitaria Fiat 500 rosso", stack.vehicle.remark);
        assertTrue(stack.vehicle.airConditioning);
        assertEquals(1, stack.vehicle.features.size());
        assertEquals("Autoradio", stack.vehicle.features.get(0).desc);
    }
}
