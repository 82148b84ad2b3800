/*
 * Wraps the per-app LocalBroadcastManager so SDK parts can pass intents to each other without them
 * leaving the app.
 */
package com.torbenix.ejoysdk.androidcompact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Broadcasts inside this app only, over support-v4's LocalBroadcastManager.
 */
public class EjoyLocalBroadcastCompat {
    public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // A receiver stays registered until unregisterReceiver is called with the same instance,
        // and the manager is shared by the whole app whichever context finds it.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    public static void sendBroadcast(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
