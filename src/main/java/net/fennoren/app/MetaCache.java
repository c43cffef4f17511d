/*
 * Keeps an in-memory, process-wide cache in front of the Metavera client for reservations, past
 * trips, driver messages, configuration and trip estimates. Most getters answer from their field
 * when it is set. Otherwise they ask Metavera, store the result, and then pass it to the caller's
 * Return, while errors pass through without being cached. Making or cancelling a reservation
 * clears the affected field through flush, so the next read fetches it again. initialize must run
 * before getInstance, which returns null until then.
 */
package net.fennoren.app;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import net.fennoren.app.metavera.Metavera;
import net.fennoren.app.metavera.MetaveraError;
import net.fennoren.app.metavera.Responses.Configuration;
import net.fennoren.app.metavera.Responses.DriversInterestingThings;
import net.fennoren.app.metavera.Responses.EntityMessage;
import net.fennoren.app.metavera.Responses.EntityReservation;
import net.fennoren.app.metavera.Responses.EntityTrip;
import net.fennoren.app.metavera.Responses.StatusWithCode;
import net.fennoren.app.metavera.Return;

public class MetaCache {

    private static MetaCache mInstance = null;

    private Context mContext;

    private ArrayList<EntityReservation> futureReservations;
    private ArrayList<EntityReservation> pastReservations;
    public EntityReservation currentReservation;
    private HashMap<Integer, EntityTrip> pastTrips;

    private Boolean persistCurrentReservation = true;
    /**
     * Time of the last failed current-reservation fetch, in the units of Utils.getUnixEpoch. A
     * value of -1 means no failure is recorded, and that value lets the next fetch go ahead.
     */
    int lastCurrentReservationFetch = -1;
    ArrayList<EntityMessage> driverMessages;
    private Configuration configuration;
    /**
     * Estimate strings keyed by tripEstimateKeyFactory. Entries are never removed here.
     */
    HashMap<String, String> mTripEstimates = new HashMap<>();

    public static void initialize(Context ctx) {
        if (mInstance == null) {
            // Keeps the application context rather than the caller's. Later calls keep the first
            // instance.
            mInstance = new MetaCache(ctx.getApplicationContext());
        }
    }

    public static MetaCache getInstance() {
        return mInstance;
    }

    public MetaCache(Context context) {
        mContext = context;
    }

    private void printCacheStatus(Boolean hit, String element) {

        if (hit)
            Log.d("MetaCache", element + " HIT");
        else
            Log.d("MetaCache", element + " MISS");
    }

    /**
     * A tag that matches no case leaves every field unchanged.
     */
    public void flush(String tag) {

        switch (tag) {
            case "futureReservations":
                futureReservations = null;
                break;
            case "pastReservations":
                // The past trips go with them: an ended reservation adds its trip.
                pastReservations = null;
                pastTrips = null;
                break;
            case "currentReservation":
                lastCurrentReservationFetch = -1;
                currentReservation = null;
                break;
        }

    }

    public void currentReservation(final Return<EntityReservation> completion) {

        // endTime is in milliseconds, so it is divided by 1000 to compare it with
        // Utils.getUnixEpoch. A reservation that has ended is dropped so that a fresh one is
        // fetched.
        if (currentReservation != null && currentReservation.endTime.getTime() / 1000 < Utils.getUnixEpoch()) {
            currentReservation = null;
        }

        if (currentReservation != null) { //Ho la prenotazione don't bother any more
            completion.onReturn(currentReservation);
        } else {

            // After a failed fetch, calls within 3600 seconds get an error without touching the
            // network. For example, a failure at 1000 blocks calls until 4600, and a call at 4601
            // fetches again. With the stamp at -1, the sum is 3599, which is below the current
            // epoch, so the fetch goes ahead.
            if (persistCurrentReservation && (lastCurrentReservationFetch + 1 * 60 * 60) >  Utils.getUnixEpoch()) {
                MetaveraError err = new MetaveraError();
                err.message = "Last current reservation fetch was less then the tollerance time";
                completion.onError(err);
            } else {
                Metavera.getInstance().currentReservation(new Return<EntityReservation>() {
                    @Override
                    public void onReturn(EntityReservation object) {
                        currentReservation = object;
                        completion.onReturn(object);
                    }

                    @Override
                    public void onError(MetaveraError error) {
                        // Only failures stamp the time, and a success leaves the stamp as it was.
                        lastCurrentReservationFetch = Utils.getUnixEpoch();
                        completion.onError(error);
                    }
                });
            }
        }


    }

    /**
     * force must not be null, because it is unboxed. true clears the list before delegating, so
     * the call always goes to the network.
     */
    public void futureReservations(final Return<ArrayList<EntityReservation>> completion, Boolean force) {
        if (force)
            futureReservations = null;
        futureReservations(completion);
    }
    public void futureReservations(final Return<ArrayList<EntityReservation>> completion) {

        if (futureReservations != null) { //Ho già fetchato i down float

            completion.onReturn(futureReservations);
            printCacheStatus(true, "futureReservations");

        } else { //Non ho fetchato i down float o li ho flushati per scriverci sopra

            Metavera.getInstance().futureReservations(new Return<ArrayList<EntityReservation>>() {
                @Override
                public void onReturn(ArrayList<EntityReservation> object) {
                    futureReservations = object; //Memorizzo

                    completion.onReturn(futureReservations); //Ritorno senza disturbare ulteriormente la rete
                }

                @Override
                public void onError(MetaveraError error) {
                    completion.onError(error);
                }
            });
            // Logged as soon as the request is sent, before the answer arrives, while a hit is
            // logged after the caller has been answered.
            printCacheStatus(false, "futureReservations");

        }

    }

    /**
     * Same forced refresh as futureReservations. It clears only the list, leaving pastTrips in
     * place.
     */
    public void pastReservations(final Return<ArrayList<EntityReservation>> completion, Boolean force) {
        if (force)
            pastReservations = null;
        pastReservations(completion);
    }

    public void pastReservations(final Return<ArrayList<EntityReservation>> completion) {

        if (pastReservations != null) {

            completion.onReturn(pastReservations);
            printCacheStatus(true, "pastReservations");

        } else {

            Metavera.getInstance().pastReservations(new Return<ArrayList<EntityReservation>>() {
                @Override
                public void onReturn(ArrayList<EntityReservation> object) {
                    pastReservations = object;
                    completion.onReturn(pastReservations);
                }

                @Override
                public void onError(MetaveraError error) {
                    completion.onError(error);
                }
            });

            printCacheStatus(false, "pastReservations");

        }

    }

    /**
     * No flush tag covers driverMessages. Only getDriversIntrestingThings replaces them once they
     * are cached.
     */
    public void getDriverMessages(final Return<ArrayList<EntityMessage>> completion) {
        if (driverMessages != null) {
            completion.onReturn(driverMessages);
        } else {
            Metavera.getInstance().getDriverMessages(new Return<ArrayList<EntityMessage>>() {
                @Override
                public void onReturn(ArrayList<EntityMessage> object) {
                    driverMessages = object;
                    completion.onReturn(driverMessages);
                }

                @Override
                public void onError(MetaveraError error) {
                    completion.onError(error);
                }
            });
        }

    }

    /**
     * Always asks the network. One response refills messages, configuration, future reservations
     * and the current reservation together, but leaves past reservations and trips alone.
     */
    public void getDriversIntrestingThings(final Return<DriversInterestingThings> completion) {

        Metavera.getInstance().getDriversIntrestingThings(new Return<DriversInterestingThings>() {

            @Override
            public void onReturn(DriversInterestingThings object) {

                driverMessages = object.driverMessages;
                configuration = object.configuration;
                // Assumes the response carries currentAndFutureReservations, which is dereferenced
                // twice.
                futureReservations = object.currentAndFutureReservations.futureReservations;
                currentReservation = object.currentAndFutureReservations.currentReservation;
                completion.onReturn(object);
            }

            @Override
            public void onError(MetaveraError error) {
                completion.onError(error);
            }
        });
    }

    public void makeReservation(Integer stackId, Date startTime, Date endTime, String memo, final Return<Boolean> completion) {


        Metavera.getInstance().makeReservation(stackId, startTime, endTime, memo, new Return<Boolean>() {
            @Override
            public void onReturn(Boolean object) {
                // Only the future list is cleared. The current and past reservations keep their
                // cached values.
                flush("futureReservations");
                completion.onReturn(object);
            }

            @Override
            public void onError(MetaveraError error) {
                completion.onError(error);
            }
        });
    }

    public void cancelReservationWithId(Integer reservationId, final Return<Boolean> completion) {
        Metavera.getInstance().cancelReservationWithId(reservationId, new Return<Boolean>() {
            @Override
            public void onReturn(Boolean object) {
                flush("futureReservations");
                completion.onReturn(object);
            }

            @Override
            public void onError(MetaveraError error) {
                completion.onError(error);
            }
        });
    }

    /**
     * The lock covers only the lookup and sending the request. The answer arrives later outside
     * it, so two calls for the same key made before the first answer both reach the network.
     */
    public synchronized void tripEstimate(final Integer stackId, final Date startTime, final Date endTime, final Return<String> completion) {
        //Check if I've already been asked for this
        if (mTripEstimates.containsKey(tripEstimateKeyFactory(stackId, startTime, endTime))) {
            completion.onReturn(mTripEstimates.get(tripEstimateKeyFactory(stackId, startTime, endTime)));
        } else {
            Metavera.getInstance().tripEstimate(stackId, startTime, endTime, new Return<String>() {
                @Override
                public void onReturn(String object) {

                    //Save this for next retries
                    mTripEstimates.put(tripEstimateKeyFactory(stackId, startTime, endTime), object);
                    completion.onReturn(object);
                }

                @Override
                public void onError(MetaveraError error) {
                    completion.onError(error);
                }
            });
        }
    }

    private String tripEstimateKeyFactory(Integer stackId, Date startTime, Date endTime) {

        // Concatenates the three values with no separator. For example, stack 12 with times 1000
        // and 2000 gives "1210002000".
        return Integer.toString(stackId) + Long.toString(startTime.getTime()) + Long.toString(endTime.getTime());
    }

    public void getConfiguration(final Return<Configuration> completion) {
        if (configuration != null) {
            completion.onReturn(configuration);
        } else {

            // The answer is passed on but not stored. Only getDriversIntrestingThings fills the
            // configuration field.
            Metavera.getInstance().getConfiguration(new Return<Configuration>() {
                @Override
                public void onReturn(Configuration object) {
                    completion.onReturn(object);
                }

                @Override
                public void onError(MetaveraError error) {
                    completion.onError(error);
                }
            });
        }
    }

    /**
     * Cleared by flush("pastReservations").
     */
    public void pastTripsD(final Return<HashMap<Integer, EntityTrip>> completion) {
        if (pastTrips != null) {
            completion.onReturn(pastTrips);
        } else {
            Metavera.getInstance().pastTripsD(new Return<HashMap<Integer, EntityTrip>>() {
                @Override
                public void onReturn(HashMap<Integer, EntityTrip> object) {
                    pastTrips = object;
                    completion.onReturn(object);
                }

                @Override
                public void onError(MetaveraError error) {
                    completion.onError(error);
                }
            });
        }

    }

    public void endNowReturnForReservationWithId(Integer reservationId, final Return<StatusWithCode> completion) {
        // The cache is cleared before the request and the backoff is lifted, so the next
        // currentReservation call fetches even if this call fails. The caller's completion is
        // handed to Metavera directly, so its status is not cached.
        currentReservation = null; //lets force a refetch
        lastCurrentReservationFetch = -1;
        Metavera.getInstance().endNowReturnForReservationWithId(reservationId, completion);
    }

    /**
     * Reservation caches and the failure stamp are dropped before Metavera logs out.
     */
    public void logOut() {

        // pastTrips, driverMessages, configuration and mTripEstimates are left as they are.
        futureReservations = null;
        currentReservation = null;
        pastReservations = null;
        lastCurrentReservationFetch = -1;
        Metavera.getInstance().logOut();
    }

}
