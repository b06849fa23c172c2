/*
 * Robolectric tests that launch MainActivity and drive the AsbApp plugin by posting JSON messages
 * into the WebView's "androidBridge" interface, then check window, WebView, system-bar and
 * preference state. Every test calls launch() first, because call() and the assert helpers read
 * the activity field. call() runs the queued work, parses the JavaScript reply and checks it
 * against the shared, ever-increasing callbackId. Theme state lives in the "asb_app"
 * SharedPreferences and in AppCompatDelegate's process-wide night mode, which setUp resets for
 * each test.
 */
package ir.melvovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.getcapacitor.MessageHandler;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/** The jobs through MainActivity as Robolectric starts it, and AsbApp as Capacitor's JS bridge calls it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * ARGB colours the tests expect on the window background, WebView background and both system
     * bars for the light and dark themes.
     */
    private static final int LIGHT = 0xFFF3EFE3, DARK = 0xFF121212;
    private MainActivity activity;
    /**
     * Pre-incremented for each posted message, so the first call uses id 1 and each reply can be
     * matched to its own call.
     */
    private int callbackId;

    @Before
    public void setUp() {
        // Gives ShadowWebView a current WebView package with a version name, so anything that asks
        // for it during launch gets a value.
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "120.0.0.0";
        ShadowWebView.setCurrentWebViewPackage(webView);
        // The default night mode is static and survives between tests, and the dark-theme tests
        // change it.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
    }

    private void launch() {
        // setup() takes the activity through create, start and resume, so the Capacitor bridge and
        // its WebView exist afterwards.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private WebView webView() {
        return activity.getBridge().getWebView();
    }

    /** Posts a call as Capacitor's JS bridge does and returns the data of its successful reply. */
    private JSONObject call(String method, String options) throws Exception {
        MessageHandler bridge = (MessageHandler) shadowOf(webView()).getJavascriptInterface("androidBridge");
        // The options text is spliced in raw, so it must be a JSON object literal such as "{}".
        bridge.postMessage("{\"callbackId\":\"" + ++callbackId + "\",\"pluginId\":\"AsbApp\",\"methodName\":\"" + method
                + "\",\"options\":" + options + "}");
        // Background loopers are drained first so any results they post to the main thread are
        // queued before the main looper is idled.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper()) shadowOf(looper).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(webView()).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("window.Capacitor.fromNative("));
        // Keeps the text from the first '{' to the last '}', so
        // "window.Capacitor.fromNative({...})" yields just the reply object.
        JSONObject reply = new JSONObject(js.substring(js.indexOf('{'), js.lastIndexOf('}') + 1));
        assertEquals(String.valueOf(callbackId), reply.getString("callbackId"));
        assertTrue(js, reply.getBoolean("success"));
        // Null when the reply carries no data object.
        return reply.optJSONObject("data");
    }

    private void assertPlain(int colour, boolean dark) {
        Window w = activity.getWindow();
        // The cast fails while the splash drawable is still the background, so this helper only
        // fits after the splash has ended.
        assertEquals(colour, ((ColorDrawable) w.getDecorView().getBackground()).getColor());
        assertEquals(colour, shadowOf(webView()).getBackgroundColor());
        assertBars(colour, dark);
    }

    private void assertBars(int colour, boolean dark) {
        Window w = activity.getWindow();
        assertEquals(colour, w.getStatusBarColor());
        assertEquals(colour, w.getNavigationBarColor());
        WindowInsetsControllerCompat c = WindowCompat.getInsetsController(w, w.getDecorView());
        // Dark expects light-appearance bars off, meaning light icons on the dark bars.
        assertEquals(!dark, c.isAppearanceLightStatusBars());
        assertEquals(!dark, c.isAppearanceLightNavigationBars());
    }

    @Test
    public void launchShowsSplashThenThemeColour() {
        launch();
        assertNotNull(activity.getBridge().getPlugin("AsbApp"));
        // Before the splash ends the window shows launch_bg and the WebView is fully transparent,
        // yet the bars already carry the theme colour.
        assertEquals(R.drawable.launch_bg, shadowOf(activity.getWindow().getDecorView().getBackground()).getCreatedFromResId());
        assertEquals(0, shadowOf(webView()).getBackgroundColor());
        assertBars(LIGHT, false);
        assertEquals(View.OVER_SCROLL_NEVER, webView().getOverScrollMode());
        assertFalse(webView().isVerticalScrollBarEnabled() || webView().isHorizontalScrollBarEnabled());

        // Advances virtual time by six seconds so delayed main-thread work, including the end of
        // the splash, runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertPlain(LIGHT, false);
    }

    @Test
    public void launchStartsInStoredDarkTheme() {
        // commit() writes synchronously, so the stored theme is in place before the activity is
        // created.
        RuntimeEnvironment.getApplication().getSharedPreferences("asb_app", Context.MODE_PRIVATE)
                .edit().putString("theme", "dark").commit();
        launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(Configuration.UI_MODE_NIGHT_YES,
                activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        assertPlain(DARK, true);
    }

    @Test
    public void setThemeStoresAppliesAndRepaints() throws Exception {
        launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        call("setTheme", "{\"theme\":\"dark\"}");
        // The static AsbAppPlugin.launchHorse flag must be false after the theme switch.
        assertFalse("recreated: the launch splash is back", AsbAppPlugin.launchHorse);
        SharedPreferences prefs = activity.getSharedPreferences("asb_app", Context.MODE_PRIVATE);
        assertEquals("dark", prefs.getString("theme", null));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(UiModeManager.MODE_NIGHT_YES,
                shadowOf(activity.getSystemService(UiModeManager.class)).getApplicationNightMode());
        // The night mode applied through UiModeManager is also recorded in the preferences.
        assertEquals(UiModeManager.MODE_NIGHT_YES, prefs.getInt("applied_night_mode", -1));
        assertPlain(DARK, true);

        // A missing theme counts as light.
        call("setTheme", "{}");
        assertEquals("light", prefs.getString("theme", null));
        // No idling is needed here because call() has already drained every looper.
        assertPlain(LIGHT, false);
    }

    @Test
    public void setThemeWithStoredThemeChangesNothing() throws Exception {
        launch();
        call("setTheme", "{\"theme\":\"light\"}");
        // Light matches the effective theme, so nothing is stored and the window keeps its
        // launch_bg splash background.
        assertFalse(activity.getSharedPreferences("asb_app", Context.MODE_PRIVATE).contains("theme"));
        assertEquals(R.drawable.launch_bg, shadowOf(activity.getWindow().getDecorView().getBackground()).getCreatedFromResId());
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void launchOffsetIsCentreDistanceInDp() throws Exception {
        launch();
        // The reply value is in dp, not pixels.
        double reply = call("launchOffset", "{}").getDouble("dy");
        View decor = activity.getWindow().getDecorView();
        int[] d = new int[2], w = new int[2];
        decor.getLocationOnScreen(d);
        webView().getLocationOnScreen(w);
        // Centre of the decor view minus centre of the WebView, in pixels, divided by density; at
        // xxhdpi (density 3), centres at 1200 and 1140 px give 60 / 3 = 20 dp.
        double dy = (d[1] + decor.getHeight() / 2.0 - w[1] - webView().getHeight() / 2.0)
                / activity.getResources().getDisplayMetrics().density;
        assertEquals(dy, reply, 1e-6);
    }

    @Test
    public void setImmersiveHidesAndShowsSystemBars() throws Exception {
        launch();
        // The platform controller is read directly so the requested visible types can be checked.
        android.view.WindowInsetsController c = activity.getWindow().getInsetsController();
        int bars = WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars();
        call("setImmersive", "{\"on\":true}");
        assertEquals(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, c.getSystemBarsBehavior());
        // Immersive mode must hide both the status and the navigation bars.
        assertEquals(0, c.getRequestedVisibleTypes() & bars);
        call("setImmersive", "{\"on\":false}");
        assertEquals(bars, c.getRequestedVisibleTypes() & bars);
        call("setImmersive", "{\"on\":true}");
        // A missing "on" counts as false, so both bars become visible again.
        call("setImmersive", "{}");
        assertEquals(bars, c.getRequestedVisibleTypes() & bars);
    }
}
