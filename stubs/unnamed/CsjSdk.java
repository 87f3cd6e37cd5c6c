package unnamed;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

/** Stand-in for the CSJ ad SDK's start (an ad service, not served): it turns ready asynchronously. */
public final class CsjSdk {
    public static void init(Application application, String appId) {
        new Handler(Looper.getMainLooper()).post(() -> SdkState.initialized = true);
    }
}
