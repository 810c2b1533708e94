/*
 * Final screen that copies a bundled raw resource into the public Downloads folder, optionally
 * after a rewarded ad, and offers a button to rate the app in the store. With usingAds on, the
 * Download button shows mRewardedAd if it is loaded and continues only when the user earned the
 * reward and then closed the ad, or when the ad fails to show; if the ad is not loaded it
 * continues at once. Continuing means checkPermissionForReadExternalStorage, which calls download
 * when storage permissions are held and otherwise requests them, with onRequestPermissionsResult
 * resuming the download on grant. download writes the file, has the media scanner index it and
 * registers it with DownloadManager.
 */
package com.brarazo.jurse

import android.Manifest
import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.NativeExpressAdView
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.material.button.MaterialButton
import com.mods.pixelmonmod6.R
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class DownloadActivity : AppCompatActivity() {


    /**
     * Created and first loaded in initAds, and only touched when usingAds is true, the same
     * condition that runs initAds.
     */
    lateinit var mRewardedAd: RewardedAd
    private lateinit var mVideoController: VideoController
    /**
     * Set by onUserEarnedReward and read when the ad closes. Nothing here resets it, so once true,
     * a later close of a shown ad also continues to the download.
     */
    var rewarded = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_download)
        findViewById<MaterialButton>(R.id.buttonDownload).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                if (SplashScreenActivity.usingAds) {
                    // An unloaded rewarded ad does not hold the download back: the else branch
                    // goes straight to the permission check.
                    if (mRewardedAd.isLoaded) {
                        val adCallback: RewardedAdCallback = object : RewardedAdCallback() {

                            override fun onRewardedAdOpened() {
                            }

                            // Closing without having earned the reward does nothing, so the user
                            // has to tap Download again.
                            override fun onRewardedAdClosed() {
                                if (rewarded) {
                                    checkPermissionForReadExternalStorage()
                                }
                            }

                            override fun onUserEarnedReward(rewardItem: RewardItem) {
                                rewarded = true
                            }

                            // A failure to show still lets the download go ahead.
                            override fun onRewardedAdFailedToShow(errorCode: Int) {
                                checkPermissionForReadExternalStorage()
                            }
                        }
                        // this@DownloadActivity is needed because a plain this here refers to the
                        // OnClickListener object.
                        mRewardedAd.show(this@DownloadActivity, adCallback)
                    } else {
                        checkPermissionForReadExternalStorage()
                        Log.d("TAG", "The rewarded ad wasn't loaded yet.")
                    }
                } else {
                    checkPermissionForReadExternalStorage()
                }
            }
        })
        findViewById<MaterialButton>(R.id.buttonRate).setOnClickListener {
            rateApp()
        }
        if (SplashScreenActivity.usingAds) {
            initAds()
        }
    }

    /**
     * Requires both READ and WRITE external storage before calling download. Below API 23,
     * permissions are granted at install time, so it downloads straight away.
     */
    internal fun checkPermissionForReadExternalStorage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val readPermission: Int = ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            )
            val writePermission: Int = ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            if (readPermission == PackageManager.PERMISSION_GRANTED && writePermission == PackageManager.PERMISSION_GRANTED) {
                download()
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                                this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Request code 123 ties this request to the check in
                    // onRequestPermissionsResult.
                    requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE), 123)
                } else {
                    requestPermissions(
                            arrayOf(
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE
                            ), 123
                    )
                }
            }
        } else {
            download()
        }
    }

    /**
     * Only grantResults[0] is checked, which is WRITE_EXTERNAL_STORAGE because it comes first in
     * the requested array. A denial, or an empty result from a cancelled dialog, leaves the screen
     * without downloading.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == 123) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                download()
            }
        }
    }

    /**
     * The file name comes from R.string.fileName; FileOutputStream truncates an existing file of
     * that name, so a repeat download overwrites it.
     */
    private fun download() {
        val pathFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        val file = File(pathFolder, getString(R.string.fileName))
        try {
            // The mkdirs result is not needed, because a folder that still cannot be written to
            // surfaces as an IOException from FileOutputStream.
            pathFolder.mkdirs()
            resources.openRawResource(R.raw.pixelmod).use { `in` ->
                FileOutputStream(file).use { fout ->
                    val buff = ByteArray(`in`.available())
                    `in`.read(buff)
                    fout.write(buff)
                }
            }
            // Nothing to do once the scan has finished
            MediaScannerConnection.scanFile(this, arrayOf(file.toString()), null) { _, _ -> }
            // addCompletedDownload lists the already written file in the system downloads list;
            // the two true arguments mark it as scannable by the media scanner and ask for a
            // completion notification.
            val mgr = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            mgr.addCompletedDownload(
                    getString(R.string.fileName), "Downloaded",
                    true, getString(R.string.mimeType),
                    file.toString(), file.length(), true
            )
            // The success toast appears only after the file is written and registered.
            Toast.makeText(applicationContext, R.string.saved, Toast.LENGTH_SHORT).show()
        } catch (e: IOException) {
            // Any IOException from opening, reading or writing ends here with the notSaved toast.
            // Exceptions of other types are not caught.
            Toast.makeText(applicationContext, R.string.notSaved, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The rewarded ad's load callbacks are empty, so its loading state is only observed through
     * isLoaded when Download is tapped.
     */
    private fun initAds() {
        MobileAds.initialize(this, getString(R.string.admob_app_id))

        mRewardedAd = RewardedAd(this, getString(R.string.ad_id_rewarded))
        val adLoadCallback: RewardedAdLoadCallback = object : RewardedAdLoadCallback() {

            override fun onRewardedAdLoaded() {
            }

            override fun onRewardedAdFailedToLoad(errorCode: Int) {
            }
        }
        mRewardedAd.loadAd(AdRequest.Builder().build(), adLoadCallback)


        //banner ad
        findViewById<NativeExpressAdView>(R.id.adView).setVideoOptions(VideoOptions.Builder().setStartMuted(true).build())
        findViewById<NativeExpressAdView>(R.id.adView).visibility = View.VISIBLE
        // The controller is stored so the banner's onAdLoaded listener can log whether the ad
        // carries video.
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

    private fun rateApp() {
        val appPackageName = packageName
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
        } catch (anfe: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
        }
    }

}
