/*
 * Offers tab: shows the page whose URL comes in the fragment's arguments inside a WebView, with a
 * rectangle banner ad placed in the layout's banner container. onCreateView requires arguments
 * holding a "url" string. onDestroyView destroys the banner created in onCreateView, so each view
 * has its own ad instance.
 */
package com.ralnotro.embroiderydesigns.talaffuzapp.fragments;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.ralnotro.embroiderydesigns.talaffuzapp.R;
import com.ralnotro.embroiderydesigns.talaffuzapp.lib.DialogHelper;
import com.ralnotro.embroiderydesigns.talaffuzapp.master.NetworkChecker;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

public class OffersFragment extends Fragment {

    WebView webView;
    private NetworkChecker network;
    Context context;
    DialogHelper helper;
    String url = "";
    private AdView bannerAd;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.tab_2)));
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Offers");

        //Facebook Banner Ads Area Start
        bannerAd = new AdView(context, getResources().getString(R.string.fb_rectangle), AdSize.RECTANGLE_HEIGHT_250);
        //Facebook Banner Ads Area End

        View view = inflater.inflate(R.layout.fragment_webview, container, false);

        helper = new DialogHelper(context);
        network = new NetworkChecker(context);
        // getArguments must be set by whoever creates this fragment; without it this line throws
        // before anything is shown.
        String pageUrl = getArguments().getString("url");
        webView = view.findViewById(R.id.webView);
        webView.loadUrl(pageUrl);
        // UTF-8 becomes the default encoding for pages that declare none.
        webView.getSettings().setDefaultTextEncodingName("utf-8");

        //Facebook Banner Ads Area Start
        LinearLayout adContainer = view.findViewById(R.id.banner_container);
        adContainer.addView(bannerAd);
        bannerAd.loadAd();
        //Facebook Banner Ads Area End

        return view;
    }

    @Override
    public void onDestroyView() {
        // Releases the banner made for this view before the superclass tears the view down.
        bannerAd.destroy();
        super.onDestroyView();
    }
}
