// Stand-in for Google Mobile Ads' reward (see RewardedAd).
package com.google.android.gms.ads.rewarded;

public class RewardItem {
}
