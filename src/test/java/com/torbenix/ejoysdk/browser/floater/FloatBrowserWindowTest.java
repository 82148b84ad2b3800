/*
 * Drives FloatBrowserWindow through a Robolectric Activity and checks both its effect on the
 * window and the event ids and data it sends to Lua. The window side is read from the root view's
 * layout params and attachment, and the Lua side from what RecordingLuaReceiver records. Rotation
 * is simulated by changing qualifiers and forwarding the new configuration to EjoySDK. The
 * keyboard is simulated by shrinking the display height and dispatching a global layout.
 */
package com.torbenix.ejoysdk.browser.floater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torbenix.ejoysdk.EjoySDK;
import com.torbenix.ejoysdk.RecordingLuaReceiver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FloatBrowserWindowTest {
    private Activity activity;
    private RecordingLuaReceiver lua;
    /**
     * Every window a test opens, so tearDown can destroy them all, even those a test already
     * destroyed; a second destroy removes nothing.
     */
    private final List<FloatBrowserWindow> windows = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        lua = new RecordingLuaReceiver();
        // EjoySDK is one instance for all tests, so each setup points it at this test's Activity
        // and a fresh receiver.
        EjoySDK.getInstance().init(activity, lua);
    }

    @After
    public void tearDown() {
        for (FloatBrowserWindow window : windows) {
            window.destroy();
        }
    }

    private FloatBrowserWindow open(String extra) throws Exception {
        // extra must start with a comma; the base frame is 64,94 with size 100x80.
        JSONObject settings = new JSONObject("{x: 64, y: 94, width: 100, height: 80" + extra + "}");
        FloatBrowserWindow window = new FloatBrowserWindow(activity, settings);
        windows.add(window);
        return window;
    }

    private static void idle() {
        // Runs everything posted to the main looper, such as view attachment, detachment and local
        // broadcasts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int[] layoutFrame(View root) {
        // Reads the params WindowManager actually holds for the root, not the window's own
        // bookkeeping.
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
        return new int[]{lp.x, lp.y, lp.width, lp.height};
    }

    private static WebResourceRequest request(final String url, final boolean mainFrame) {
        // A minimal request whose mainFrame flag decides whether an error counts for the page.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void showHideAndDestroyPutTheViewInAWindowAndTakeItAway() throws Exception {
        FloatBrowserWindow window = open("");
        View root = window.getFloater();
        assertTrue(window.show());
        idle();
        assertTrue(root.isAttachedToWindow());
        assertEquals(Arrays.toString(new int[]{64, 94, 100, 80}), Arrays.toString(layoutFrame(root)));
        // show refuses while showing and after destroy; the last assert pins the exact id sequence
        // for these calls.
        assertFalse("already showing", window.show());
        assertTrue(window.hide());
        idle();
        assertFalse(root.isAttachedToWindow());
        window.show();
        window.destroy();
        idle();
        assertFalse(root.isAttachedToWindow());
        assertFalse("destroyed for good", window.show());
        assertEquals(Arrays.asList(101, 101, 102, 101, 103, 101), lua.eventIds);
    }

    @Test
    public void pageLoadsAndItsEventsReachLua() throws Exception {
        FloatBrowserWindow window = open(", url: 'https://game.test/a'");
        WebView webView = window.getWebView();
        // The url in the settings is loaded when the window is built, before any show.
        assertEquals("https://game.test/a", shadowOf(webView).getLastLoadedUrl());
        window.loadUrl("https://game.test/b");
        assertEquals("https://game.test/b", shadowOf(webView).getLastLoadedUrl());
        window.reload();
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, "https://game.test/b", null);
        client.onPageFinished(webView, "https://game.test/b");
        client.onPageStarted(webView, "https://game.test/c", null);
        // The sub-resource error is ignored. The main-frame error that follows marks page c
        // failed, so its finish carries succ false.
        client.onReceivedError(webView, request("https://game.test/c.png", false), null);
        client.onReceivedError(webView, request("https://game.test/c", true), null);
        client.onPageFinished(webView, "https://game.test/c");
        assertEquals(Arrays.asList(301, 302, 301, 302), lua.eventIds);
        // Start events carry just the url; the finish of page b reports succ true.
        assertEquals("{\"url\":\"https:\\/\\/game.test\\/b\"}", lua.eventData.get(0).toString());
        assertTrue(lua.eventData.get(1).getBoolean("succ"));
        assertEquals("https://game.test/c", lua.eventData.get(3).getString("url"));
        assertFalse(lua.eventData.get(3).getBoolean("succ"));

        // An empty script is not evaluated at all.
        window.callJS("", null);
        assertNull(shadowOf(webView).getLastEvaluatedJavascript());
        window.callJS("ready()", null);
        assertEquals("ready()", shadowOf(webView).getLastEvaluatedJavascript());

        final List<WebView> gone = new ArrayList<>();
        window.setRenderProcessGoneListener((view, detail) -> gone.add(view));
        // True is returned with the listener set, and the listener gets the same web view.
        assertTrue("the app lives on", client.onRenderProcessGone(webView, null));
        assertEquals(Collections.singletonList(webView), gone);
    }

    @Test
    public void twoWindowsKeepTheirOwnPages() throws Exception {
        FloatBrowserWindow first = open(", url: 'https://game.test/a'");
        FloatBrowserWindow second = open(", url: 'https://game.test/b'");
        second.destroy();
        // Each window has its own web view, so destroying the second leaves the first's page
        // loaded.
        assertEquals("https://game.test/a", shadowOf(first.getWebView()).getLastLoadedUrl());
        assertFalse(shadowOf(first.getWebView()).wasDestroyCalled());
    }

    @Test
    public void updateFrameMovesAndResizesTheWindowAndTellsLua() throws Exception {
        FloatBrowserWindow window = open("");
        window.show();
        lua.clear();
        // The first call only moves the window and the second also resizes it, giving the two
        // different ids asserted, with the full new frame as data.
        window.updateFrame(30, 40, 100, 80, false);
        window.updateFrame(30, 40, 120, 90, false);
        assertEquals(Arrays.asList(105, 104), lua.eventIds);
        assertEquals("{\"x\":30,\"y\":40,\"width\":120,\"height\":90}", lua.eventData.get(1).toString());
        assertEquals(Arrays.toString(new int[]{30, 40}), Arrays.toString(window.getPosition()));
        assertEquals(Arrays.toString(new int[]{120, 90}), Arrays.toString(window.getSize()));
        assertEquals(Arrays.toString(new int[]{30, 40, 120, 90}), Arrays.toString(layoutFrame(window.getFloater())));

        // Kept inside the 320x470 screen.
        window.updateFrame(1000, -5, 120, 90, true);
        // With keepOnScreen the frame is clamped: x 1000 to 320 - 120 = 200 and y -5 to 0.
        assertEquals(Arrays.toString(new int[]{200, 0}), Arrays.toString(window.getPosition()));

        window.onDrop(50, 60);
        // onDrop keeps the 120x90 size and reports the same id as a plain move.
        assertEquals(Arrays.toString(new int[]{50, 60, 120, 90}), Arrays.toString(layoutFrame(window.getFloater())));
        assertEquals(105, (int) lua.eventIds.get(lua.eventIds.size() - 1));
    }

    @Test
    public void clickTellsLuaAndTheGameAndOutsideTouchHidesOnlyWhenAsked() throws Exception {
        FloatBrowserWindow window = open("");
        final int[] clicks = {0};
        // The game's own click listener is called alongside the event sent to Lua.
        window.setOnClickListener(v -> clicks[0]++);
        window.show();
        idle();
        View root = window.getFloater();
        root.performClick();
        assertEquals(1, clicks[0]);
        // With default settings an outside touch leaves the window up.
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertTrue(root.isAttachedToWindow());
        assertEquals(Arrays.asList(101, 201), lua.eventIds);
        window.destroy();

        window = open(", disable_outside_touch: true");
        window.show();
        idle();
        root = window.getFloater();
        // With disable_outside_touch true, the same touch hides the window.
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        idle();
        assertFalse(root.isAttachedToWindow());
        assertEquals(102, (int) lua.eventIds.get(lua.eventIds.size() - 1));
    }

    private void rotate(String qualifiers) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        // Forwards the changed configuration as the Activity would; the idle then delivers the
        // local broadcast.
        EjoySDK.getInstance().onConfigurationChanged(activity.getResources().getConfiguration());
        idle();
    }

    @Test
    public void rotationReframesTheWindow() throws Exception {
        // frame_type 2 makes the size scale with the screen on rotation.
        FloatBrowserWindow window = open(", frame_type: 2");
        window.show();
        lua.clear();
        rotate("+land");
        // 64 / 320 * 470 and 94 / 470 * 320, rounded; the size scaled the same way, truncated.
        assertEquals(Arrays.toString(new int[]{94, 64, 146, 54}), Arrays.toString(layoutFrame(window.getFloater())));
        assertEquals(Arrays.asList(105, 104), lua.eventIds);
        rotate("+land");
        // Rotating to the orientation already in place changes nothing and sends no events.
        assertEquals(2, lua.eventIds.size());
        // Back in portrait the size scales again: 146 * 320 / 470 = 99.4 and 54 * 470 / 320 =
        // 79.3, truncated to 99 and 79.
        rotate("+port");
        // The remembered portrait position comes back; the size is scaled again.
        assertEquals(Arrays.toString(new int[]{64, 94, 99, 79}), Arrays.toString(window.getFrame()));
    }

    @Test
    public void rotationKeepsTheSizeWithoutPercentFraming() throws Exception {
        FloatBrowserWindow window = open("");
        rotate("+land");
        // Without frame_type the position still maps to the new screen but the size stays 100x80.
        assertEquals(Arrays.toString(new int[]{94, 64, 100, 80}), Arrays.toString(window.getFrame()));
    }

    @Test
    public void rotationBringsBackAFrameRememberedAtTheScreenEdge() throws Exception {
        FloatBrowserWindow window = open("");
        // A frame at 0,0 is remembered too; the landscape change below doesn't replace it.
        window.updateFrame(0, 0, 100, 80, false);
        rotate("+land");
        window.updateFrame(50, 50, 120, 60, false);
        rotate("+port");
        assertEquals(Arrays.toString(new int[]{0, 0, 100, 80}), Arrays.toString(window.getFrame()));
    }

    @Test
    public void windowRisesAboveTheSoftKeyboardAndGoesBack() throws Exception {
        FloatBrowserWindow window = open("");
        window.show();
        idle();
        View content = activity.findViewById(android.R.id.content);
        // The second time from the top edge.
        for (int y : new int[]{300, 0}) {
            window.updateFrame(10, y, 100, 100, false);
            // Shrinking the display to 250 and dispatching a layout plays a keyboard covering the
            // bottom. In both passes the 100-tall window ends at y 150, its bottom at 250.
            shadowOf(activity.getWindowManager().getDefaultDisplay()).setHeight(250);
            content.getViewTreeObserver().dispatchOnGlobalLayout();
            assertEquals(Arrays.toString(new int[]{10, 150}), Arrays.toString(window.getPosition()));
            // Back at 470 the window returns to the y it had before.
            shadowOf(activity.getWindowManager().getDefaultDisplay()).setHeight(470);
            content.getViewTreeObserver().dispatchOnGlobalLayout();
            assertEquals(Arrays.toString(new int[]{10, y}), Arrays.toString(window.getPosition()));
        }
    }
}
