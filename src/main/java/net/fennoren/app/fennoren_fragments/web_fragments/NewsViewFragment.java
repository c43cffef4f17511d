/*
 * Gives WebViewFragment a fixed news list page address and sets the activity title on start. The
 * URL string is well formed, so the catch does not run here; if it did, getUrl would return null.
 */
package net.fennoren.app.fennoren_fragments.web_fragments;

import java.net.MalformedURLException;
import java.net.URL;

import net.fennoren.app.FennorenActivity;
import net.fennoren.app.R;

public class NewsViewFragment extends WebViewFragment {
    public NewsViewFragment() {

    }

    @Override
    public URL getUrl() {
        URL pageURL = null;
        try {
            pageURL = new URL("http://ws.rental-service.example/news_webview/webview_news_list.html");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return pageURL;    }


    @Override
    public void onStart() {
        super.onStart();
        ((FennorenActivity) getActivity()).setTitleByRes(R.id.navigation_news);
    }

}
