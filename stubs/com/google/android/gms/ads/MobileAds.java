// Stand-in for the Google Mobile Ads SDK, an ad service not rebuilt here (see README):
// initialize writes a Logcat line and reports completion at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        Log.i("Ads", "MobileAds initialize");
        // The listener runs before initialize returns, unlike the real SDK, which calls back
        // asynchronously.
        listener.onInitializationComplete(new InitializationStatus() {
        });
    }
}
