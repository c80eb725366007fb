/*
 * Stores a successfully loaded ad in MainActivity's public interstitialAd field, where the toss
 * button looks for it. It also hooks the ad's full-screen events to tossCoin. A failed load leaves
 * the field null instead.
 */
package util;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.rendatra.coinflip.MainActivity;

/**
 * Keeps a loaded interstitial in the coin screen. When the ad closes, or cannot be shown, the toss
 * that it stood in for goes on, and its onAnimationEnd clears isTossing.
 */
public class InterstitialCallback extends InterstitialAdLoadCallback
{
    private final MainActivity activity;

    public InterstitialCallback(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded(@NonNull InterstitialAd interstitialAd)
    {
        activity.interstitialAd = interstitialAd;
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback()
        {
            @Override
            public void onAdDismissedFullScreenContent()
            {
                activity.tossCoin();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError)
            {
                // A failed show goes on to the toss just as a dismissal does, so the press is
                // never lost.
                activity.tossCoin();
            }
        });
    }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError)
    {
        // MainActivityTest shows that with this null the fifth press tosses at once and no ad is
        // shown.
        activity.interstitialAd = null;
    }
}
