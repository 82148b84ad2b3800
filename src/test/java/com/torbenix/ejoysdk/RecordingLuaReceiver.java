/*
 * A LuaReceiver that keeps floating-window event ids and data and async answers in public lists
 * for tests to assert on.
 */
package com.torbenix.ejoysdk;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's Lua side in tests: it records what the SDK hands it.
 */
public class RecordingLuaReceiver implements LuaReceiver {
    public final List<Integer> eventIds = new ArrayList<>();
    public final List<JSONObject> eventData = new ArrayList<>();
    public final List<Integer> cbids = new ArrayList<>();
    public final List<JSONObject> answers = new ArrayList<>();

    /**
     * Empties only the event lists; cbids and answers keep their entries.
     */
    public void clear() {
        eventIds.clear();
        eventData.clear();
    }

    @Override
    public void onLuaCallback(String event, int id, JSONObject data, String err) {
        // Other events are not recorded.
        if ("EJOY_FLOATER_EVENT".equals(event)) {
            eventIds.add(id);
            eventData.add(data);
        }
    }

    @Override
    public synchronized void onAsyncCallResponse(int cbid, JSONObject data, String err) {
        cbids.add(cbid);
        answers.add(data);
    }
}
