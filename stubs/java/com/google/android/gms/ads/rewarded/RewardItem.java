// Stand-in for Google Mobile Ads: a reward, never earned, since no ad is ever shown.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
