/*
 * Measures the frame rate the app is currently achieving and the display's refresh rates, then
 * sends them to a Lua callback id as JSON. Choreographer frame callbacks count 30 frames timed
 * from the first one. The current rate, the display's current refresh rate and the highest rate
 * among its supported modes are then reported. Any failure along the way sends a default response
 * with every value set to -1.
 */
package com.torbenix.ejoysdk.apmhelper;

import android.app.Activity;
import android.os.Build;
import android.view.Choreographer;
import android.view.Display;

import com.torbenix.ejoysdk.LuaCall;

import org.json.JSONObject;

public class EjoyScreenInfo {
    Choreographer.FrameCallback frameCallback;
    private int frameCount = 0;
    private final int G_FRAME_COUNT = 30;
    private long startTime = 0;
    private static final String TAG = "EjoySreenInfo";

    public EjoyScreenInfo() {

    }

    //获取屏幕刷新率 Lua callback
    public void getScreenRefreshRate(final Activity activity, final int cbid) {
        //默认返回内容
        frameCount = 0;
        startTime = 0;
        final JSONObject defaultResp = new JSONObject();
        try {
            defaultResp.put("frame_rate_max", -1);
            defaultResp.put("frame_rate_now", -1);
            defaultResp.put("device_rate_max", -1);
        } catch (Exception ignored) {
        }
        try {
            frameCallback = new Choreographer.FrameCallback() {
                @Override
                public void doFrame(long frameTimeNanos) {
                    if (frameCount == 0) {
                        startTime = System.currentTimeMillis();
                    }
                    frameCount++;
                    // 30 frames span 29 intervals, e.g. 483 ms elapsed gives 1000 / (483 / 29) ≈
                    // 60.04, truncated to 60.
                    if (frameCount == G_FRAME_COUNT) {
                        try {
                            long elapsedTime = System.currentTimeMillis() - startTime;
                            Choreographer.getInstance().removeFrameCallback(frameCallback);
                            long frame_rate_max = -1L;
                            long frame_rate_now = 0;
                            long device_rate_max = 0;
                            //计算 前29帧的帧率平均值
                            double rateAvg = 1000.0 / (elapsedTime * 1.0 / (G_FRAME_COUNT - 1));
                            //计算 FPS
                            frame_rate_now = (long) rateAvg;

                            //转换参数
                            JSONObject jsonObject = new JSONObject();
                            Display display = activity.getWindowManager().getDefaultDisplay();
                            frame_rate_max = (long) display.getRefreshRate();
                            jsonObject.put("frame_rate_max", frame_rate_max);
                            jsonObject.put("frame_rate_now", frame_rate_now);
                            device_rate_max = frame_rate_max;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // On Android M and later, the device maximum is raised to the
                                // fastest supported display mode.
                                for (Display.Mode mode : display.getSupportedModes()) {
                                    long rate = (long) mode.getRefreshRate();
                                    if (device_rate_max < rate)
                                        device_rate_max = rate;
                                }
                            }
                            jsonObject.put("device_rate_max", device_rate_max);
                            LuaCall.onAsyncCallResponse(cbid, jsonObject, null);
                        } catch (Throwable e) {
                            //任意失败返回默认值
                            LuaCall.onAsyncCallResponse(cbid, defaultResp, null);
                        }
                    } else {
                        // A frame callback fires only once, so it is re-posted to keep counting.
                        Choreographer.getInstance().postFrameCallback(frameCallback);
                    }
                }
            };
            // Choreographer.getInstance requires a thread with a Looper; without one it throws and
            // the default response is sent.
            Choreographer.getInstance().postFrameCallback(frameCallback);
        } catch (Throwable e) {
            //任意失败返回默认值
            LuaCall.onAsyncCallResponse(cbid, defaultResp, null);
        }
    }

}
