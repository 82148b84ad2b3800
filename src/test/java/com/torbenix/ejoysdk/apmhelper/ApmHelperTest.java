/*
 * Exercises the apm helpers under Robolectric. The CPU monitor samples this process on
 * EjoyThreadHelper's background looper and reports memory from ActivityManager. EjoyScreenInfo
 * measures the refresh rate and answers through to the receiver set up in setUp.
 */
package com.torbenix.ejoysdk.apmhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;
import android.view.Choreographer;

import com.torbenix.ejoysdk.EjoySDK;
import com.torbenix.ejoysdk.RecordingLuaReceiver;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ApmHelperTest {
    private Activity activity;
    private RecordingLuaReceiver lua;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        lua = new RecordingLuaReceiver();
        EjoySDK.getInstance().init(activity, lua);
    }

    @Test
    public void cpuMonitorSamplesThisProcessWhileItRuns() {
        // The monitor reads the process named by the pid, so it is set to the JVM's own.
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // 4 GiB total, 1 GiB free and a 256 MiB threshold, so the map can be checked value by
        // value; lowMemory true shows up as 1.
        memoryInfo.totalMem = 4L << 30;
        memoryInfo.availMem = 1L << 30;
        memoryInfo.threshold = 1L << 28;
        memoryInfo.lowMemory = true;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);

        EjoyCpuMonitorCore monitor = new EjoyCpuMonitorCore();
        monitor.startMonitor();
        assertTrue(monitor.getMonitorEnable());
        ShadowLooper background = shadowOf(EjoyThreadHelper.getBackgroundLooper());
        // Runs only the tasks due now, which is the first sample.
        background.idle();
        assertEquals("the first sample is a baseline", 0f, monitor.getCurrentCpuRate(), 0f);
        Map<String, Number> mem = monitor.getCurrentMemInfo();
        assertEquals(4L << 30, mem.get("total"));
        assertEquals(1L << 30, mem.get("free"));
        assertEquals(1, mem.get("isLowMemory"));
        assertTrue(mem.get("VmRSS").longValue() > 1024 * 1024);

        // About 300 ms of real CPU work, so the next sample sees the process busy.
        long busyUntil = System.nanoTime() + 300_000_000L;
        double sink = 0;
        while (System.nanoTime() < busyUntil) {
            sink += Math.sqrt(sink + 1);
        }
        // Using sink keeps the loop's work from being dropped as unused.
        assertTrue(sink > 0);
        // Advancing a simulated second runs the next sample, which covers the busy loop.
        background.idleFor(Duration.ofSeconds(1));
        assertTrue(monitor.getCurrentCpuRate() > 10);
        // The per-core rate is the process rate divided by the core count, so 80 over 4 cores
        // gives 20.
        assertEquals(monitor.getCurrentCpuRate() / monitor.getCurrentCpuCore(), monitor.getCurrentCpuAvgRate(), 0.01f);
        assertTrue(monitor.getAverageRate() > 0);

        monitor.stopMonitor();
        assertFalse(monitor.getMonitorEnable());
        // ZERO means nothing is left scheduled on the looper.
        assertEquals("no sampling is left", Duration.ZERO, background.getNextScheduledTaskTime());
    }

    @Test
    public void screenRefreshRateIsMeasuredOverThirtyFrames() {
        // The measure reads the wall clock: the test plays a renderer that spends 20 ms a frame.
        Choreographer.getInstance().postFrameCallback(new Choreographer.FrameCallback() {
            private int frames = 0;

            @Override
            public void doFrame(long frameTimeNanos) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException ignored) {
                }
                // frames counts calls and reposts through the 30th, so there are 31 frames in all,
                // each spending 20 ms.
                if (++frames < 31) {
                    Choreographer.getInstance().postFrameCallback(this);
                }
            }
        });
        // The test's callback is posted first, so each frame runs its 20 ms sleep. 30 frames of at
        // least 20 ms give at most 50, the bound asserted.
        new EjoyScreenInfo().getScreenRefreshRate(activity, 7);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Collections.singletonList(7), lua.cbids);
        JSONObject answer = lua.answers.get(0);
        long rateNow = answer.optLong("frame_rate_now");
        assertTrue(String.valueOf(rateNow), rateNow > 10 && rateNow <= 50);
        // 60 is the refresh rate of Robolectric's default display.
        assertEquals(60, answer.optLong("frame_rate_max"));
        assertEquals(60, answer.optLong("device_rate_max"));
    }

    @Test
    public void screenRefreshRateOnAThreadWithoutLooperAnswersMinusOne() throws Exception {
        // A plain thread has no Looper, so no frames can be awaited and the answer comes at once
        // on that thread, before join returns.
        Thread thread = new Thread(() -> new EjoyScreenInfo().getScreenRefreshRate(activity, 9));
        thread.start();
        thread.join();
        assertEquals(Collections.singletonList(9), lua.cbids);
        assertEquals("{\"frame_rate_max\":-1,\"frame_rate_now\":-1,\"device_rate_max\":-1}", lua.answers.get(0).toString());
    }
}
