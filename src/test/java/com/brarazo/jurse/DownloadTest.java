/*
 * Drives the download screen under Robolectric and checks what each of its buttons does. With
 * storage permission granted, Download copies the bundled zip byte for byte into the public
 * Downloads folder, hands it to the media scanner and enters it with the download manager. Without
 * permission it requests permission, and the copy waits for a grant. With an ad filling, the copy
 * waits until the posted ad answers run. Screens are built through StepsTest.open, and ad answers
 * come from the MobileAds stub, whose static flag reset sets before each test.
 */
package com.brarazo.jurse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import com.google.android.gms.ads.MobileAds;
import com.mods.pixelmonmod6.R;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * Both storage permissions in the order the screen must request them, because the permission
     * test compares the requested array with this one element by element.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The download button is expected to write here: the public Downloads folder plus the name
     * from the fileName string resource.
     */
    private final File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), app.getString(R.string.fileName));

    @Before
    public void reset() {
        // usingAds and fillRequests are static and outlive a test, so each test starts with ads on
        // and no ad filling, and a test that needs otherwise sets them after this.
        SplashScreenActivity.Companion.setUsingAds(true);
        MobileAds.fillRequests = false;
    }

    private void assertSaved() throws Exception {
        // The raw resource is read by a path relative to the working directory, so these tests
        // must run from the module folder.
        assertArrayEquals(Files.readAllBytes(Paths.get("src/main/res/raw/pixelmod.zip")), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void downloadWithPermissionCopiesTheFileAndEntersItAsADownload() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        Activity screen = StepsTest.open(DownloadActivity.class, null);
        screen.findViewById(R.id.buttonDownload).performClick();

        assertSaved();
        // Only the first scanned path is read, so the saved file must be the first path the screen
        // hands to the media scanner.
        assertEquals(saved.toString(), ShadowMediaScannerConnection.getSavedPaths().iterator().next());
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getCompletedDownloadsCount());
        assertEquals(app.getString(R.string.mimeType), downloads.getCompletedDownload(0).getMimeType());
        assertEquals(app.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadThatCannotWriteTheFileSaysSo() {
        shadowOf(app).grantPermissions(STORAGE);
        // Putting a directory where the file should go makes the copy unable to open it as a file,
        // so the screen must report notSaved.
        saved.mkdirs();
        Activity screen = StepsTest.open(DownloadActivity.class, null);
        screen.findViewById(R.id.buttonDownload).performClick();
        assertEquals(app.getString(R.string.notSaved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadWithoutPermissionAsksForItAndCopiesOnlyOnGrant() throws Exception {
        Activity screen = StepsTest.open(DownloadActivity.class, null);
        screen.findViewById(R.id.buttonDownload).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(STORAGE, request.requestedPermissions);

        // A denial of both permissions must leave no file behind. The later grant uses the same
        // request code and must start the copy.
        screen.onRequestPermissionsResult(request.requestCode, STORAGE, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertFalse(saved.exists());
        screen.onRequestPermissionsResult(request.requestCode, STORAGE, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertSaved();
    }

    @Test
    public void downloadWithARewardedAdCopiesOnceTheRewardIsEarnedAndTheAdClosed() throws Exception {
        // With fillRequests set, the rewarded ad loads, and its answers are posted to the main
        // looper instead of running during the click.
        MobileAds.fillRequests = true;
        shadowOf(app).grantPermissions(STORAGE);
        Activity screen = StepsTest.open(DownloadActivity.class, null);
        screen.findViewById(R.id.buttonDownload).performClick();
        assertFalse(saved.exists());

        // Idling runs the posted tasks, including any posted while it runs, so the stub's load,
        // reward and close callbacks all fire before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertSaved();
    }

    @Test
    public void rateOpensTheStoreOrElseItsWebPage() {
        Activity screen = StepsTest.open(DownloadActivity.class, null);
        screen.findViewById(R.id.buttonRate).performClick();
        // By default, Robolectric records a started intent even if nothing resolves it, so the
        // first click records the market URI.
        assertEquals(Uri.parse("market://details?id=com.mods.pixelmonmod6"), shadowOf(screen).getNextStartedActivity().getData());

        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.mods.pixelmonmod6"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the web page gets a handler, and checkActivities makes starting an unresolvable
        // intent throw, so the market intent now fails and the click must fall back to the store's
        // web page.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(app).checkActivities(true);
        screen.findViewById(R.id.buttonRate).performClick();
        assertEquals(web.getData(), shadowOf(screen).getNextStartedActivity().getData());
    }
}
