package ir.melvovio.app;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

/**
 * پلاگین ناتیو AsbApp: تم روشن/تیره (setTheme)، حالت تمام‌صفحه (setImmersive)
 * و فاصلهٔ عمودی مرکز پنجره تا مرکز WebView (launchOffset).
 */
@CapacitorPlugin(name = "AsbApp")
public class AsbAppPlugin extends Plugin {

    private static final String PREFS = "asb_app";

    // رنگ پس‌زمینهٔ روشن/تیره برای پنجره، WebView و نوارهای سیستم
    private static final int LIGHT_BG = 0xFFF3EFE3; // #f3efe3
    private static final int DARK_BG = 0xFF121212;  // #121212

    static boolean storedDark(Context ctx) {
        // تم ذخیره‌شده؛ پیش‌فرض «light»
        return "dark".equals(
                ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("theme", "light")
        );
    }

    // نگهدارِ آخرین حالتی که روی سیستم ست شده تا تکرار نشه
    private static final String KEY_APPLIED = "applied_night_mode";

    // تم روشن/تیره: حالت شبِ AppCompat همیشه ست می‌شود؛ روی API 31 به بعد حالت شبِ اپ
    // در UiModeManager هم با setApplicationNightMode ست می‌شود.
    static void applyTheme(Activity a, boolean dark) {
        // mode holds UiModeManager constants, which are distinct from the AppCompat ones compared
        // below, and is what gets persisted under KEY_APPLIED.
        int mode = dark ? UiModeManager.MODE_NIGHT_YES : UiModeManager.MODE_NIGHT_NO; // ۲=تیره / ۱=روشن
        // setDefaultNightMode is skipped when AppCompat already has the wanted mode, so a repeated
        // call changes nothing.
        if (AppCompatDelegate.getDefaultNightMode() != (dark
                ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO)) {
            AppCompatDelegate.setDefaultNightMode(dark
                    ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            UiModeManager umm = a.getSystemService(UiModeManager.class);
            SharedPreferences prefs = a.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            // فقط وقتی حالت با آخرین حالتِ ست‌شده فرق دارد صدا بزن
            if (umm != null && prefs.getInt(KEY_APPLIED, -1) != mode) {
                umm.setApplicationNightMode(mode);
                prefs.edit().putInt(KEY_APPLIED, mode).apply();
            }
        }
    }

    // تا وقتی true است، پس‌زمینهٔ پنجره launch_bg است و WebView شفاف می‌ماند.
    static boolean launchHorse;

    // پس‌زمینهٔ پنجره، WebView و نوارهای سیستم را طبق تم روشن/تیره رنگ می‌کند.
    static void paintBars(Activity a, boolean dark) {
        Window w = a.getWindow();
        int bg = dark ? DARK_BG : LIGHT_BG;
        if (launchHorse) {
            w.setBackgroundDrawable(ContextCompat.getDrawable(a, R.drawable.launch_bg));
        } else {
            w.setBackgroundDrawable(new ColorDrawable(bg));
        }
        if (a instanceof com.getcapacitor.BridgeActivity) {
            com.getcapacitor.Bridge bridge = ((com.getcapacitor.BridgeActivity) a).getBridge();
            android.webkit.WebView wv = bridge != null ? bridge.getWebView() : null;
            if (wv != null) {
                // While launchHorse is set, a transparent WebView lets the launch_bg window
                // background show through.
                wv.setBackgroundColor(launchHorse ? Color.TRANSPARENT : bg);
            }
        }
        w.setStatusBarColor(bg);
        w.setNavigationBarColor(bg);
        // A light appearance means dark icons, so it is enabled only for the light theme.
        WindowInsetsControllerCompat c = WindowCompat.getInsetsController(w, w.getDecorView());
        c.setAppearanceLightStatusBars(!dark);
        c.setAppearanceLightNavigationBars(!dark);
    }

    // — تم روشن/تیره: ذخیره، حالت شب و رنگ نوارهای سیستم —
    @PluginMethod
    public void setTheme(PluginCall call) {
        // Any value other than "dark", including a missing one, counts as light.
        boolean dark = "dark".equals(call.getString("theme", "light"));
        final Activity activity = getActivity();

        // اگر تم ذخیره‌شده همین است، کاری لازم نیست
        if (storedDark(activity) == dark) {
            call.resolve();
            return;
        }

        // The preference is written before the UI work, and apply() stores it in the background.
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        prefs.edit().putString("theme", dark ? "dark" : "light").apply();
        activity.runOnUiThread(() -> {
            applyTheme(activity, dark); // حالت روشن/تیره → همین الآن تو خود اندروید
            paintBars(activity, dark);  // رنگ پس‌زمینه + نوارهای سیستم
            call.resolve();
        });
    }

    // فاصلهٔ عمودی مرکز پنجره تا مرکز WebView را بر حسب dp در «dy» برمی‌گرداند.
    @PluginMethod
    public void launchOffset(PluginCall call) {
        final Activity activity = getActivity();
        // View positions and sizes are read on the UI thread.
        activity.runOnUiThread(() -> {
            android.webkit.WebView wv = getBridge().getWebView();
            View decor = activity.getWindow().getDecorView();
            final int[] wl = new int[2]; final int[] dl = new int[2];
            wv.getLocationOnScreen(wl); decor.getLocationOnScreen(dl);
            float dens = activity.getResources().getDisplayMetrics().density;
            // Positive dy means the WebView centre sits above the window centre. For example, a
            // decor at top 0 with height 2400 gives a centre of 1200. A WebView at top 150 with
            // height 2200 gives 1250. The result is (1200 - 1250) / 2.5 = -20 dp.
            double cy_d = dl[1] + decor.getHeight() / 2.0;
            double cy_w = wl[1] + wv.getHeight() / 2.0;
            JSObject out = new JSObject();
            out.put("dy", (cy_d - cy_w) / dens);
            call.resolve(out);
        });
    }

    /** حالت تمام‌صفحه (immersive): با «on» نوارهای سیستم پنهان یا دوباره نمایش داده می‌شوند. */
    @PluginMethod
    public void setImmersive(PluginCall call) {
        // getBoolean may yield null; Boolean.TRUE.equals turns a missing or null "on" into false.
        boolean on = Boolean.TRUE.equals(call.getBoolean("on", false));
        final Activity activity = getActivity();
        activity.runOnUiThread(() -> {
            Window w = activity.getWindow();
            WindowInsetsControllerCompat c = WindowCompat.getInsetsController(w, w.getDecorView());
            if (on) {
                // تمام‌صفحه: نوارها با کشیدن انگشت موقتاً نمایان می‌شوند و دوباره مخفی می‌شوند
                c.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                c.hide(WindowInsetsCompat.Type.systemBars());
            } else {
                c.show(WindowInsetsCompat.Type.systemBars());
            }
            call.resolve();
        });
    }
}
