// Stand-in for Facebook Audience Network (an ad service, not served here): a rewarded video that never plays.
package com.facebook.ads;

public class RewardedVideoAd implements Ad {

    public boolean show() {
        return false;
    }
}
