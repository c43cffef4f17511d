/*
 * Points the inherited web view at a fuel page for the current reservation's vehicle plate and the
 * user held by Metavera. onStart sets the activity title, which requires a FennorenActivity host.
 */
package net.fennoren.app.fennoren_fragments.web_fragments;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import net.fennoren.app.MetaCache;
import net.fennoren.app.FennorenActivity;
import net.fennoren.app.R;
import net.fennoren.app.metavera.Metavera;

public class FuelFragment extends WebViewFragment {
    public FuelFragment() {

    }

    @Override
    public URL getUrl() {
        URL pageURL = null;

        try {
            // Plate and user are URL-encoded as UTF-8, so a plate "AB 123" becomes AB+123 in the
            // query. currentReservation, its entityStack and its vehicle must all be set first,
            // because a null anywhere in that chain throws an exception that this catch does not
            // cover.
            pageURL = new URL("https://ws.rental-service.example/wsview/fuel?plate=" +
                    URLEncoder.encode(MetaCache.getInstance().currentReservation.entityStack.vehicle.plate, "UTF-8") + "&user=" + URLEncoder.encode(Metavera.getInstance().getUser(), "UTF-8"));
        } catch (MalformedURLException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return pageURL;
    }

    @Override
    public void onStart() {
        super.onStart();
        ((FennorenActivity) getActivity()).setTitleByRes(R.id.navigation_fuel);
    }
}
