/*
 * Holds, in one eagerly built instance, the context and Lua receiver that the rest of the SDK
 * reads. EjoyPreference and local broadcasts use the context, and LuaCall and onLuaCallback route
 * Lua-bound calls through the receiver. init must run before either is used, and calling it again
 * replaces both, as each test setup does.
 */
package com.torbenix.ejoysdk;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.torbenix.ejoysdk.androidcompact.EjoyLocalBroadcastCompat;
import com.torbenix.ejoysdk.utils.LogUtil;

import org.json.JSONObject;

/**
 * The SDK's entry. The game's Activity initialises it with itself and the game's Lua receiver,
 * and forwards its configuration changes.
 */
public class EjoySDK {
    private static final String TAG = "EjoySDK";
    public static final String ACTION_CONFIG_CHANGED = "com.torbenix.ejoysdk.broadcast.configChanged";

    private static final EjoySDK INSTANCE = new EjoySDK();

    private Context mCtx;
    private LuaReceiver mLuaReceiver;

    private EjoySDK() {
    }

    public static EjoySDK getInstance() {
        return INSTANCE;
    }

    public void init(Context activity, LuaReceiver luaReceiver) {
        mCtx = activity;
        mLuaReceiver = luaReceiver;
    }

    public Context getCtx() {
        return mCtx;
    }

    LuaReceiver getLuaReceiver() {
        return mLuaReceiver;
    }

    public void onLuaCallback(String event, int id, JSONObject data, String err) {
        // Without a receiver the event is logged and lost, not queued.
        if (mLuaReceiver == null) {
            LogUtil.w(TAG, "no Lua receiver, dropped " + event + " " + id);
            return;
        }
        mLuaReceiver.onLuaCallback(event, id, data, err);
    }

    /**
     * Tells the SDK's parts, such as the floating browser window, that the screen has turned.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        Intent intent = new Intent(ACTION_CONFIG_CHANGED);
        // The int is the Configuration orientation constant. Listeners get it later on the main
        // thread, since local broadcasts are delivered asynchronously.
        intent.putExtra("orientation", newConfig.orientation);
        EjoyLocalBroadcastCompat.sendBroadcast(mCtx, intent);
    }
}
