package com.torbenix.ejoysdk;

import org.json.JSONObject;

/**
 * The game's Lua side, which the game implements and hands to {@link EjoySDK#init}. Every call
 * of the SDK to Lua goes through it.
 */
public interface LuaReceiver {
    /**
     * An event of the SDK, such as EJOY_FLOATER_EVENT with its id and data.
     */
    void onLuaCallback(String event, int id, JSONObject data, String err);

    /**
     * The answer to an asynchronous call that Lua made with cbid.
     */
    void onAsyncCallResponse(int cbid, JSONObject data, String err);
}
