/*
 * Shows a screen with next and back buttons and, when SplashScreenActivity.usingAds is true, sets
 * up an interstitial and the adView, whose video starts muted. The next button either opens
 * Activity1 directly or goes through showInterstitial. That path needs initAds to have run first,
 * because mInterstitialAd is lateinit and is assigned only there. The interstitial requests a new
 * ad each time one is closed, so a later tap can find one ready. The video and load callbacks only
 * write log lines.
 */
package com.brarazo.jurse

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.VideoOptions
import com.mods.pixelmonmod6.R

import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity() {
    // Assigned only in initAds, so it may be read only when usingAds was true during onCreate.
    private lateinit var mInterstitialAd: InterstitialAd
    private lateinit var mVideoController: VideoController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        buttonNext.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The flag is read on each tap, not cached, so it must still match the value it
                // had when onCreate decided whether to call initAds.
                if(SplashScreenActivity.usingAds) {
                    showInterstitial(Intent(this@MainActivity, Activity1::class.java))
                } else {
                    startActivity(Intent(this@MainActivity, Activity1::class.java))
                }
            }
        })

        buttonBack.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // Calls the superclass back handling directly, which bypasses any onBackPressed
                // override in this class.
                super@MainActivity.onBackPressed()
            }
        })

        if(SplashScreenActivity.usingAds) {
            initAds()
        }
    }

    private fun initAds() {
        MobileAds.initialize(this, getString(R.string.admob_app_id))

        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = getString(R.string.ad_id_interstitial)
        mInterstitialAd.adListener = object: AdListener(){
            override fun onAdClosed() {
                super.onAdClosed()
                // A shown interstitial is not shown again, so a new request here keeps one ready
                // for the next tap.
                mInterstitialAd.loadAd(AdRequest.Builder().build())
            }
        }
        mInterstitialAd.loadAd(AdRequest.Builder().build())

        adView.setVideoOptions(
            VideoOptions.Builder()
                .setStartMuted(true)
                .build()
        )
        adView.visibility = View.VISIBLE
        // Kept in a field so the adView listener below can check whether the received ad has video
        // content.
        mVideoController = adView.videoController

        mVideoController.videoLifecycleCallbacks =
            object : VideoController.VideoLifecycleCallbacks() {
                override fun onVideoEnd() {
                    Log.d("MYLOG", "Video playback is finished.")
                    super.onVideoEnd()
                }

            }

        adView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                if (mVideoController.hasVideoContent()) {
                    Log.d("MYLOG", "Received an ad that contains a video asset.")
                } else {
                    Log.d("MYLOG", "Received an ad that does not contain a video asset.")
                }
            }
        }

        adView.loadAd(AdRequest.Builder().build())
    }

    private fun showInterstitial(intent: Intent) {
        // The progress layout covers the wait, and both branches hide it again once Activity1 has
        // been started.
        progressLayout.visibility = View.VISIBLE

        if (mInterstitialAd.isLoaded) {
            // Activity1 is started first and the ad is shown after it, so the next screen opens
            // whether or not an ad appears.
            startActivity(intent)
            mInterstitialAd.show()
            progressLayout.visibility = View.GONE
        }
        else {
            Log.d("INTER_LOG", "The interstitial wasn't loaded yet.")

            // Gives a new load 3000 ms. After that Activity1 opens in any case, and the ad is
            // shown only if it loaded in time.
            val timer = Timer()
            timer.schedule(object : TimerTask(){
                override fun run() {
                    // Cancelling inside the task makes this a one-shot timer and ends its thread
                    // after this single run.
                    timer.cancel()
                    // TimerTask runs on the timer's own thread, so the activity start and the view
                    // changes are posted to the UI thread.
                    runOnUiThread {
                        startActivity(intent)
                        if (mInterstitialAd.isLoaded) {
                            mInterstitialAd.show()
                        }
                        progressLayout.visibility = View.GONE
                    }
                }
            }, 3000)
            // The load starts right after the task is scheduled, and the timer does not wait for
            // it to finish.
            mInterstitialAd.loadAd(AdRequest.Builder().build())
        }
    }




}
