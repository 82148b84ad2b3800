/*
 * Lazily starts one named HandlerThread and hands out its Looper; nothing here quits it, so it
 * lives as long as the process.
 */
package com.torbenix.ejoysdk.apmhelper;

import android.os.HandlerThread;
import android.os.Looper;

/**
 * The one background thread on which the apm helpers do their work.
 */
public class EjoyThreadHelper {
    private static HandlerThread sBackgroundThread;

    /**
     * The Looper of the background thread, which is started on first use.
     */
    public static synchronized Looper getBackgroundLooper() {
        // synchronized keeps two first callers from starting two threads.
        if (sBackgroundThread == null) {
            sBackgroundThread = new HandlerThread("EjoyBackground");
            sBackgroundThread.start();
        }
        return sBackgroundThread.getLooper();
    }
}
