// Stand-in for the AppsFlyer SDK, which would reach its servers at start (see README): start and
// logEvent write one Logcat line each; the event line names the event and its values.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String devKey, Object conversionListener, Context context) {
        return this;
    }

    public void start(Context context, String devKey, AppsFlyerRequestListener listener) {
        Log.i("AppsFlyer", "start " + devKey);
        // This always succeeds, and at once; the real SDK answers after its servers reply, and can
        // call onError.
        listener.onSuccess();
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i("AppsFlyer", "logEvent " + eventName + " " + eventValues);
    }
}
