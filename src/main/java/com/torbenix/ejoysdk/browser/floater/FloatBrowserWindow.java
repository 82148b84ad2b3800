/*
 * Shows a web page in a floating, draggable window and reports its show, hide, close, click,
 * page-load and frame changes to a Lua-side callback, each with a JSON payload. The constructor
 * relies on floatWebview already being set, because it applies the settings through getFloater().
 * initialDragableView builds the view, registers a local broadcast receiver for configuration
 * changes and attaches a keyboard callback, and destroy releases all three. When a configuration
 * broadcast brings a new orientation, the receiver first drops any keyboard lift, then stores the
 * current frame for the orientation being left and restores or rescales the frame for the new one.
 * Every frame change goes through updateFrame, which compares the old and new frame to decide
 * which events to send.
 */
package com.torbenix.ejoysdk.browser.floater;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;

import com.torbenix.ejoysdk.EjoySDK;
import com.torbenix.ejoysdk.androidcompact.EjoyLocalBroadcastCompat;
import com.torbenix.ejoysdk.browser.AndroidBug5497Workaround;
import com.torbenix.ejoysdk.browser.BrowserWebView;
import com.torbenix.ejoysdk.floater.EjoyFloatWindow;
import com.torbenix.ejoysdk.utils.DeviceInfoUtil;
import com.torbenix.ejoysdk.utils.LogUtil;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatBrowserWindow extends EjoyFloatWindow implements View.OnClickListener, View.OnTouchListener {

    private static final String TAG = "FloatBrowserWindow";

    /**
     * Event codes passed to luaEventCallback: the 1xx codes are window events, 201 is a click, and
     * the 3xx codes are page-load events.
     */
    public static final int EVENT_SHOW = 101;
    public static final int EVENT_HIDE = 102;
    public static final int EVENT_CLOSE = 103;
    public static final int EVENT_SIZE_CHANGED = 104;
    public static final int EVENT_POSITION_CHANGED = 105;
    public static final int EVENT_CLICK = 201;
    public static final int EVENT_PAGE_START = 301;
    public static final int EVENT_PAGE_FINISH = 302;

    private static final String KEY_WINDOW_WIDTH = "width";
    private static final String KEY_WINDOW_HEIGHT = "height";
    /**
     * Intent extra that carries the target orientation in a configuration broadcast.
     */
    private static final String KEY_WINDOW_ORIENTATION = "orientation";

    /**
     * Single event name under which every floater event is sent to Lua.
     */
    private static final String EJOY_FLOATER_EVENT = "EJOY_FLOATER_EVENT";

    private static final int FRAME_TYPE_FIXED = 1;
    /**
     * Bit flag tested against the "frame_type" setting; when it is set, rotation also rescales the
     * window size.
     */
    private static final int FRAME_TYPE_PCT = 2;
    private static final int FRAME_TYPE_ALIGN = 4;

    private static final int FRAME_ALIGN_LEFT = 1;
    private static final int FRAME_ALIGN_TOP = 2;
    private static final int FRAME_ALIGN_RIGHT = 4;
    private static final int FRAME_ALIGN_BOTTOM = 8;

    /**
     * This window's own view, set by initialDragableView.
     */
    private FloatBrowserView floatWebview;
    /**
     * External listener, called before the click event is sent.
     */
    private View.OnClickListener clickListener;
    /**
     * Created once in initialDragableView and released in destroy.
     */
    private AndroidBug5497Workaround bugHelper;
    /**
     * Orientation from the last accepted broadcast. The keyboard callback uses it to pick which
     * screen side is the height.
     */
    private int currentOrientation = Configuration.ORIENTATION_UNDEFINED;
    /**
     * Remembered {x, y, width, height} for each orientation, where -1 means nothing is remembered;
     * both are cleared after a drag.
     */
    private int[] lastPorFrame;
    private int[] lastLanFrame;
    /**
     * From "disable_outside_touch": a touch outside the window hides it.
     */
    private boolean isAutoHide = false;
    /**
     * For example, frame_type 6 gives 6 & 2 = 2, so this is true; frame_type 5 gives 0, so it is
     * false.
     */
    private boolean isAutoScaling = false;
    private BroadcastReceiver mBrowserReceiver;

    public FloatBrowserWindow(Context context, JSONObject settings) {
        super(context,settings);
        getFloater().setOptions(settings);
        // instanceof is also false for null, so null settings leave both flags false.
        if (settings instanceof JSONObject) {
            isAutoHide = settings.optBoolean("disable_outside_touch", false);
            isAutoScaling = (settings.optInt("frame_type", 0) & FRAME_TYPE_PCT) > 0;
        }
        // Starting at -1 makes the first rotation derive the position by screen ratio.
        lastPorFrame = new int[]{-1, -1, -1, -1};
        lastLanFrame = new int[]{-1, -1, -1, -1};
    }

    private static void luaEventCallback (int eventIdentifier, JSONObject eventData) {
        // Replacing null with an empty object means the Lua side always receives a JSON object.
        if(eventData == null) {
            eventData = new JSONObject();
        }
        EjoySDK.getInstance().onLuaCallback(EJOY_FLOATER_EVENT, eventIdentifier, eventData, null);
    }

    private class FloatEventBrowserView extends FloatBrowserView {
        public FloatEventBrowserView(Context context) {
            super(context);
        }

        /**
         * Builds the payload {"url": url}; a JSONException leaves the object without the key.
         */
        private JSONObject buildJson ( String url ) {
            JSONObject json = new JSONObject();
            try {
                json.put("url",url);
            } catch (JSONException e) {
            }
            return json;
        }

        /**
         * Adds "succ" to the url payload: false for an error, true for a normal finish.
         */
        private JSONObject buildJson ( boolean result, String url ) {
            JSONObject json = buildJson(url);
            try{
                json.put("succ", result);
            } catch (JSONException e) {
            }
            return json;
        }

        @Override
        public void onError(String errorUrl) {
            super.onError(errorUrl);
            // A failed load is reported as a page-finish event with succ false, so Lua gets one
            // finish event for either outcome.
            FloatBrowserWindow.luaEventCallback(EVENT_PAGE_FINISH,buildJson(false, errorUrl));
        }

        @Override
        public void onFinished(String finishUrl) {
            super.onFinished(finishUrl);
            FloatBrowserWindow.luaEventCallback(EVENT_PAGE_FINISH,buildJson(true, finishUrl));
        }

        @Override
        public void onStarted(String startUrl) {
            super.onStarted(startUrl);
            FloatBrowserWindow.luaEventCallback(EVENT_PAGE_START,buildJson(startUrl));
        }
    }

    /**
     * Reads the frame as it is now, so it shows the result after an update; returns an empty
     * object if the frame has fewer than four values.
     */
    private JSONObject buildFrameJson () {
        JSONObject json = new JSONObject();
        int[] frame = getFrame();
        if (frame.length < 4) return json;
        try {
            json.put("x", frame[0]);
            json.put("y", frame[1]);
            json.put("width", frame[2]);
            json.put("height", frame[3]);
        } catch (JSONException e) {
        }
        return json;
    }

    public void callJS(String js, ValueCallback callback ) {
        // TextUtils.isEmpty is true for both null and "", so such scripts are dropped, as are
        // calls made before a web view exists.
        if (isValid() && !TextUtils.isEmpty(js)) {
            getWebView().callJS(js,callback);
        }
    }
    /**
     * 销毁 View
     */
    @Override
    public void destroy() {
        // Tear-down order: keyboard helper, broadcast receiver, web view, then the base window.
        // EVENT_CLOSE is sent only after all of these.
        if (bugHelper != null) {
            bugHelper.destroy();
        }
        EjoyLocalBroadcastCompat.unregisterReceiver(EjoySDK.getInstance().getCtx(), mBrowserReceiver);
        if (isValid()) {
            getWebView().destroy();
        }
        super.destroy();
        luaEventCallback(EVENT_CLOSE,null);
    }
    protected FloatBrowserView getFloater() {
        return floatWebview;
    }

    public final int[] getPosition() {
        // Returns a new array, so callers can't change the frame through it; it is {0, 0} if the
        // frame has fewer than four values.
        int[] frame = getFrame();
        int[] copyFrame = new int[2];
        if (frame.length >= 4) {
            copyFrame[0] = frame[0];
            copyFrame[1] = frame[1];
        }
        return copyFrame;
    }

    public final int[] getSize() {
        // Same as getPosition, but copies width and height (frame entries 2 and 3).
        int[] frame = getFrame();
        int[] copyFrame = new int[2];
        if (frame.length >= 4) {
            copyFrame[0] = frame[2];
            copyFrame[1] = frame[3];
        }
        return copyFrame;
    }

    protected BrowserWebView getWebView() {
        // Null while no view exists; callers guard with isValid.
        return floatWebview != null ? floatWebview.webview : null;
    }

    @Override
    public boolean hide() {
        boolean hideResult = super.hide();
        // The hide event is sent whatever the base hide returned.
        luaEventCallback(EVENT_HIDE,null);
        return hideResult;
    }

    private KeyboardCallback keyboardCallback;

    private class KeyboardCallback implements AndroidBug5497Workaround.Callback {
        /**
         * Window y saved before the window was lifted above the keyboard, or -1 when it is not
         * lifted.
         */
        private int _lastFrameY = -1;

        @Override
        public void keyboardShow(int visibleHeight) {
            // A saved y of 0 or more means the window is already raised. Repeated show calls are
            // ignored until keyboardHide clears it.
            if (_lastFrameY >= 0) {
                return;
            }

            int screenWidth = DeviceInfoUtil.getScreenWidth(EjoySDK.getInstance().getCtx());
            int screenHeight = DeviceInfoUtil.getScreenHeight(EjoySDK.getInstance().getCtx());
            // Swaps the sides so that screenHeight is the height for the orientation the window
            // was told about.
            if ((currentOrientation == Configuration.ORIENTATION_PORTRAIT && screenWidth > screenHeight) || (currentOrientation == Configuration.ORIENTATION_LANDSCAPE && screenHeight > screenWidth)){
                int temp = screenWidth;
                screenWidth = screenHeight;
                screenHeight = temp;
            }

            // Example: screenHeight 1920 and visibleHeight 1200 give 720, so the window moves;
            // visibleHeight 1800 gives 120, which is ignored.
            int keyboardHeight = screenHeight - visibleHeight;
            // 键盘高度过小时不调整
            if (keyboardHeight < 200) {
                return;
            }
            // 获取当前位置
            int[] frame = getFrame();
            // Saved before moving, so keyboardHide can put the window back.
            _lastFrameY = frame[1];
            // 移到可见区域底部
            updateFrame(frame[0], visibleHeight - frame[3], frame[2], frame[3], !protectedBoard);
        }

        @Override
        public void keyboardMaybeChange(Rect visibleRect, int newKeyboardHeight , int keyboardHeightOffset) {

        }

        @Override
        public void keyboardHide(int keyboardHeight) {
            // A saved y below 0 means nothing is restored.
            if (_lastFrameY < 0) {
                return;
            }
            // Only y is restored; the current x, width and height are kept, so changes made while
            // the window was lifted stay.
            int[] frame = getFrame();
            updateFrame(frame[0], _lastFrameY, frame[2], frame[3], protectedBoard);
            _lastFrameY = -1;
        }

    }

    @Override
    protected FloatBrowserView initialDragableView(Context context) {
        floatWebview = new FloatEventBrowserView(context);
        // The window itself handles clicks and touches, and these forward to clickListener and the
        // auto-hide logic.
        floatWebview.setOnClickListener(this);
        floatWebview.setOnTouchListener(this);
        // 监听虚拟键盘状态
        keyboardCallback = new KeyboardCallback();
        Context appCtx = EjoySDK.getInstance().getCtx();
        // Without a context no receiver is registered, so orientation broadcasts are not followed.
        if (appCtx != null) {
            IntentFilter filter = new IntentFilter(EjoySDK.ACTION_CONFIG_CHANGED);
            // The receiver is created only once and reused if this method runs again.
            if (mBrowserReceiver == null) {
                // 屏幕方向变化广播接收者
                mBrowserReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Restoring the pre-keyboard y first means the frame stored below for the
                        // old orientation is the window's normal position, not the lifted one.
                        keyboardCallback.keyboardHide(0);
                        hideIME();

                        if (floatWebview == null) {
                            LogUtil.w(TAG, "receive and floatWebview is null, do nothing");
                            return;
                        }

                        String action = intent.getAction();
                        if (!TextUtils.isEmpty(action)) {
                            try {
                                // A missing extra reads as undefined, which matches the initial
                                // currentOrientation and is ignored.
                                int setOrientation = intent.getIntExtra(KEY_WINDOW_ORIENTATION, Configuration.ORIENTATION_UNDEFINED);
                                if (setOrientation == currentOrientation) {
                                    LogUtil.d(TAG, "orientation not change");
                                    return;
                                }

                                currentOrientation = setOrientation;

                                // 屏幕宽度
                                int screenWidth = DeviceInfoUtil.getScreenWidth(context);
                                // 屏幕高度
                                int screenHeight = DeviceInfoUtil.getScreenHeight(context);
                                // After this swap screenWidth and screenHeight hold the size for
                                // the orientation being left, so the new width is screenHeight and
                                // the new height is screenWidth. For example, landscape 1920x1080
                                // switching to portrait gives screenWidth 1920 and screenHeight 1080.
                                if (setOrientation == Configuration.ORIENTATION_PORTRAIT) {
                                    // 竖屏
                                    if (screenWidth <= screenHeight) {
                                        int temp = screenHeight;
                                        screenHeight = screenWidth;
                                        screenWidth = temp;
                                    }
                                } else {
                                    // 横屏
                                    if (screenHeight <= screenWidth) {
                                        int temp = screenHeight;
                                        screenHeight = screenWidth;
                                        screenWidth = temp;
                                    }
                                }

                                // 当前宽高需要转换
                                int[] newFrame;

                                // 获取当前位置
                                int[] currentFrame = getFrame();
                                if (currentFrame.length < 4) {
                                    return;
                                }
                                int currentRectX = currentFrame[0];
                                int currentRectY = currentFrame[1];
                                int currentRectWidth = currentFrame[2];
                                int currentRectHeight = currentFrame[3];
                                
                                // 转换之前所用的宽高
                                if (setOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                                    newFrame = lastLanFrame;
                                    lastPorFrame = new int[]{currentRectX, currentRectY, currentRectWidth, currentRectHeight};
                                } else {
                                    newFrame = lastPorFrame;
                                    lastLanFrame = new int[]{currentRectX, currentRectY, currentRectWidth, currentRectHeight};
                                }
                                // 之前屏幕宽度
                                int lastScreenWidth;
                                // After the swap above, these pick the old screen's sides.
                                // Example: a 1080x1920 portrait screen going to landscape gives
                                // lastScreenWidth 1080 and lastScreenHeight 1920.
                                if(setOrientation == Configuration.ORIENTATION_PORTRAIT){
                                    // 切换到 竖屏
                                    lastScreenWidth = screenHeight > screenWidth ? screenHeight : screenWidth;
                                }else{
                                    lastScreenWidth = screenHeight > screenWidth ? screenWidth : screenHeight;
                                }
                                // 之前屏幕高度
                                int lastScreenHeight;
                                if(setOrientation == Configuration.ORIENTATION_PORTRAIT){
                                    lastScreenHeight = screenHeight > screenWidth ? screenWidth : screenHeight;
                                }else{
                                    lastScreenHeight = screenHeight > screenWidth ? screenHeight : screenWidth;
                                }
                                // A remembered coordinate below 0 counts as nothing remembered.
                                if (newFrame[0] < 0 || newFrame[1] < 0) {
                                    newFrame = new int[4];
                                    newFrame[0] = (int) (((float) currentRectX / lastScreenWidth * screenHeight) + 0.5);
                                    newFrame[1] = (int) (((float) currentRectY / lastScreenHeight * screenWidth) + 0.5);
                                    newFrame[2] = currentRectWidth;
                                    newFrame[3] = currentRectHeight;
                                }
                                float pctW, pctH;
                                // The size is rescaled from the current size even when a
                                // remembered frame is used, and it is truncated, not rounded.
                                // Example: 540x480 on 1080x1920 gives 960x270.
                                if (isAutoScaling) {
                                    pctW = (float) currentRectWidth / lastScreenWidth * screenHeight;
                                    pctH = (float) currentRectHeight / lastScreenHeight * screenWidth;
                                    newFrame = new int[]{newFrame[0],newFrame[1],(int)pctW,(int)pctH};
                                }
                                // Goes through this class's updateFrame, so position and size
                                // events are sent for the change.
                                updateFrame(newFrame[0], newFrame[1], newFrame[2], newFrame[3], !protectedBoard);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            LogUtil.w(TAG, "action is not recognized, do nothing");
                        }
                    }
                };
            }
            // Runs each time this method runs, even when the receiver already existed.
            EjoyLocalBroadcastCompat.registerReceiver(EjoySDK.getInstance().getCtx(), mBrowserReceiver, filter);
        }
        // Only one keyboard helper is created per window.
        if (bugHelper == null) {
            // 活动界面弹出键盘时，调整界面位置
            bugHelper = AndroidBug5497Workaround.assistActivity(EjoySDK.getInstance().getCtx(),keyboardCallback);
        }
        return floatWebview;
    }

    @Override
    protected WindowManager.LayoutParams initialWindowLayoutParms() {
        WindowManager.LayoutParams wmLayoutParams = super.initialWindowLayoutParms();
        // With left-top gravity, x and y are offsets from the top-left corner of the screen.
        wmLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // FLAG_WATCH_OUTSIDE_TOUCH is what delivers the ACTION_OUTSIDE events that onTouch uses
        // for auto-hide.
        wmLayoutParams.flags = 0
                //窗口外的触摸事件传递给后面的窗口
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                //允许窗口超出屏幕边界
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH //此窗口将接受窗口之外的任何触摸事件
        ;
        // Turns off the system move animation, so frame changes from rotation or the keyboard
        // apply at once.
        removeAnimation(wmLayoutParams);
        return wmLayoutParams;
    }

    protected boolean isValid() {
        // The instanceof check also fails for null, so this is true only when both the view and
        // its web view exist.
        return floatWebview != null && getWebView() instanceof BrowserWebView;
    }

    public void loadUrl(String url) {
        if (isValid()) {
            getWebView().loadUrl(url);
        }
    }

    @Override
    public void onClick(View view) {
        if (clickListener != null) {
            clickListener.onClick(view);
        }
        luaEventCallback(EVENT_CLICK,null);
    }

    @Override
    public void onDrop(float tx, float ty) {
        super.onDrop(tx, ty);
        // A drag replaces any remembered per-orientation frames, so the next rotation derives the
        // new position from where the window was dropped.
        lastLanFrame = lastPorFrame = new int[]{-1, -1, -1, -1};
    }

    @Override
    public boolean onTouch( View view, MotionEvent motionEvent) {
        // Only outside touches are consumed, and only when auto-hide is on; hide() also sends
        // EVENT_HIDE. Every other event returns false so normal handling continues.
        if (isAutoHide && motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
            hide();
            return true;
        }
        return false;
    }

    public void reload() {
        if (isValid()) {
            getWebView().reload();
        }
    }

    private void removeAnimation(WindowManager.LayoutParams lp) {
        // privateFlags and PRIVATE_FLAG_NO_MOVE_ANIMATION are read by reflection and combined with
        // a bitwise OR. If either is missing, the Throwable is printed and lp is left unchanged.
        try {
            Field privateFlagsField = Class.forName("android.view.WindowManager$LayoutParams").getField("privateFlags");
            Field noMoveAnimationField = Class.forName("android.view.WindowManager$LayoutParams").getField("PRIVATE_FLAG_NO_MOVE_ANIMATION");
            privateFlagsField.setInt(lp, privateFlagsField.getInt(lp) | noMoveAnimationField.getInt(lp));
        }catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void setOnClickListener(View.OnClickListener onClickListener){
        clickListener = onClickListener;
    }

    public void setRenderProcessGoneListener(BrowserWebView.RenderProcessGoneListener listener) {
        // Has no null check, so it must be called after the view exists.
        floatWebview.setRenderProcessGoneListener(listener);
    }

    /**
     * 显示悬浮框
     */
    @Override
    public boolean show() {
        boolean showResult = super.show();
        // The show event is sent whatever the base show returned.
        luaEventCallback(EVENT_SHOW,null);
        return showResult;
    }

    /**
     * 更改悬浮框
     */
    @Override
    public void updateFrame(int x, int y, int width, int height, boolean keepOnScreen) {
        // The frame is read before the base update so the requested values can be compared with
        // it. Both events carry the same payload, taken after the update, and the position event
        // goes first. Example: changing only y from 100 to 800 sends just the position event. This
        // assumes the frame has at least four values.
        int[] oldFrame = getFrame();
        super.updateFrame(x,y,width,height,keepOnScreen);

        JSONObject frameJson = buildFrameJson();
        if (oldFrame[0] != x || oldFrame[1] != y ) {
            luaEventCallback(EVENT_POSITION_CHANGED,frameJson);
        }
        if (oldFrame[2] != width || oldFrame[3] != height) {
            luaEventCallback(EVENT_SIZE_CHANGED,frameJson);
        }
    }
}
