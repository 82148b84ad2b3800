/*
 * Reads the default display's real size in pixels, system bar areas included, filling a new
 * DisplayMetrics on every call so each answer follows the current orientation.
 */
package com.torbenix.ejoysdk.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DeviceInfoUtil {
    /**
     * The screen's width in pixels in its current orientation.
     */
    public static int getScreenWidth(Context context) {
        // Width and height swap when the screen turns, so callers compare against the current
        // value, not a cached one.
        return getRealMetrics(context).widthPixels;
    }

    /**
     * The screen's height in pixels in its current orientation.
     */
    public static int getScreenHeight(Context context) {
        return getRealMetrics(context).heightPixels;
    }

    private static DisplayMetrics getRealMetrics(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }
}
