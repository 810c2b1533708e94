// Stand-in for Google Mobile Ads, which no registry here serves: there is no ad server, so every
// request is answered "no fill" unless a test sets fillRequests.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MobileAds {
    /** Set only by a test's own call: ad requests then fill instead of failing. */
    public static boolean fillRequests = false;

    public static void initialize(Context context, String applicationId) {
    }

    /** Answers an ad request as fillRequests says. */
    public static void answer(Runnable loaded, Runnable failed) {
        answer(fillRequests ? loaded : failed);
    }

    /** Runs an ad's answer on the main thread, after the call that asked for it returns. */
    public static void answer(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
