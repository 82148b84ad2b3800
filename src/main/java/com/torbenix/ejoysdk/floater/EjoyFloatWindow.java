/*
 * Puts the view a subclass builds into its own application window through WindowManager and moves,
 * sizes, shows and hides it. mLayoutParams is the one copy of the frame: updateFrame and onDrop
 * write it and push it to WindowManager only while showing, so a hidden window picks up the latest
 * frame when shown again. mShowing guards addView and removeView so neither runs twice, and
 * mDestroyed makes destroy final.
 */
package com.torbenix.ejoysdk.floater;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.torbenix.ejoysdk.utils.DeviceInfoUtil;

import org.json.JSONObject;

/**
 * A window that floats over the context's Activity. Its root view comes from
 * initialDragableView, and its frame from the settings "x", "y", "width" and "height" in pixels.
 */
public abstract class EjoyFloatWindow {
    private final Context mContext;
    private final WindowManager mWindowManager;
    private final View mFloatView;
    private final WindowManager.LayoutParams mLayoutParams;
    private boolean mShowing = false;
    private boolean mDestroyed = false;

    /**
     * When true, updateFrame callers in subclasses may let the window leave the screen.
     */
    protected boolean protectedBoard = false;

    /**
     * initialDragableView runs inside this constructor, before a subclass constructor body, so it
     * can't rely on fields that body sets.
     */
    public EjoyFloatWindow(Context context, JSONObject settings) {
        mContext = context;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mFloatView = initialDragableView(context);
        mLayoutParams = initialWindowLayoutParms();
        // With null settings the frame keeps what initialWindowLayoutParms gave, at position 0,0.
        if (settings != null) {
            mLayoutParams.x = settings.optInt("x", 0);
            mLayoutParams.y = settings.optInt("y", 0);
            mLayoutParams.width = settings.optInt("width", WindowManager.LayoutParams.WRAP_CONTENT);
            mLayoutParams.height = settings.optInt("height", WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    protected abstract View initialDragableView(Context context);

    protected WindowManager.LayoutParams initialWindowLayoutParms() {
        // FLAG_NOT_FOCUSABLE keeps key input with the Activity, and START|TOP gravity makes x and
        // y offsets from the top-left corner.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        return layoutParams;
    }

    /**
     * @return true when this call put the window on screen, false when it was showing already or
     * destroyed
     */
    public boolean show() {
        if (mShowing || mDestroyed) {
            return false;
        }
        mWindowManager.addView(mFloatView, mLayoutParams);
        mShowing = true;
        return true;
    }

    /**
     * @return true when this call took the window off screen, false when it was not showing
     */
    public boolean hide() {
        return removeFromWindow();
    }

    /**
     * Takes the window off screen for good: show does nothing afterwards.
     */
    public void destroy() {
        // Not through hide, which a subclass may override to announce the hide.
        removeFromWindow();
        mDestroyed = true;
    }

    /**
     * Shared by hide and destroy. It returns false when nothing was showing, so destroy may follow
     * hide without a second removeView.
     */
    private boolean removeFromWindow() {
        if (!mShowing) {
            return false;
        }
        mWindowManager.removeView(mFloatView);
        mShowing = false;
        return true;
    }

    /**
     * @return {x, y, width, height} of the window now
     */
    public int[] getFrame() {
        // A new array on each call; changing it moves nothing.
        return new int[]{mLayoutParams.x, mLayoutParams.y, mLayoutParams.width, mLayoutParams.height};
    }

    /**
     * Sets the window's frame. With keepOnScreen the position is first moved so that the window stays
     * inside the screen.
     */
    public void updateFrame(int x, int y, int width, int height, boolean keepOnScreen) {
        if (keepOnScreen) {
            // Example on a 320x470 screen with a 120x90 frame: x 1000 becomes min(1000, 200) = 200
            // and y -5 becomes max(0, -5) = 0. A window wider than the screen gets x 0 and
            // overflows to the right.
            x = Math.max(0, Math.min(x, DeviceInfoUtil.getScreenWidth(mContext) - width));
            y = Math.max(0, Math.min(y, DeviceInfoUtil.getScreenHeight(mContext) - height));
        }
        mLayoutParams.x = x;
        mLayoutParams.y = y;
        mLayoutParams.width = width;
        mLayoutParams.height = height;
        // A hidden window only stores the frame; show later adds the view with it.
        if (mShowing) {
            mWindowManager.updateViewLayout(mFloatView, mLayoutParams);
        }
    }

    /**
     * Places the window at (tx, ty) where a drag let it go, keeping its size.
     */
    public void onDrop(float tx, float ty) {
        // The casts drop the fractions, so 50.9 becomes 50, and the drop point is not kept on
        // screen.
        updateFrame((int) tx, (int) ty, mLayoutParams.width, mLayoutParams.height, false);
    }

    protected void hideIME() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mFloatView.getWindowToken(), 0);
        }
    }
}
