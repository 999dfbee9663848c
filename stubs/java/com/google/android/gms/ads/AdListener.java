// Stand-in for Google Mobile Ads: interstitial events; none comes, since no ad is ever shown.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
