/*
 * A WebView subclass that turns JavaScript on when built and offers callJS as a short name for
 * evaluateJavascript.
 */
package com.torbenix.ejoysdk.browser;

import android.content.Context;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.ValueCallback;
import android.webkit.WebView;

/**
 * A WebView with JavaScript on.
 */
public class BrowserWebView extends WebView {

    /**
     * Told when the web view's render process has gone; the app lives on.
     */
    public interface RenderProcessGoneListener {
        void onRenderProcessGone(WebView view, RenderProcessGoneDetail detail);
    }

    public BrowserWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }

    /**
     * Evaluates js in the page; callback gets its result.
     */
    public void callJS(String js, ValueCallback callback) {
        // The raw ValueCallback gets the script's result as a JSON string, and null is accepted
        // when the result is not needed.
        evaluateJavascript(js, callback);
    }
}
