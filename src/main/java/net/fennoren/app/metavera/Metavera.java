package net.fennoren.app.metavera;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.fennoren.app.AppController;
import net.fennoren.app.ServicesPath;
import net.fennoren.app.metavera.Parsers.BoolParser;
import net.fennoren.app.metavera.Parsers.ConfigurationParser;
import net.fennoren.app.metavera.Parsers.DriversIntrestingThingsParser;
import net.fennoren.app.metavera.Parsers.EntityMessageParser;
import net.fennoren.app.metavera.Parsers.EntityReservationParser;
import net.fennoren.app.metavera.Parsers.EntityTripParser;
import net.fennoren.app.metavera.Parsers.EntityVehicleTypeParser;
import net.fennoren.app.metavera.Parsers.ErrorParser;
import net.fennoren.app.metavera.Parsers.Parser;
import net.fennoren.app.metavera.Parsers.ParserMode;
import net.fennoren.app.metavera.Parsers.RankedStacksParser;
import net.fennoren.app.metavera.Parsers.StringParser;
import net.fennoren.app.metavera.Parsers.TimeSlotParser;
import net.fennoren.app.metavera.Responses.Configuration;
import net.fennoren.app.metavera.Responses.DriversInterestingThings;
import net.fennoren.app.metavera.Responses.EntityMessage;
import net.fennoren.app.metavera.Responses.EntityReservation;
import net.fennoren.app.metavera.Responses.EntityTrip;
import net.fennoren.app.metavera.Responses.EntityVehicleType;
import net.fennoren.app.metavera.Responses.RankedStack;
import net.fennoren.app.metavera.Responses.StatusWithCode;
import net.fennoren.app.metavera.Responses.TimeSlot;

/**
 * Client of the Metavera web service. Each call asks <url>/<operation> with the credentials, the
 * ambient id and its own parameters in the query string (times in epoch seconds) and hands the XML
 * reply to its parser. The credentials are kept in the default SharedPreferences.
 */
public class Metavera {

    private static final String USER_KEY = "__preferences_user_key__";
    private static final String PASSWORD_KEY = "__preferences_password_key__";

    private static Metavera mInstance = null;

    private Context mContext;
    private String mUrl;

    /**
     * Every call replaces the instance, so each Application gets a client with its own context.
     */
    public static void initialize(Context ctx, String url) {
        mInstance = new Metavera(ctx, url);
    }

    public static Metavera getInstance() {
        return mInstance;
    }

    private Metavera(Context ctx, String url) {
        mContext = ctx;
        mUrl = url;
    }

    private SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    public void setUser(String user) {
        preferences().edit().putString(USER_KEY, user).apply();
    }

    public void setPassword(String password) {
        preferences().edit().putString(PASSWORD_KEY, password).apply();
    }

    public String getUser() {
        return preferences().getString(USER_KEY, null);
    }

    public void logOut() {
        preferences().edit().remove(USER_KEY).remove(PASSWORD_KEY).apply();
    }

    /**
     * The credentials as a query string, e.g. "?user=demo&password=demo", for the back office.
     */
    public String pathForExternalAuth() {
        return "?user=" + encode(getUser()) + "&password=" + encode(preferences().getString(PASSWORD_KEY, null));
    }

    // MARK: Calls

    public void getDriversIntrestingThings(Return<DriversInterestingThings> completion) {
        send(Request.Method.GET, "getDriversIntrestingThings", "", new DriversIntrestingThingsParser(completion), ParserMode.OBJECT, completion);
    }

    public void getConfiguration(Return<Configuration> completion) {
        send(Request.Method.GET, "getConfiguration", "", new ConfigurationParser(completion), ParserMode.OBJECT, completion);
    }

    /**
     * With no reservation in progress the service answers with a fault, which reaches onError.
     */
    public void currentReservation(Return<EntityReservation> completion) {
        send(Request.Method.GET, "currentReservation", "", new EntityReservationParser(completion), ParserMode.OBJECT, completion);
    }

    public void futureReservations(Return<ArrayList<EntityReservation>> completion) {
        send(Request.Method.GET, "futureReservations", "", new EntityReservationParser(completion), ParserMode.ARRAY, completion);
    }

    /**
     * Oldest first, like the future ones.
     */
    public void pastReservations(Return<ArrayList<EntityReservation>> completion) {
        send(Request.Method.GET, "pastReservations", "", new EntityReservationParser(completion), ParserMode.ARRAY, completion);
    }

    public void getDriverMessages(Return<ArrayList<EntityMessage>> completion) {
        send(Request.Method.GET, "getDriverMessages", "", new EntityMessageParser(completion), ParserMode.ARRAY, completion);
    }

    /**
     * Trips of the past reservations, keyed by their id, which is the reservation's id.
     */
    public void pastTripsD(Return<HashMap<Integer, EntityTrip>> completion) {
        send(Request.Method.GET, "pastTrips", "", new EntityTripParser(completion), ParserMode.DICTIONARY, completion);
    }

    public void allVehicleTypes(Return<ArrayList<EntityVehicleType>> completion) {
        send(Request.Method.GET, "allVehicleTypes", "", new EntityVehicleTypeParser(completion), ParserMode.ARRAY, completion);
    }

    /**
     * showAll true returns the stacks ranked "good", "maybe" and "bad"; false only the "good" ones.
     */
    public void resultsFromStackFilter(StackFilter filter, Boolean showAll, Return<ArrayList<RankedStack>> completion) {
        String query = params("showAll", showAll ? 1 : 0);
        for (Map.Entry<String, String> entry : filter.getStackFilterOptions().entrySet()) {
            query += params(entry.getKey(), entry.getValue());
        }
        send(Request.Method.GET, "resultsFromStackFilter", query, new RankedStacksParser(completion), ParserMode.ARRAY, completion);
    }

    /**
     * One slot per half hour from `from` up to `to`.
     */
    public void availabilityForStack(Integer stackId, Date from, Date to, Return<ArrayList<TimeSlot>> completion) {
        send(Request.Method.GET, "availabilityForStack", params("stackId", stackId, "startStamp", from, "endStamp", to),
                new TimeSlotParser(completion), ParserMode.ARRAY, completion);
    }

    public void tripEstimate(Integer stackId, Date startTime, Date endTime, Return<String> completion) {
        send(Request.Method.GET, "tripEstimate", params("stackId", stackId, "startStamp", startTime, "endStamp", endTime),
                new StringParser(completion), ParserMode.OBJECT, completion);
    }

    /**
     * The memo comes with its spaces as %20; they are turned back so it is encoded once.
     */
    public void makeReservation(Integer stackId, Date startTime, Date endTime, String memo, Return<Boolean> completion) {
        send(Request.Method.POST, "makeReservation", params("stackId", stackId, "startStamp", startTime, "endStamp", endTime, "memo", memo.replace("%20", " ")),
                new BoolParser(completion), ParserMode.OBJECT, completion);
    }

    public void cancelReservationWithId(Integer reservationId, Return<Boolean> completion) {
        send(Request.Method.POST, "cancelReservation", params("reservationId", reservationId), new BoolParser(completion), ParserMode.OBJECT, completion);
    }

    public void editReservationTimes(Integer reservationId, Date startTime, Date endTime, Return<Boolean> completion) {
        send(Request.Method.POST, "editReservationTimes", params("reservationId", reservationId, "startStamp", startTime, "endStamp", endTime),
                new BoolParser(completion), ParserMode.OBJECT, completion);
    }

    public void extendReservationWithId(Integer reservationId, Date endTime, Return<Boolean> completion) {
        send(Request.Method.POST, "extendReservation", params("reservationId", reservationId, "endStamp", endTime),
                new BoolParser(completion), ParserMode.OBJECT, completion);
    }

    /**
     * Ends the reservation now; the service keeps its trip.
     */
    public void endNowReturnForReservationWithId(Integer reservationId, Return<StatusWithCode> completion) {
        send(Request.Method.POST, "endNowReservation", params("reservationId", reservationId),
                new StatusWithCodeParser(completion), ParserMode.OBJECT, completion);
    }

    // MARK: Requests

    /**
     * Names and values in turn, each pair as "&name=value", URL-encoded. Dates become epoch
     * seconds.
     */
    private static String params(Object... namesAndValues) {
        String query = "";
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            Object value = namesAndValues[i + 1];
            if (value instanceof Date) {
                value = ((Date) value).getTime() / 1000;
            }
            query += "&" + encode(namesAndValues[i].toString()) + "=" + encode(String.valueOf(value));
        }
        return query;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Queues the call; the reply goes to the parser in the given mode, a network failure is
     * logged by ErrorParser and reaches onError.
     */
    private void send(int method, String operation, String query, final Parser parser, ParserMode mode, final Return completion) {
        parser.mode = mode;
        String url = mUrl + "/" + operation + pathForExternalAuth() + params("ambientId", ServicesPath.AMBIENT_ID) + query;
        StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parser.parseDocument(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                new ErrorParser(completion).parseError(volleyError);
                MetaveraError error = new MetaveraError();
                error.message = "Errore di rete: " + volleyError;
                completion.onError(error);
            }
        });
        // every reply is fresh state
        request.setShouldCache(false);
        AppController.addToRequestQueue(request);
    }
}
