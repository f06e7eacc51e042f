/*
 * Shows the policy page in a WebView under a banner ad. onCreateView inflates fragment_politica
 * and calls initViews, which adds a 50-dp-high AdView to banner_container and requests an ad, sets
 * the activity title, configures the WebView and loads Utilidades.urlPolitica. The banner is
 * destroyed along with the view in onDestroyView, and newInstance stores two strings that onCreate
 * reads back.
 */
package com.belmevel.belmevel.ui.Politica;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.belmevel.belmevel.R;
import com.belmevel.belmevel.Utilidades.Utilidades;

public class politica extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private View vista;
    private AdView adView;
    public politica() {
        // Required empty public constructor
    }
    /**
     * The strings go into the argument Bundle rather than fields, because the system keeps
     * arguments when it recreates the fragment through the empty constructor.
     */
    public static politica newInstance(String param1, String param2) {
        politica fragment = new politica();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was made with the plain constructor, and both
        // fields then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        vista = inflater.inflate(R.layout.fragment_politica, container, false);
        initViews();
        return  vista;
    }
    private void initViews(){
        // The banner is built in code, so fragment_politica needs a LinearLayout with the id
        // banner_container to add it to.
        adView = new AdView(getActivity(), "IMG_16_9_APP_INSTALL#YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = vista.findViewById(R.id.banner_container);

        // Add the ad view to the layout
        adContainer.addView(adView);
        // Request an ad
        adView.loadAd();
        WebView web = vista.findViewById(R.id.webPolitica);

        getActivity().setTitle(getResources().getString(R.string.menu_politica)); // cargar el titulo
        WebSettings webSettings = web.getSettings();
        WebViewClient webC = new WebViewClient(){

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                url.indexOf("onclickmax");

                // No se carga ninguna navegación dentro del WebView
                return  true;
            }
        };
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setUseWideViewPort(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptEnabled(false);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // The client is set before loadUrl, so redirects and link taps from the first page already
        // pass through shouldOverrideUrlLoading.
        web.setWebViewClient(webC);
        web.getSettings().setUseWideViewPort(true);

        web.loadUrl(Utilidades.urlPolitica);
    }

    /** The banner of this view goes with it. */
    @Override
    public void onDestroyView() {
        // initViews is the one place adView is set, so it is null here only if no view was ever
        // created.
        if(adView != null){
            adView.destroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        // On the first attach no view has been created yet, so adView is null and this step does
        // nothing.
        if(adView != null){
            adView.destroy();
        }
        super.onAttach(context);
    }
}
