package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.comm.managers.GDTAdSdk;

/**
 * Stand-in for the GDT and CSJ ad SDKs' ads (ad services, not served): a coloured placeholder
 * naming platform, kind and position id. Splash and reward ads play 5 s, banners stay.
 */
public final class StandInAd {
    public interface Listener {
        void onLoaded(Object ad);
        void onReward();
        void onClosed();
        void onError(int code, String message);
    }

    public static void load(String platform, String kind, String posId, ViewGroup container, float widthDp,
                            float heightDp, Listener l) {
        // Posted, so it runs on the main looper once the container is attached to a window.
        container.post(() -> {
            boolean ready = "gdt".equals(platform) ? GDTAdSdk.appId != null : "csj".equals(platform) && SdkState.initialized;
            // The only failure here is an uninitialized SDK, while real ad SDKs also report failed
            // loads such as no fill.
            if (!ready) {
                l.onError(1, "sdk_not_initialized");
                return;
            }
            TextView view = new TextView(container.getContext());
            view.setText(platform + " " + kind + " " + posId);
            view.setTextColor(Color.WHITE);
            view.setBackgroundColor("gdt".equals(platform) ? 0xFF1565C0 : 0xFFBF360C);
            view.setGravity(Gravity.CENTER);
            float density = container.getResources().getDisplayMetrics().density;
            container.addView(view, new ViewGroup.LayoutParams(
                    widthDp > 0 ? (int) (widthDp * density) : ViewGroup.LayoutParams.MATCH_PARENT,
                    heightDp > 0 ? (int) (heightDp * density) : ViewGroup.LayoutParams.MATCH_PARENT));
            l.onLoaded(view);
            if ("banner".equals(kind)) return;
            container.postDelayed(() -> {
                // An ad stops with the screen that shows it.
                if (((Activity) container.getContext()).isFinishing()) return;
                if ("reward".equals(kind)) l.onReward();
                container.removeView(view);
                l.onClosed();
            }, 5000);
        });
    }
}
