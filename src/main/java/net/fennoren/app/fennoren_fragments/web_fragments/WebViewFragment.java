package net.fennoren.app.fennoren_fragments.web_fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URL;

/**
 * A page of the app that is a web page: the WebView fills the fragment and loads getUrl. Links
 * open inside it.
 */
public abstract class WebViewFragment extends Fragment {

    public abstract URL getUrl();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getUrl().toString());
        return webView;
    }
}
