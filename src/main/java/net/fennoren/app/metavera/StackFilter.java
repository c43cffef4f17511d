/*
 * Collects stack search criteria as string key-value pairs, plus optional vehicle type ids, and
 * renders them as aStackFilter request parameters. The constructor drops the seconds from the
 * start and end times. Each time is stored as whole seconds since the epoch. Booleans are stored
 * as true or false, and coordinates and the market id as decimal text. The getters parse the
 * stored strings back. getStackFilterString builds a query suffix, and getStackFilterOptions
 * builds a parameter map that also holds the vehicle type ids.
 */
package net.fennoren.app.metavera;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class StackFilter {

    public HashMap<String, String> stackFilter = new HashMap<>();
    public Integer[] vehicleTypeIds;

    /**
     * Both dates must be non-null, because Calendar.setTime reads them before the setters' null
     * checks are reached.
     */
    public StackFilter(Date startTime, Date endTime) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(startTime);
        cal.set(Calendar.SECOND, 0);
        setStartDate(cal.getTime());
        cal.setTime(endTime);
        cal.set(Calendar.SECOND, 0);
        setEndTime(cal.getTime());
    }

    public void setVehicleTypeIds(Integer[] vehicleTypes) {
        vehicleTypeIds = vehicleTypes;
    }

    public void setTimeIsFlexable(Boolean flexable) {
        stackFilter.put("timeIsFlexable", flexable? "true":"false");
    }

    /**
     * Throws when setTimeIsFlexable was never called, because get then returns null.
     */
    public Boolean timeIsFlexable() {
        return stackFilter.get("timeIsFlexable").equals("true");
    }

    public void setShowNonMatches(Boolean showNonMatches) {
        stackFilter.put("showNonMatches", showNonMatches? "true":"false");
    }

    /**
     * Throws when setShowNonMatches was never called, because get then returns null.
     */
    public Boolean showNonMatches() {
        return stackFilter.get("showNonMatches").equals("true");
    }

    public void setCoordinates(double latitude, double longitude) {
        stackFilter.put("latitude", String.valueOf(latitude));
        stackFilter.put("longitude", String.valueOf(longitude));
    }

    /**
     * Throws when setCoordinates was never called, because parseDouble receives null.
     */
    public double getLatitude() {
        return Double.parseDouble(stackFilter.get("latitude"));
    }

    public double getLongitude() {
        return Double.parseDouble(stackFilter.get("longitude"));
    }

    public void setStartDate(Date startTime) {
        if (startTime != null) {
            // Milliseconds divided by 1000 and cast to int, so 1500000000123 ms is stored as
            // 1500000000. startTime therefore reads back whole seconds.
            Integer secondsFromEpoch = (int) (startTime.getTime()/1000);
            String strStartTime = secondsFromEpoch.toString();
            stackFilter.put("startTime", strStartTime);
        }
    }

    public Date startTime() {
        String strStartTime = stackFilter.get("startTime");
        // Null when no start time was stored.
        if (strStartTime != null)
            return new Date(Long.parseLong(strStartTime) * 1000);
        else
            return null;
    }

    public void setEndTime(Date endTime) {
        if (endTime != null) {
            Integer secondsFromEpoch = (int) (endTime.getTime()/1000);
            String strEndTime = secondsFromEpoch.toString();
            stackFilter.put("endTime", strEndTime);
        }
    }

    public Date endTime() {
        String strEndTime = stackFilter.get("endTime");
        if (strEndTime != null)
            return new Date(Long.parseLong(strEndTime) * 1000);
        else
            return null;
    }

    public void setMarketId(Integer marketId) {
        stackFilter.put("marketId", marketId.toString());
    }

    /**
     * Throws NumberFormatException when setMarketId was never called.
     */
    public Integer marketId() {
        return Integer.parseInt(stackFilter.get("marketId"));
    }

    public String getStackFilterString() {
        String filterStr = "";
        for(Map.Entry<String, String> entry : stackFilter.entrySet()) {
            String param = entry.getKey();
            String value = entry.getValue();
            // Each pair appends &aStackFilter[key]=value, so a market id of 7 adds
            // &aStackFilter[marketId]=7. The order follows HashMap iteration, an empty map gives
            // an empty string, and the vehicle type ids are left out.
            filterStr += "&aStackFilter[" + param + "]=" + value;
        }
        return filterStr;
    }

    public HashMap<String, String> getStackFilterOptions() {
        HashMap<String, String> params = new HashMap<>();
        if (vehicleTypeIds != null) {
            for (int i = 0; i < vehicleTypeIds.length; i++) {
                // Each id gets its own indexed key. Ids {3, 5} give
                // aStackFilter[vehicleTypeIds][0]=3 and aStackFilter[vehicleTypeIds][1]=5.
                String param = "aStackFilter[vehicleTypeIds][" + i + "]";
                String value = Integer.toString(vehicleTypeIds[i]);
                params.put(param, value);
            }
        }
        for(Map.Entry<String, String> entry : stackFilter.entrySet()) {
            String param = "aStackFilter[" + entry.getKey() + "]";
            String value = entry.getValue();
            params.put(param, value);
        }
        return params;
    }
}
