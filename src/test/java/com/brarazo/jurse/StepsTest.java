/*
 * Walks each step screen, from main through the three numbered steps to the download screen, and
 * checks what Next opens under each ad setting. When an ad fills, Next opens the next screen at
 * once with an interstitial shown. When none fills, it shows a progress overlay for three seconds
 * first. With ads off, it opens the next screen at once. open and opened are helpers that
 * StartTest and DownloadTest share for building a screen and reading what it started.
 */
package com.brarazo.jurse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import com.google.android.gms.ads.MobileAds;
import com.mods.pixelmonmod6.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Each step screen, and the screen its Next opens. */
@RunWith(RobolectricTestRunner.class)
public class StepsTest {
    /**
     * Each row pairs a screen with the screen its Next must open, in order along the path to the
     * download screen.
     */
    private static final Class<?>[][] STEPS = {
        {MainActivity.class, Activity1.class},
        {Activity1.class, Activity2.class},
        {Activity2.class, Activity3.class},
        {Activity3.class, DownloadActivity.class},
    };

    @Before
    public void reset() {
        SplashScreenActivity.Companion.setUsingAds(true);
        MobileAds.fillRequests = false;
    }

    static Activity open(Class<?> screen, Intent intent) {
        // setup runs create, start, post-create, resume and visible, so the screen is resumed and
        // the tracking stub sees it.
        return Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup().get();
    }

    static String opened(Activity activity) {
        // Each call consumes the next started intent, and calling it when nothing was started
        // throws a NullPointerException.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void nextWithAnAdLoadedOpensTheNextScreenAndShowsTheAdOverIt() {
        MobileAds.fillRequests = true;
        for (Class<?>[] step : STEPS) {
            // The log is cleared per step, so the Ads count covers only this screen's Next.
            ShadowLog.clear();
            Activity screen = open(step[0], null);
            screen.findViewById(R.id.buttonNext).performClick();

            assertEquals(step[1].getName(), opened(screen));
            assertEquals(1, ShadowLog.getLogsForTag("Ads").size());
            assertEquals(View.GONE, screen.findViewById(R.id.progressLayout).getVisibility());
        }
    }

    @Test
    public void nextWithoutAnAdShowsTheOverlayForThreeSecondsThenOpensTheNextScreen() throws Exception {
        for (Class<?>[] step : STEPS) {
            Activity screen = open(step[0], null);
            long start = System.currentTimeMillis();
            screen.findViewById(R.id.buttonNext).performClick();
            // The overlay must be visible during the click itself, before any posted task runs.
            assertEquals(View.VISIBLE, screen.findViewById(R.id.progressLayout).getVisibility());

            assertEquals(step[1].getName(), StartTest.openedAfter(start, screen, 3000).getComponent().getClassName());
            assertEquals(View.GONE, screen.findViewById(R.id.progressLayout).getVisibility());
        }
        // The log is never cleared in this loop, so this proves that no step showed an
        // interstitial.
        assertTrue(ShadowLog.getLogsForTag("Ads").isEmpty());
    }

    @Test
    public void withoutAdsNextOpensTheNextScreenAtOnceAndBackLeaves() {
        SplashScreenActivity.Companion.setUsingAds(false);
        for (Class<?>[] step : STEPS) {
            Activity screen = open(step[0], null);
            screen.findViewById(R.id.buttonNext).performClick();
            assertEquals(step[1].getName(), opened(screen));

            screen.findViewById(R.id.buttonBack).performClick();
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void initAdsShowsTheBannerAndLogsWhetherItHasVideo() {
        MobileAds.fillRequests = true;
        for (Class<?> screen : new Class<?>[] {MainActivity.class, Activity1.class, Activity2.class, Activity3.class, DownloadActivity.class}) {
            ShadowLog.clear();
            Activity activity = open(screen, null);

            assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
            // Only the first MYLOG entry is read. The VideoController stub never has video, so
            // with a filled banner each screen is expected to log the no-video message first.
            assertEquals("Received an ad that does not contain a video asset.", ShadowLog.getLogsForTag("MYLOG").get(0).msg);
        }
    }
}
