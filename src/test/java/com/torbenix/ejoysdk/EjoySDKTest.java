/*
 * Checks end to end that a floating browser window's show event and a screen refresh-rate answer
 * both reach the Lua receiver given to EjoySDK.init.
 */
package com.torbenix.ejoysdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.torbenix.ejoysdk.apmhelper.EjoyScreenInfo;
import com.torbenix.ejoysdk.browser.floater.FloatBrowserWindow;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class EjoySDKTest {
    @Test
    public void theGamesLuaReceiverGetsEventsAndAnswers() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecordingLuaReceiver lua = new RecordingLuaReceiver();
        // Every test re-inits the singleton with its own Activity and receiver, since the instance
        // outlives tests.
        EjoySDK.getInstance().init(activity, lua);

        FloatBrowserWindow window = new FloatBrowserWindow(activity, new JSONObject("{width: 100, height: 80}"));
        window.show();
        window.destroy();
        new EjoyScreenInfo().getScreenRefreshRate(activity, 42);
        // Idling a simulated second runs the frame callbacks the measure needs and anything posted
        // to the main thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(FloatBrowserWindow.EVENT_SHOW, (int) lua.eventIds.get(0));
        assertEquals(Collections.singletonList(42), lua.cbids);
    }
}
