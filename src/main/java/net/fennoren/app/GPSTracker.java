package net.fennoren.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

/**
 * Reads the position from the LocationManager: on creation it takes the last known location of the
 * enabled providers (network first, then GPS) and listens for updates until stopUsingGPS.
 * Latitude and longitude are 0 while no fix is known.
 */
public class GPSTracker implements LocationListener {

    // Updates at most every minute or every 10 metres.
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60;
    private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;

    private final Context mContext;
    private LocationManager locationManager;
    private Location location;
    private boolean canGetLocation;

    public GPSTracker(Context context) {
        mContext = context;
        getLocation();
    }

    private void getLocation() {
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // With neither provider on there is nothing to read; showSettingsAlert offers to turn one on.
        canGetLocation = isGPSEnabled || isNetworkEnabled;
        if (!canGetLocation)
            return;

        if (isNetworkEnabled) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                    MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }

        // The GPS fix is used when the network gave none.
        if (isGPSEnabled && location == null) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
    }

    /**
     * True when the GPS or network provider is enabled, even before a fix is known.
     */
    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        if (location != null)
            return location.getLatitude();
        return 0;
    }

    public double getLongitude() {
        if (location != null)
            return location.getLongitude();
        return 0;
    }

    /**
     * Stops the location updates; the last fix stays readable.
     */
    public void stopUsingGPS() {
        if (locationManager != null)
            locationManager.removeUpdates(GPSTracker.this);
    }

    /**
     * Asks whether to open the location settings.
     */
    public void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setTitle("Impostazioni GPS");
        alertDialog.setMessage("La localizzazione non è attiva. Vuoi aprire le impostazioni?");

        alertDialog.setPositiveButton("Impostazioni", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                mContext.startActivity(intent);
            }
        });

        alertDialog.setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        alertDialog.show();
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
