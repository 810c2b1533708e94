/*
 * Checks what happens from launch. The manifest's launcher intent opens the splash screen, which
 * later opens the main screen and finishes, and ad and tracking output is read back from the log.
 * With no ad fill the splash waits its full time, with ads off it waits a shorter fixed time, and
 * with an ad filling it opens the main screen once the posted answers run. openedAfter times these
 * waits with Thread.sleep and then idles the main looper.
 */
package com.brarazo.jurse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import com.google.android.gms.ads.MobileAds;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void reset() {
        SplashScreenActivity.Companion.setUsingAds(true);
        MobileAds.fillRequests = false;
    }

    @Test
    public void launcherOpensMainAndEachScreenIsTracked() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Robolectric builds the application class named in the manifest, so this checks that the
        // manifest names ApplicationMetrica.
        assertTrue(app instanceof ApplicationMetrica);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The time is taken before the splash is built, so openedAfter measures the wait from the
        // splash's creation.
        long start = System.currentTimeMillis();
        Activity splash = StepsTest.open(Class.forName(launch.getComponent().getClassName()), launch);
        assertEquals(SplashScreenActivity.class, splash.getClass());

        // No ad server answers, so the splash screen waits out its time.
        Intent main = openedAfter(start, splash, 15241);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The InterstitialAd stub logs under Ads only when it shows an ad, so an empty list means
        // no interstitial appeared.
        assertTrue(ShadowLog.getLogsForTag("Ads").isEmpty());
        StepsTest.open(MainActivity.class, main);
        List<ShadowLog.LogItem> tracked = ShadowLog.getLogsForTag("AppMetrica");
        // The tracking stub logs once per resume, so two entries mean the splash and then the main
        // screen each resumed once.
        assertEquals(2, tracked.size());
        assertTrue(tracked.get(0).msg.contains(SplashScreenActivity.class.getName()));
        assertTrue(tracked.get(1).msg.contains(MainActivity.class.getName()));
    }

    @Test
    public void splashWithoutAdsOpensMainAfterItsWait() throws Exception {
        SplashScreenActivity.Companion.setUsingAds(false);
        long start = System.currentTimeMillis();
        Activity splash = StepsTest.open(SplashScreenActivity.class, null);

        assertEquals(MainActivity.class.getName(), openedAfter(start, splash, 3500).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashWithAnAdOpensMainAndShowsTheAdOverIt() {
        MobileAds.fillRequests = true;
        Activity splash = StepsTest.open(SplashScreenActivity.class, null);

        assertEquals(MainActivity.class.getName(), StepsTest.opened(splash));
        assertTrue(splash.isFinishing());
        // One Ads line means one interstitial was shown over the main screen.
        assertEquals(1, ShadowLog.getLogsForTag("Ads").size());
    }

    /**
     * Returns what activity opens once delay ms have passed since the wait began, between start and
     * now; checks that it opened nothing before, where start leaves time for that.
     */
    static Intent openedAfter(long start, Activity activity, long delay) throws InterruptedException {
        // The final check is counted from this call, not from start, and falls 300 ms past the due
        // time.
        long end = System.currentTimeMillis() + delay + 300;
        // This is the time left until 500 ms before the expected opening. For example, with start
        // 1000, delay 3000 and now 1100, it is 1000+3000-500-1100 = 2400, so the early check runs
        // at 3500 and end is 4400.
        long early = start + delay - 500 - System.currentTimeMillis();
        // The early check is skipped once less than 500 ms remain before the due time, because by
        // then an early opening can't be told apart.
        if (early > 0) {
            Thread.sleep(early);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
        Thread.sleep(end - System.currentTimeMillis());
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity consumes the intent, so a caller that wants it again can't read
        // it a second time.
        return shadowOf(activity).getNextStartedActivity();
    }
}
