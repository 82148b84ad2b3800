/*
 * Builds a frame holding one full-size BrowserWebView and installs a WebViewClient that turns page
 * starts, main-frame errors and finishes into onStarted, onError and onFinished. Those three only
 * log here and are the points subclasses override. The client's failed flag ties one page load
 * together: cleared when the load starts and set by a main-frame error, it keeps onFinished from
 * firing for a page that failed. setOptions starts the first load.
 */
package com.torbenix.ejoysdk.browser.floater;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.torbenix.ejoysdk.browser.BrowserWebView;
import com.torbenix.ejoysdk.utils.LogUtil;

import org.json.JSONObject;

/**
 * The floating browser window's root view, holding its web view.
 */
public class FloatBrowserView extends FrameLayout {
    private static final String TAG = "FloatBrowserView";

    public BrowserWebView webview;
    private BrowserWebView.RenderProcessGoneListener renderProcessGoneListener;

    public FloatBrowserView(Context context) {
        super(context);
        webview = new BrowserWebView(context);
        addView(webview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        webview.setWebViewClient(new WebViewClient() {
            private boolean failed = false;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                failed = false;
                onStarted(url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Errors of sub-resources such as images are ignored, so a missing picture doesn't
                // mark the page failed.
                if (request.isForMainFrame()) {
                    failed = true;
                    onError(request.getUrl().toString());
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!failed) {
                    onFinished(url);
                }
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                LogUtil.e(TAG, "render process gone");
                if (renderProcessGoneListener != null) {
                    renderProcessGoneListener.onRenderProcessGone(view, detail);
                }
                // True tells WebView the loss was handled, whether or not a listener is set.
                return true;
            }
        });
    }

    /**
     * Loads the settings' "url" when there is one.
     */
    public void setOptions(JSONObject settings) {
        // optString gives an empty string for a missing key, so null settings or no url both load
        // nothing.
        String url = settings == null ? "" : settings.optString("url");
        if (url.length() > 0) {
            webview.loadUrl(url);
        }
    }

    public void setRenderProcessGoneListener(BrowserWebView.RenderProcessGoneListener listener) {
        renderProcessGoneListener = listener;
    }

    public void onStarted(String startUrl) {
        LogUtil.d(TAG, "page started " + startUrl);
    }

    public void onFinished(String finishUrl) {
        LogUtil.d(TAG, "page finished " + finishUrl);
    }

    public void onError(String errorUrl) {
        LogUtil.w(TAG, "page failed " + errorUrl);
    }
}
