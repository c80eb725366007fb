// Stand-in for the AppsFlyer SDK's start listener (see README).
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int code, String message);
}
