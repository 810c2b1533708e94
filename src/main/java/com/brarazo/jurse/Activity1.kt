/*
 * Shows one step screen with Next and Back buttons, and loads an interstitial and a native express
 * ad only when SplashScreenActivity.usingAds is set. onCreate wires the buttons and, under that
 * flag, calls initAds, which creates mInterstitialAd and mVideoController. The Next handler checks
 * the same flag before calling showInterstitial, so the lateinit fields are read only after
 * initAds has set them. showInterstitial either starts Activity2 and shows a ready ad at once, or
 * waits three seconds on a Timer for a load before moving on anyway.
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

class Activity1 : AppCompatActivity() {

    /**
     * Assigned only in initAds, so it must not be read unless that method ran.
     */
    private lateinit var mInterstitialAd: InterstitialAd
    private lateinit var mVideoController: VideoController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_step1)

        // Next opens Activity2, through the interstitial path when ads are on and directly
        // otherwise.
        findViewById<MaterialButton>(R.id.buttonNext).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                if (SplashScreenActivity.usingAds) {
                    showInterstitial(Intent(this@Activity1, Activity2::class.java))
                } else {
                    startActivity(Intent(this@Activity1, Activity2::class.java))
                }
            }
        })


        findViewById<MaterialButton>(R.id.buttonBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Delegates to the superclass back handling, so Back acts like the system back
                // action.
                super@Activity1.onBackPressed()
            }
        })


        if (SplashScreenActivity.usingAds) {
            initAds()
        }


    }

    private fun initAds() {


        MobileAds.initialize(this, getString(R.string.admob_app_id))
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = getString(R.string.ad_id_interstitial)


        // Reloading after each close keeps a fresh ad ready for the next Next press.
        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() {
                super.onAdClosed()
                mInterstitialAd.loadAd(AdRequest.Builder().build())
            }
        }


        mInterstitialAd.loadAd(AdRequest.Builder().build())


        findViewById<NativeExpressAdView>(R.id.adView).setVideoOptions(VideoOptions.Builder().setStartMuted(true).build())
        findViewById<NativeExpressAdView>(R.id.adView).visibility = View.VISIBLE


        // Fetched before the ad load below is requested, because the onAdLoaded listener reads
        // this field.
        mVideoController = findViewById<NativeExpressAdView>(R.id.adView).getVideoController()
        mVideoController.setVideoLifecycleCallbacks(object : VideoController.VideoLifecycleCallbacks() {
            override fun onVideoEnd() {
                Log.d("MYLOG", "Video playback is finished.")
                super.onVideoEnd()
            }
        })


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


    private fun showInterstitial(intent: Intent) {

        // The progress overlay covers the screen while an ad is pending, and every branch hides it
        // again.
        findViewById<FrameLayout>(R.id.progressLayout).visibility = View.VISIBLE

        if (mInterstitialAd.isLoaded) {
            startActivity(intent)
            mInterstitialAd.show()
            findViewById<FrameLayout>(R.id.progressLayout).visibility = View.GONE
        } else {
            Log.d("INTER_LOG", "The interstitial wasn't loaded yet.")
            // Give the interstitial a few seconds to load, then move on either way
            val timer = Timer()
            // The task runs on the Timer's background thread, so UI work is posted with
            // runOnUiThread, and cancel ends that thread after this single run.
            timer.schedule(object : TimerTask() {
                override fun run() {
                    timer.cancel()
                    runOnUiThread {
                        startActivity(intent)
                        // The ad is shown only if the load requested below finished within the
                        // 3000 ms wait; otherwise navigation goes ahead without it.
                        if (mInterstitialAd.isLoaded) {
                            mInterstitialAd.show()
                        }
                        findViewById<FrameLayout>(R.id.progressLayout).visibility = View.GONE
                    }
                }
            }, 3000)
            // Requested after scheduling, so the load races the timer: a load done at 2 s is shown
            // on this press, while one done at 4 s is not.
            mInterstitialAd.loadAd(AdRequest.Builder().build())
        }

    }


}
