/*
 * Builds and edits lists of half-hour TimeSlot entries and rounds Dates to slot boundaries. It
 * also makes OkHttp clients, a Unix-seconds clock and a Gson that HTML-unescapes strings.
 * getTimeSlotArrayForDay creates a day's slots with availability set against a cutoff.
 * setAvviableIfInRange, setUnavviableIfBefore and add30m then change those same TimeSlot objects
 * in place and return the list they were given.
 */
package net.fennoren.app;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;

import org.apache.commons.lang3.StringEscapeUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import net.fennoren.app.metavera.Responses.TimeSlot;

public class Utils {

    /**
     * Unshifted slots, starting at 00:00.
     */
    public static ArrayList<TimeSlot> getTimeSlotArrayForDay(Date date, Date dateAfter) {
        return getTimeSlotArrayForDay(date, dateAfter, false);
    }

    /**
     * Only ever sets the flag, for slots in from..to with both ends included. Example: from 10:00
     * to 11:00 turns on 10:00, 10:30 and 11:00 but not 11:30.
     */
    public static ArrayList<TimeSlot> setAvviableIfInRange(ArrayList<TimeSlot> t, Date from, Date to) {
        for (int i = 0; i < t.size(); i++) {
            if (t.get(i).available) {
                continue;
            }

            // before and after are strict, so the two equals checks are what make both ends
            // inclusive.
            if ( (t.get(i).time.after(from) && t.get(i).time.before(to)) || (t.get(i).time.equals(from)) || (t.get(i).time.equals(to))) {
                t.get(i).available = true;
            }
        }
        return t;
    }

    /**
     * Only clears the flag: slots strictly earlier than before become unavailable, and one exactly
     * at before keeps its state.
     */
    public static ArrayList<TimeSlot> setUnavviableIfBefore(ArrayList<TimeSlot> t, Date before) {
        for (int i = 0; i < t.size(); i++) {
            if (!t.get(i).available) {
                continue;
            }

            if (t.get(i).time.before(before)) {
                t.get(i).available = false;
            }
        }
        return t;
    }

    /**
     * Midnight of the input's day: with hour and minute already zeroed, getFirstTimeSlot only
     * drops seconds and milliseconds. Example: 14:47:12 gives 00:00:00.000 of the same day.
     */
    public static Date getFirstTimeSlotOfDay(Date input) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(input);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        return getFirstTimeSlot(cal.getTime());
    }

    /**
     * Rounds up to the next :00 or :30 after dropping seconds. Examples: 10:12 gives 10:30, 10:45
     * gives 11:00, 10:30:59 stays 10:30 because the seconds go first, and 23:45 gives 00:00 of the
     * next day since add carries into the date.
     */
    public static Date getFirstTimeSlot(Date input) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(input);
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);

        int minutes = cal.get(Calendar.MINUTE);
        if (minutes == 30 || minutes == 0) {
            //do nothing
        }
        else {
            if (minutes > 30) {
                cal.add(Calendar.HOUR_OF_DAY, 1);
                cal.set(Calendar.MINUTE, 0);
            }
            else if (minutes < 30) {
                cal.set(Calendar.MINUTE, 30);
            }
        }

        Date output = cal.getTime();
        return output;
    }

    /**
     * Midnight starting the next day, whatever the input's time of day; it is the same instant as
     * the last slot built with add30m.
     */
    public static Date getLastTimeSlot(Date input) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(input);
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.add(Calendar.DATE, 1 );

        return cal.getTime();
    }

    /**
     * Shifts each slot 30 minutes later in place; availability is not recomputed, and two calls
     * shift by an hour.
     */
    public static ArrayList<TimeSlot> add30m(ArrayList<TimeSlot> array) {
        Calendar cal = Calendar.getInstance();
        for (int i=0; i<array.size(); i++) {
            cal.setTime(array.get(i).time);
            cal.add(Calendar.MINUTE, 30);
            array.get(i).time = cal.getTime();
        }
        return array;
    }

    /**
     * Builds 48 half-hour slots on the day of `date`, from 00:00 to 23:30, whatever its time of
     * day. With add30m they run from 00:30 to 24:00, and the last one is midnight of the next day.
     * A slot is available only if it is strictly after dateAfter. add30m is unboxed, so it must not
     * be null.
     */
    public static ArrayList<TimeSlot> getTimeSlotArrayForDay(Date date, Date dateAfter, Boolean add30m) {
        ArrayList<TimeSlot> vals = new ArrayList<>();
        Calendar cal = Calendar.getInstance();
        Calendar calNow = Calendar.getInstance();
        calNow.setTime(dateAfter);
        cal.setTime(date);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        int hh = 0;
        int mm = 0;

        while (!(mm == 0 && hh == 24)) {
            TimeSlot tmpTS = new TimeSlot();
            cal.set(Calendar.HOUR_OF_DAY, hh);
            cal.set(Calendar.MINUTE, mm);
            // Added after the hour and minute are set, so the shift never accumulates across
            // passes; from 23:30 it rolls over to the next day's midnight.
            if (add30m) {
                cal.add(Calendar.MINUTE, 30);
            }
            tmpTS.time = cal.getTime();
            tmpTS.available = cal.after(calNow);
            vals.add(tmpTS);

            if (mm==0) {
                mm=30;
                continue;
            }

            mm=0;
            hh+=1;
        }

        return vals;
    }

    /**
     * A default client; any exception during construction is rethrown unchecked.
     */
    public static OkHttpClient getUnsafeOkHttpClient() {
        try {
            OkHttpClient okHttpClient = new OkHttpClient();
            return okHttpClient;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static OkHttpClient getUnsafeOkHttpClientWithCache(Context ctx) {
        try {
            // getExternalCacheDir returns null when external storage is unavailable, so the
            // internal cache dir is the fallback.
            File cacheDir = ctx.getExternalCacheDir();
            if (null == cacheDir) {
                cacheDir =  ctx.getCacheDir();
            }

            // Cache limit of 10 MiB, 10,485,760 bytes.
            Cache responseCache = new Cache(cacheDir, 10 * 1024 * 1024);

            OkHttpClient okHttpClient = new OkHttpClient();
            okHttpClient.setCache(responseCache);

            return okHttpClient;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static int getUnixEpoch() {
        // Milliseconds divided down to whole seconds, then narrowed to int.
        return (int)(System.currentTimeMillis() / 1000L);
    }

    /**
     * Reads the back office's JSON, HTML-unescaping each string after parsing: the fields hold plain
     * characters instead of entities, and an encoded quote can't end a JSON string.
     */
    public static Gson htmlUnescapingGson() {
        // The adapter applies to every String value read through this Gson, including fields
        // nested inside objects.
        return new GsonBuilder().registerTypeAdapter(String.class, new JsonDeserializer<String>() {
            @Override
            public String deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
                return StringEscapeUtils.unescapeHtml4(json.getAsString());
            }
        }).create();
    }
}
