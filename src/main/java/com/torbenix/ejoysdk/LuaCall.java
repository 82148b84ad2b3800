/*
 * Looks up the receiver from EjoySDK on every answer, so a receiver set by a later init gets
 * answers to earlier calls. With none set, the answer is logged and dropped.
 */
package com.torbenix.ejoysdk;

import com.torbenix.ejoysdk.utils.LogUtil;

import org.json.JSONObject;

/**
 * Hands asynchronous answers to the game's Lua receiver.
 */
public class LuaCall {
    private static final String TAG = "LuaCall";

    public static void onAsyncCallResponse(int cbid, JSONObject data, String err) {
        LuaReceiver receiver = EjoySDK.getInstance().getLuaReceiver();
        if (receiver == null) {
            LogUtil.w(TAG, "no Lua receiver, dropped the answer to " + cbid);
            return;
        }
        receiver.onAsyncCallResponse(cbid, data, err);
    }
}
