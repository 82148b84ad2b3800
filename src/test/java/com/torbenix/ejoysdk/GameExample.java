/*
 * Plays the game's side once. It inits the SDK with a receiver that prints what Lua would get,
 * shows a floating browser, measures the refresh rate and prints the OAID and sub-channel id. It
 * then samples CPU and memory before tearing down. It asserts nothing and is meant to be read from
 * its output.
 */
package com.torbenix.ejoysdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.torbenix.ejoysdk.apmhelper.EjoyCpuMonitorCore;
import com.torbenix.ejoysdk.apmhelper.EjoyScreenInfo;
import com.torbenix.ejoysdk.apmhelper.EjoyThreadHelper;
import com.torbenix.ejoysdk.browser.floater.FloatBrowserWindow;
import com.torbenix.ejoysdk.utils.OAIDUtil;
import com.torbenix.ejoysdk.utils.zipcomment.ZipPackInfoHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;

/**
 * The game's part, with Robolectric as the Android host: run it with
 * mvn -B test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    @Test
    public void run() throws Exception {
        // Gives Robolectric's process the JVM's real pid so the CPU monitor samples this process.
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EjoySDK.getInstance().init(activity, new LuaReceiver() {
            @Override
            public void onLuaCallback(String event, int id, JSONObject data, String err) {
                System.out.println("Lua <- " + event + " " + id + " " + data + (err == null ? "" : " " + err));
            }

            @Override
            public void onAsyncCallResponse(int cbid, JSONObject data, String err) {
                System.out.println("Lua <- answer " + cbid + " " + data + (err == null ? "" : " " + err));
            }
        });

        FloatBrowserWindow window = new FloatBrowserWindow(activity,
                new JSONObject("{x: 20, y: 40, width: 280, height: 200, url: 'https://game.test/notice'}"));
        window.show();
        // Robolectric renders nothing, so its frames come far faster than a screen's.
        new EjoyScreenInfo().getScreenRefreshRate(activity, 1);
        // Lets a simulated second pass so the frame callbacks finish and the answer to cbid 1 is
        // printed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        System.out.println("OAID: " + OAIDUtil.getOAID(activity));
        System.out.println("sub-channel id: '" + ZipPackInfoHelper.getSubChannelId(activity) + "'");

        EjoyCpuMonitorCore monitor = new EjoyCpuMonitorCore();
        monitor.startMonitor();
        // The first idle takes the monitor's baseline sample, and the real one-second sleep lets
        // CPU time pass. The following idleFor runs the next scheduled sample, which gives the
        // rate.
        shadowOf(EjoyThreadHelper.getBackgroundLooper()).idle();
        Thread.sleep(1000);
        shadowOf(EjoyThreadHelper.getBackgroundLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("CPU " + monitor.getCurrentCpuRate() + "% (" + monitor.getCurrentCpuAvgRate()
                + "% a core), memory " + monitor.getCurrentMemInfo());
        // Stopping the monitor before the end leaves no sampling behind on the background looper.
        monitor.stopMonitor();
        window.destroy();
    }
}
