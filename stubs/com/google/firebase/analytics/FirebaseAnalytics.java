// Stand-in for Firebase Analytics, which does nothing offline here (see README): logEvent writes
// one Logcat line with the event name and what the Bundle holds, String values quoted, or null.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.StringJoiner;
import java.util.TreeSet;

public final class FirebaseAnalytics {
    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        // Each call builds a new object, whereas the real getInstance returns one shared instance.
        return new FirebaseAnalytics();
    }

    public void logEvent(String name, Bundle params) {
        String text = "null";
        if (params != null) {
            StringJoiner joiner = new StringJoiner(", ", "{", "}");
            for (String key : new TreeSet<>(params.keySet())) {
                Object value = params.get(key);
                joiner.add(key + "=" + (value instanceof String ? "\"" + value + "\"" : value));
            }
            text = joiner.toString();
        }
        Log.i("FirebaseAnalytics", "logEvent " + name + " " + text);
    }
}
