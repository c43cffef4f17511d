/*
 * Lets the user fill in a start and an end address and hand them to an external maps view for
 * directions. The locate button reads the current position from GPSTracker, turns it into up to
 * three address lines with the platform Geocoder and offers them in a dialog. The chosen line
 * fills the start field. The start text view stops location updates and launches an ACTION_VIEW
 * intent with both addresses encoded into the query. mGps is created in onCreateView and shared by
 * the click handlers and onStop.
 */
package net.fennoren.app.fennoren_fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fennoren.app.GPSTracker;
import net.fennoren.app.FennorenActivity;
import net.fennoren.app.R;

public class NavigatorFragment extends Fragment {

    @Bind(R.id.ivLocateMe)  ImageView ivLocateMe;
    @Bind(R.id.etStartLocation)  TextInputLayout etStartLocation;
    @Bind(R.id.etEndLocation)  TextInputLayout etEndLocation;
    @Bind(R.id.tvNavigatorStart)  TextView tvNavigatorStart;

    /**
     * Set in onCreateView; onStop also uses it, so onStop relies on the view having been created
     * first.
     */
    GPSTracker mGps;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_fennoren_navigator, container, false);
        ButterKnife.bind(this, view);

        mGps = new GPSTracker(getActivity());

        ivLocateMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A null position from getLocation passes through convertLocationToString as a
                    // null list, which showDialog answers with a toast instead of a dialog.
                    showDialog(convertLocationToString(getLocation()));
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed lookup found nothing, and its toast says so.
                    showDialog(new ArrayList<String>());
                }
            }
        });

        tvNavigatorStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Location updates stop before the app leaves for the maps view.
                mGps.stopUsingGPS();

                // Uri.encode escapes each typed address so that spaces or ampersands cannot split
                // the query; for example, a b&c becomes a%20b%26c.
                Intent startNavigatorIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps?saddr="+Uri.encode(etStartLocation.getEditText().getText().toString())
                                +"&daddr="+Uri.encode(etEndLocation.getEditText().getText().toString())));
                startActivity(startNavigatorIntent);
            }
        });


        return view;
    }

    public LatLng getLocation() {

        // Stays null when no location is available, in which case the tracker shows its settings
        // alert.
        LatLng position = null;

        // check if GPS enabled
        if (mGps.canGetLocation()) {

            double latitude = mGps.getLatitude();
            double longitude = mGps.getLongitude();
            position = new LatLng(latitude, longitude);


        } else {
            // can't get location
            // GPS or Network is not enabled
            // Ask user to enable GPS/network in settings
            mGps.showSettingsAlert();
        }
        return position;
    }

    public ArrayList<String> convertLocationToString(LatLng position) throws IOException {

        ArrayList<String> addressesArray = null;

        // A null position skips the geocoder and the method returns null, which showDialog handles
        // differently from an empty list.
        if (position == null) {

        } else {

            Geocoder gcd = new Geocoder(getActivity(), Locale.getDefault());
            // Asks for at most three results, so the dialog lists up to three choices; the lookup
            // can throw IOException, which the caller catches.
            List<Address> addresses = gcd.getFromLocation(position.latitude, position.longitude, 3);

            addressesArray = new ArrayList<>();

            for(int i = 0; i<addresses.size(); i++){

                String name =addresses.get(i).getAddressLine(0);
                String locality = addresses.get(i).getLocality();
                String postCode = addresses.get(i).getPostalCode();


                // Joins the address line, locality and postal code with spaces; because of string
                // concatenation, a missing part appears as the text null.
                addressesArray.add(name+" "+ locality+" "+postCode);
            }
        }

        return addressesArray;
    }

    @Override
    public void onStart() {
        super.onStart();

        ((FennorenActivity)getActivity()).setTitleByRes(R.id.navigation_navigation);
    }

    @Override
    public void onStop() {
        mGps.stopUsingGPS();
        super.onStop();
    }

    public void showDialog(final ArrayList<String> addresses) {

        if(addresses!=null) {
            // Copies the strings in the same order, so an item index from setItems also indexes
            // addresses.
            CharSequence[] cs = new CharSequence[addresses.size()];
            for (int i = 0; i < addresses.size(); i++) {
                cs[i] = addresses.get(i);
            }

            // No geocoder results give a toast instead of an empty dialog.
            if (cs.length == 0) {
                Toast.makeText(getActivity(), "Spiacente, impossibile recuperare la posizione al momento, riprova", Toast.LENGTH_SHORT).show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Seleziona il tuo indirizzo");
                builder.setItems(cs, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Only the start field is filled; the end field keeps whatever was typed.
                        etStartLocation.getEditText().setText(addresses.get(which));

                    }
                });

                builder.show();
            }
        } else {
            Toast.makeText(getActivity(), "Tento di aggiornare la posizione", Toast.LENGTH_SHORT).show();
        }
    }
}
