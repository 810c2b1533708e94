// Stand-in for Google Mobile Ads' interstitial (see MobileAds): it shows nothing but a log line.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Unlike the library, this stub ignores the request and contacts no server, so
     * MobileAds.fillRequests alone decides the answer.
     */
    public void loadAd(AdRequest request) {
        MobileAds.answer(() -> {
            loaded = true;
            adListener.onAdLoaded();
        }, () -> adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL));
    }

    public void show() {
        if (loaded) {
            loaded = false;
            Log.i("Ads", "Interstitial " + adUnitId + " shown.");
            MobileAds.answer(adListener::onAdClosed);
        }
    }
}
