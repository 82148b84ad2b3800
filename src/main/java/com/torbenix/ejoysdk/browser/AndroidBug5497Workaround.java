/*
 * Detects the soft keyboard by how far the window's visible frame stops short of the screen's
 * bottom, checked on every global layout of android.R.id.content. The last seen keyboard height,
 * zero when none, decides whether a change is a show, a resize or a hide, so each is reported
 * once. The listener stays until destroy removes it.
 */
package com.torbenix.ejoysdk.browser;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.torbenix.ejoysdk.utils.DeviceInfoUtil;

/**
 * Watches the Activity's content view and tells its Callback when the soft keyboard comes, changes
 * height and goes.
 */
public class AndroidBug5497Workaround {

    public interface Callback {
        void keyboardShow(int visibleHeight);

        void keyboardMaybeChange(Rect visibleRect, int newKeyboardHeight, int keyboardHeightOffset);

        void keyboardHide(int keyboardHeight);
    }

    private final View mChildOfContent;
    private final Callback mCallback;
    private final ViewTreeObserver.OnGlobalLayoutListener mListener;
    private int mKeyboardHeight = 0;

    /**
     * context must be an Activity, since it is cast to one.
     */
    public static AndroidBug5497Workaround assistActivity(Context context, Callback callback) {
        return new AndroidBug5497Workaround((Activity) context, callback);
    }

    private AndroidBug5497Workaround(Activity activity, Callback callback) {
        mCallback = callback;
        mChildOfContent = activity.findViewById(android.R.id.content);
        mListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                onVisibleFrameMaybeChanged();
            }
        };
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(mListener);
    }

    private void onVisibleFrameMaybeChanged() {
        Rect visibleRect = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(visibleRect);
        int screenHeight = DeviceInfoUtil.getScreenHeight(mChildOfContent.getContext());
        // Example: a 470-pixel screen with the visible frame ending at 250 gives 220, which is
        // over 470 / 4 = 117, so it counts as a keyboard.
        int newKeyboardHeight = screenHeight - visibleRect.bottom;
        // Less than a quarter of the screen hidden is a bar, not a keyboard.
        if (newKeyboardHeight > screenHeight / 4) {
            if (mKeyboardHeight == 0) {
                mCallback.keyboardShow(visibleRect.bottom);
            } else if (newKeyboardHeight != mKeyboardHeight) {
                // The last argument is positive when the keyboard grew and negative when it
                // shrank.
                mCallback.keyboardMaybeChange(visibleRect, newKeyboardHeight, newKeyboardHeight - mKeyboardHeight);
            }
            mKeyboardHeight = newKeyboardHeight;
        } else if (mKeyboardHeight != 0) {
            // keyboardHide gets the last known height, not zero.
            mCallback.keyboardHide(mKeyboardHeight);
            mKeyboardHeight = 0;
        }
    }

    public void destroy() {
        mChildOfContent.getViewTreeObserver().removeOnGlobalLayoutListener(mListener);
    }
}
