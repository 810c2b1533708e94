/*
 * Shows a splash screen and then replaces itself with MainActivity. With ads off it waits 3500 ms.
 * With ads on it initialises the ads SDK and loads an interstitial, moving on as soon as the ad
 * loads or, if loading fails, after 15241 ms. In both ad paths MainActivity is started first, and
 * the interstitial is shown afterwards only if it is loaded. One timer serves both delayed paths,
 * and cancelling it in onDestroy drops any start still pending.
 */
package com.brarazo.jurse

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.mods.pixelmonmod6.R

import java.util.Timer
import java.util.TimerTask

class SplashScreenActivity : AppCompatActivity() {
    companion object {
        /**
         * Shared flag, also read by every later screen. When false, no ad is initialised or loaded
         * on any of them.
         */
        var usingAds = true
    }
    var mInterstitialSplash: InterstitialAd? = InterstitialAd(this)
    /** Runs the delayed start of MainActivity; cancelled when the splash screen is destroyed. */
    private val timer = Timer()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)

        if(usingAds) {
            MobileAds.initialize(this, getString(R.string.admob_app_id))
            loadInter()
        } else {
            timer.schedule(object : TimerTask(){
                override fun run() {
                    startMainActivity()
                }
            }, 3500)
        }


    }

    override fun onDestroy() {
        super.onDestroy()
        timer.cancel()
    }

    fun startMainActivity() {
        val intent = Intent(this,
                MainActivity::class.java)
        startActivity(intent)
        // finish removes the splash from the back stack, so pressing back in MainActivity does not
        // return here.
        finish()
    }

    private fun loadInter() {
        mInterstitialSplash = null
        mInterstitialSplash = InterstitialAd(this)
        mInterstitialSplash!!.adUnitId = getString(R.string.ad_id_interstitial)

        val adListener = object: AdListener() {
            override fun onAdLoaded() {
                // isLoaded is read before the next screen is launched, and show() is called only
                // after startMainActivity.
                val isAdLoaded = mInterstitialSplash!!.isLoaded
                startMainActivity()

                if(isAdLoaded) {
                    mInterstitialSplash!!.show()
                }
            }

            // No new load is requested on failure. After the delay the splash moves on anyway.
            override fun onAdFailedToLoad(i: Int) {
                timer.schedule(object : TimerTask(){
                    override fun run() {
                        // Posted to the UI thread because the task runs on the timer's thread.
                        runOnUiThread {
                            val isAdLoaded = mInterstitialSplash!!.isLoaded
                            startMainActivity()
                            if(isAdLoaded) {
                                mInterstitialSplash!!.show()
                            }
                        }

                    }
                }, 15241)

            }
        }
        mInterstitialSplash!!.adListener = adListener

        mInterstitialSplash!!.loadAd(AdRequest.Builder().build())
    }
}
