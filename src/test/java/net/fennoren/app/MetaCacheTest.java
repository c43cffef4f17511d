/*
 * Tests MetaCache against a stub server. Each test signs in through signInAs, which takes the
 * shared cache singleton and sets the user on Metavera. Each call then goes through an Answer
 * object. A call served from memory completes at once, so done is already true when the call
 * returns. A call that goes to the server leaves done false until arrived has waited for it. Tests
 * change the stub's reservations behind the cache's back, so an unchanged answer shows that it
 * came from the cache.
 */
package net.fennoren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import net.fennoren.app.metavera.Metavera;
import net.fennoren.app.metavera.MetaveraError;
import net.fennoren.app.metavera.Responses.EntityReservation;
import net.fennoren.app.metavera.Responses.EntityTrip;
import net.fennoren.app.metavera.Return;
import net.fennoren.stubs.MetaveraReplacement.Reservation;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.Callable;

/**
 * MetaCache: hits, flushes, the dropped expired reservation and the hour of tolerance after a
 * failed current-reservation fetch.
 */
public class MetaCacheTest extends ServerTestBase {

    private MetaCache cache;

    /**
     * Records what a call answers; done says whether it has answered yet.
     */
    private static class Answer<T> extends Return<T> {
        T value;
        MetaveraError error;
        /**
         * Both onReturn and onError set this flag, so arrived stops waiting whether the call
         * succeeds or fails.
         */
        boolean done;

        @Override
        public void onReturn(T object) {
            value = object;
            done = true;
        }

        @Override
        public void onError(MetaveraError e) {
            error = e;
            done = true;
        }

        /**
         * Waits for the network's answer.
         */
        Answer<T> arrived() throws Exception {
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return done;
                }
            });
            return this;
        }
    }

    /**
     * The password is set to the user name itself. The cache is taken as the singleton before the
     * credentials change.
     */
    private void signInAs(String user) {
        cache = MetaCache.getInstance();
        Metavera.getInstance().setUser(user);
        Metavera.getInstance().setPassword(user);
    }

    private Answer<EntityReservation> current() {
        Answer<EntityReservation> answer = new Answer<>();
        cache.currentReservation(answer);
        return answer;
    }

    @Test
    public void listsAreServedFromTheCacheUntilFlushed() throws Exception {
        signInAs("demo");
        Answer<ArrayList<EntityReservation>> future = new Answer<>();
        cache.futureReservations(future);
        assertFalse(future.done);
        assertEquals(1, future.arrived().value.size());
        Answer<HashMap<Integer, EntityTrip>> trips = new Answer<>();
        cache.pastTripsD(trips);
        assertEquals(3, trips.arrived().value.size());

        // Adds a later reservation and moves the fourth of demo's reservations into the past with
        // an odometer span of 42330 - 42310 = 20. Neither change may show until the cache is
        // flushed.
        server.metavera.addReservation("demo", 201, 4000000000L, 4000003600L, "");
        Reservation ended = server.metavera.findReservations("demo").get(3);
        ended.end = Utils.getUnixEpoch() - 1;
        ended.startOdo = 42310;
        ended.endOdo = 42330;

        Answer<ArrayList<EntityReservation>> hit = new Answer<>();
        cache.futureReservations(hit);
        // Done right after the call, and the very same list object, means the answer came from
        // memory and not from the changed server.
        assertTrue(hit.done);
        assertSame(future.value, hit.value);
        Answer<HashMap<Integer, EntityTrip>> tripsHit = new Answer<>();
        cache.pastTripsD(tripsHit);
        assertSame(trips.value, tripsHit.value);

        // Each list has its own key, so both keys must be flushed. The fresh fetch then sees 1 + 1
        // = 2 future reservations and the span of 20 on reservation 5001.
        cache.flush("futureReservations");
        cache.flush("pastReservations");
        Answer<ArrayList<EntityReservation>> fresh = new Answer<>();
        cache.futureReservations(fresh);
        assertEquals(2, fresh.arrived().value.size());
        Answer<HashMap<Integer, EntityTrip>> freshTrips = new Answer<>();
        cache.pastTripsD(freshTrips);
        assertEquals(20, freshTrips.arrived().value.get(5001).endOdo.intValue() - freshTrips.value.get(5001).startOdo.intValue());
    }

    @Test
    public void aFailedCurrentFetchIsToleratedForAnHour() throws Exception {
        signInAs("nuovo");
        // User nuovo has no reservation, so the fetch fails and the cache records
        // lastCurrentReservationFetch.
        assertEquals("Nessuna prenotazione in corso", current().arrived().error.message);
        int now = Utils.getUnixEpoch();
        int id = server.metavera.addReservation("nuovo", 201, now - 600, now + 3600, "");

        // answered at once, without asking the service
        Answer<EntityReservation> tolerated = current();
        assertTrue(tolerated.done);
        assertNull(tolerated.value);
        // At 3598 seconds the last fetch is still within the hour, so the answer is still null
        // even though the server now has a reservation.
        cache.lastCurrentReservationFetch = Utils.getUnixEpoch() - 3598;
        assertNull(current().value);

        // At 3600 seconds the tolerance is over, so the cache asks the service again and finds the
        // new reservation.
        cache.lastCurrentReservationFetch = Utils.getUnixEpoch() - 3600;
        EntityReservation found = current().arrived().value;
        assertEquals(id, found.reservationId.intValue());
        assertSame(found, current().value);

        // Ending the reservation on the server leaves the cached object untouched until it is
        // flushed. The flushed fetch then fails and records a time again, which the second flush
        // resets to -1.
        server.metavera.findReservations("nuovo").get(0).end = now - 1;
        assertSame(found, current().value);
        cache.flush("currentReservation");
        assertNull(current().arrived().value);
        cache.flush("currentReservation");
        assertEquals(-1, cache.lastCurrentReservationFetch);
    }

    @Test
    public void anExpiredCurrentReservationIsFetchedAgain() throws Exception {
        signInAs("demo");
        EntityReservation cached = current().arrived().value;
        assertEquals(5001, cached.reservationId.intValue());

        // An end time moved into the past locally makes the cache treat its entry as stale and go
        // back to the server for a new object.
        cached.endTime = new Date(System.currentTimeMillis() - 1000);
        Answer<EntityReservation> again = current();

        assertFalse(again.done);
        assertNotSame(cached, again.arrived().value);
        assertTrue(again.value.endTime.after(new Date()));
    }
}
