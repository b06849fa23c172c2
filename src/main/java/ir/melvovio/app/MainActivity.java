package ir.melvovio.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The plugin is registered before super.onCreate so the bridge created there includes it.
        registerPlugin(AsbAppPlugin.class); // پلاگین AsbApp
        // تم ذخیره‌شده پیش از super.onCreate اعمال می‌شود
        AsbAppPlugin.applyTheme(this, AsbAppPlugin.storedDark(this));
        // The night mode is set before super.onCreate so the first layout already uses the saved
        // theme.
        super.onCreate(savedInstanceState);

        // پاشِ لانچ: پس‌زمینهٔ پنجره launch_bg و WebView شفاف
        AsbAppPlugin.launchHorse = true; AsbAppPlugin.paintBars(this, AsbAppPlugin.storedDark(this));
        // بدون اوراسکرول و بدون نوارهای اسکرول در WebView
        if (getBridge() != null && getBridge().getWebView() != null) {
            getBridge().getWebView().setOverScrollMode(android.view.View.OVER_SCROLL_NEVER);
            getBridge().getWebView().setVerticalScrollBarEnabled(false);
            getBridge().getWebView().setHorizontalScrollBarEnabled(false);
        }
        // پس از ۶ ثانیه پاشِ لانچ کنار می‌رود و رنگ ساده‌ی تم جایش را می‌گیرد
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // This runs on the main thread, like the other paintBars calls, so launchHorse is only
            // touched there.
            AsbAppPlugin.launchHorse = false; AsbAppPlugin.paintBars(this, AsbAppPlugin.storedDark(this));
        }, 6000);
    }
}
