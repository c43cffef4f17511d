package net.fennoren.app.fennoren_fragments.web_fragments;

import java.net.MalformedURLException;
import java.net.URL;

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
            pageURL = new URL("http://ws.rental-service.example/wsview/fuel?plate=" +
                    MetaCache.getInstance().currentReservation.entityStack.vehicle.plate + "&user=" + Metavera.getInstance().getUser());
        } catch (MalformedURLException e) {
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
