// Stand-in for Facebook Audience Network (an ad service, not served here): every load answers the listener
// with an error, so nothing is ever shown.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (listener != null) {
            listener.onError(this, new AdError("No ad service in this build"));
        }
    }

    public boolean show() {
        return false;
    }

    public void destroy() {
    }
}
