// Stand-in for the Mobile Ads SDK's banner (see README): once loadAd is called it shows a plain
// grey placeholder of its size and writes a Logcat line; before that it takes no room.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

/**
 * Unlike the SDK's AdView, a ViewGroup holding the ad, this one has no children and draws only its
 * background.
 */
public class AdView extends View {
    private String adUnitId;
    private AdSize adSize;
    private boolean loaded;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void loadAd(AdRequest adRequest) {
        loaded = true;
        setBackgroundColor(Color.LTGRAY);
        requestLayout();
        Log.i("Ads", "AdView loadAd " + adUnitId + " " + adSize);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(loaded ? Math.round(adSize.getWidth() * density) : 0,
                loaded ? Math.round(adSize.getHeight() * density) : 0);
    }
}
