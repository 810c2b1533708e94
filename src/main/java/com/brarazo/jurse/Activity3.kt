/*
 * Shows the third step screen, whose Next button leads to DownloadActivity and whose Back button
 * returns to the previous screen. When SplashScreenActivity.usingAds is true, onCreate calls
 * initAds, which starts the Mobile Ads SDK, begins loading an interstitial and loads the adView
 * banner. The Next button then goes through showInterstitial instead of starting DownloadActivity
 * directly. The same usingAds flag gates both initAds and showInterstitial, so mInterstitialAd is
 * only read after initAds has set it.
 */
package com.brarazo.jurse

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.NativeExpressAdView
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.VideoOptions
import com.google.android.material.button.MaterialButton
import com.mods.pixelmonmod6.R
import java.util.Timer
import java.util.TimerTask

class Activity3 : AppCompatActivity() {

    /**
     * Created in initAds. It is lateinit, so reading it before initAds runs throws, which is why
     * its only use sits behind the usingAds check.
     */
    lateinit var mInterstitialAd: InterstitialAd
    /**
     * Kept so the banner's onAdLoaded listener can ask whether the ad it received has video
     * content.
     */
    private lateinit var mVideoController: VideoController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_step3)
        findViewById<MaterialButton>(R.id.buttonNext).setOnClickListener {
            // Both branches open DownloadActivity; with ads on, showInterstitial decides when.
            if (SplashScreenActivity.usingAds) {
                showInterstitial(Intent(this, DownloadActivity::class.java))
            } else {
                startActivity(Intent(this, DownloadActivity::class.java))
            }
        }
        findViewById<MaterialButton>(R.id.buttonBack).setOnClickListener {
            onBackPressed()
        }
        if (SplashScreenActivity.usingAds) {
            initAds()
        }
    }

    private fun initAds() {

        MobileAds.initialize(this, getString(R.string.admob_app_id));

        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = getString(R.string.ad_id_interstitial)
        // Reloading on close means a later Next click can again find an interstitial loaded.
        mInterstitialAd.adListener = object : AdListener() {

            override fun onAdClosed() {
                super.onAdClosed()
                mInterstitialAd.loadAd(AdRequest.Builder().build())
            }
        }
        // This first request may still be in flight when the user taps Next, which is why
        // showInterstitial checks isLoaded instead of assuming an ad is ready.
        mInterstitialAd.loadAd(AdRequest.Builder().build())


        //banner ad
        findViewById<NativeExpressAdView>(R.id.adView).setVideoOptions(VideoOptions.Builder().setStartMuted(true).build())
        findViewById<NativeExpressAdView>(R.id.adView).visibility = View.VISIBLE
        mVideoController = findViewById<NativeExpressAdView>(R.id.adView).videoController
        mVideoController.videoLifecycleCallbacks = object : VideoController.VideoLifecycleCallbacks() {

            override fun onVideoEnd() {
                Log.d("MYLOG", "Video playback is finished.")
                super.onVideoEnd()
            }
        }
        findViewById<NativeExpressAdView>(R.id.adView).adListener = object : AdListener() {

            override fun onAdLoaded() {
                if (mVideoController.hasVideoContent()) {
                    Log.d("MYLOG", "Received an ad that contains a video asset.")
                } else {
                    Log.d("MYLOG", "Received an ad that does not contain a video asset.")
                }
            }
        }
        findViewById<NativeExpressAdView>(R.id.adView).loadAd(AdRequest.Builder().build())

    }

    /**
     * Takes the intent to open once the ad step is over; the caller must have run initAds first.
     */
    private fun showInterstitial(intent: Intent) {
        // The overlay stays visible until one of the two branches below hides it.
        findViewById<FrameLayout>(R.id.progressLayout).visibility = View.VISIBLE
        if (mInterstitialAd.isLoaded) {
            startActivity(intent)
            mInterstitialAd.show()
            findViewById<FrameLayout>(R.id.progressLayout).visibility = View.GONE
        } else {
            Log.d("INTER_LOG", "The interstitial wasn't loaded yet.")
            // Give the interstitial a few seconds to load, then move on either way
            val timer = Timer()
            // The delay is 3 * 1000 ms = 3000 ms. TimerTask.run executes on the timer's own
            // thread, so the UI work is posted with runOnUiThread, and cancelling the timer first
            // lets that thread end after this single run.
            timer.schedule(object : TimerTask() {

                override fun run() {
                    timer.cancel()
                    runOnUiThread {
                        startActivity(intent)
                        // If the reload below finished within the 3 s wait, the ad is shown;
                        // otherwise the user moves on without one.
                        if (mInterstitialAd.isLoaded) {
                            mInterstitialAd.show()
                        }
                        findViewById<FrameLayout>(R.id.progressLayout).visibility = View.GONE
                    }
                }
            }, 3 * 1000L)
            // Issued right after scheduling, so this load gets the whole 3 s window the timer
            // waits for.
            mInterstitialAd.loadAd(AdRequest.Builder().build())
        }
    }
}
