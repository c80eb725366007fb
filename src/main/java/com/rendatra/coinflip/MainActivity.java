/*
 * Runs a coin toss game. A tap on the toss button or a shake of the device plays a sound and spins
 * the coin views for about two seconds. It then picks heads or tails at random and adds the result
 * to running totals kept in SharedPreferences. Both toss paths share the isTossing flag, which
 * blocks a new toss until the animation ends. They also share a counter: on every fifth toss, if
 * an interstitial ad is held, it is shown in place of the toss. The arrow buttons step one shared
 * index through the matching head and tail image arrays.
 */
package com.rendatra.coinflip;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowMetrics;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.Random;

import util.FlipAnimation;
import util.InterstitialCallback;

public class MainActivity extends Activity implements SensorListener
{
    /**
     * Name of the preferences file that holds both totals. headsKey and tailsKey are the integer
     * entries inside it.
     */
    public String prefsName = "FalconcoinFlip";
    public  String headsKey = "heads";
    public   String tailsKey = "tails";

    /**
     * Working copies filled from preferences just before each increment. The labels show the
     * stored values, not these fields.
     */
    public  int headsCount = 0;
    public  int tailsCount = 0;

    public  SharedPreferences.Editor editor;
    public  SharedPreferences preferences;

    public  ImageView headImage, tailImage, navigateNextButton, navigateBeforeButton;
    public  LinearLayout settingLayout;
    public  TextView tossButton, resultText, headsCountText, tailsCountText, resetButton;

    public  FrameLayout bannerContainer;
    public  AdView bannerAdView;
    public  InterstitialAd interstitialAd;
    public  MediaPlayer mediaPlayer;

    public  ViewAnimator flipper;

    /**
     * Time of the last sampled sensor reading in ms. Starting at 0 makes the first reading always
     * pass the 100 ms gap check.
     */
    public  long lastSensorTime;
    public  float accelX = 0;
    public  float accelY = 0;
    public  float accelZ = 0;

    public  float lastAccelX = 0;
    public  float lastAccelY = 0;
    public  float lastAccelZ = 0;

    /**
     * isTossing is set when a toss starts and cleared in onAnimationEnd, so taps and shakes during
     * a toss are ignored. isPaused blocks shake tosses while the activity is paused.
     */
    public  boolean isTossing = false;
    public  boolean isPaused = false;

    /**
     * tossCount counts accepted tosses for the every-fifth-toss ad check. imageIndex picks the
     * current pair from the two arrays below.
     */
    public  int tossCount = 0;
    public  int imageIndex = 0;

    /**
     * Both arrays must keep the same length, 22 entries each. The navigation handlers bound
     * imageIndex only by headImages.length and then use it on tailImages too.
     */
    public  int[] tailImages={R.drawable.tail0,R.drawable.tail1,R.drawable.tail2,R.drawable.tail3,R.drawable.tail4,R.drawable.tail5,R.drawable.tail6,R.drawable.tail7,R.drawable.tail8,R.drawable.tail9,R.drawable.tail10,
            R.drawable.tail11,R.drawable.tail12,R.drawable.tail13,R.drawable.tail14,R.drawable.tail15,R.drawable.tail16,R.drawable.tail17,R.drawable.tail18,R.drawable.tail19,R.drawable.tail20,R.drawable.tail21,};
    public  int[] headImages={R.drawable.head0,R.drawable.head1,R.drawable.head2,R.drawable.head3,R.drawable.head4,R.drawable.head5,R.drawable.head6,R.drawable.head7,R.drawable.head8,R.drawable.head9,R.drawable.head10,
            R.drawable.head11,R.drawable.head12,R.drawable.head13,R.drawable.head14,R.drawable.head15,R.drawable.head16,R.drawable.head17,R.drawable.head18,R.drawable.head19,R.drawable.head20,R.drawable.head21,};

    @SuppressLint("SetTextI18n")
    @RequiresApi(api = Build.VERSION_CODES.R)
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AppsFlyerLib appsFlyerLib =  AppsFlyerLib.getInstance();
        appsFlyerLib.init("YOUR_APPSFLYER_DEV_KEY", null, this);
        appsFlyerLib.start(getApplicationContext(), "YOUR_APPSFLYER_DEV_KEY", new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(int code, @NonNull String error) {

            }
        });

        // Initialize the Mobile Ads SDK
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        // Adaptive Anchored Banner Ads
        bannerContainer = findViewById(R.id.adContainer);
        bannerAdView = new AdView(this);
        bannerContainer.addView(bannerAdView);
        bannerAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // Get the window bounds in pixels
        WindowMetrics windowMetrics = getWindowManager().getCurrentWindowMetrics();
        Rect bounds = windowMetrics.getBounds();

        // Use the container width, or the window width if the container is not laid out yet
        float adWidthPixels = bannerContainer.getWidth();
        // The container is normally not measured yet during onCreate, so its width is 0 and the
        // window width is used. For example, 1440 px at density 3.5 gives a 411 dp banner request.
        if (adWidthPixels == 0) {
            adWidthPixels = bounds.width();
        }

        // Convert pixels to DP
        int adWidth = (int) (adWidthPixels / getResources().getDisplayMetrics().density);
        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
        bannerAdView.setAdSize(adSize);

        // Load an ad into the AdView
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAdView.loadAd(adRequest);

        // The load runs asynchronously and its result goes to an InterstitialCallback built with
        // this activity. The toss paths check interstitialAd for null before showing it.
        InterstitialAd.load(this,"ca-app-pub-0000000000000000/1111111111", new AdRequest.Builder().build(),new InterstitialCallback(this));

        preferences = getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        //FIND REFERENCES IN XML
        headImage =  findViewById(R.id.head0);
        tailImage=  findViewById(R.id.tailcoin);
        tossButton =  findViewById(R.id.btntoss);
        resultText =  findViewById(R.id.Result);
        headsCountText =  findViewById(R.id.heads);
        tailsCountText =  findViewById(R.id.tails);
        resetButton=  findViewById(R.id.resetcount);
        settingLayout=findViewById(R.id.SettingLayout);
        navigateBeforeButton=findViewById(R.id.navigate_before);
        navigateNextButton=findViewById(R.id.navigate_next);
        mediaPlayer=MediaPlayer.create(MainActivity.this, R.raw.coin_toss_2sec);

        flipper =  findViewById(R.id.viewFlipper1);
        SensorManager sensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);
        // SENSOR_DELAY_GAME delivers readings often, and onSensorChanged thins them to at most one
        // sample per 100 ms.
        sensorMgr.registerListener(this, SensorManager.SENSOR_ACCELEROMETER, SensorManager.SENSOR_DELAY_GAME);
        // Labels are filled from the stored totals at start, so counts from earlier sessions show
        // at once.
        updateCounts();
        tossButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                if (!isTossing)
                {
                    // The flag is set first so a second tap is ignored. Because of the
                    // pre-increment, tosses 5, 10, 15 and so on take the ad branch. For example,
                    // on the fifth tap 5 % 5 == 0, and a held ad is shown instead of calling
                    // tossCoin.
                    isTossing = true; if (++tossCount % 5 == 0)
                {
                    if (interstitialAd != null)
                    {
                        interstitialAd.show(MainActivity.this);
                    }
                    else
                    {
                        // With no ad held, the fifth toss runs normally.
                        tossCoin();
                    }
                }
                else
                {
                    tossCoin();
                }
                }
            }
        });
        resetButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Both keys are zeroed with a synchronous commit before updateCounts, so the
                // labels read the new zeros. The result text is hidden because it no longer
                // matches the totals.
                editor = preferences.edit();
                editor.putInt(headsKey, 0);
                editor.putInt(tailsKey, 0);
                editor.commit();
                resultText.setVisibility(View.INVISIBLE);
                updateCounts();
            }
        });
        settingLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(MainActivity.this.getApplicationContext(),AboutActivity.class);
                MainActivity.this.startActivity(intent);
            }
        });
        navigateBeforeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                // imageIndex only decreases while above 0, so it stays at 0 or higher. At 0 the
                // back arrow is hidden.
                if (imageIndex>0)
                {
                    imageIndex--;
                }
                else if (imageIndex>0){
                    imageIndex=0;
                }
                headImage.setImageResource(headImages[imageIndex]);
                tailImage.setImageResource(tailImages[imageIndex]);
                // Only the arrow at the end just reached changes. Stepping back anywhere else
                // makes the forward arrow visible again.
                if (imageIndex==0)
                {
                    navigateBeforeButton.setVisibility(View.INVISIBLE);
                }
                else
                    navigateNextButton.setVisibility(View.VISIBLE);

            }
        });

        navigateNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                // The index is incremented and then clamped to length - 1, so from 21 a tap leaves
                // it at 21 instead of running past the 22-entry arrays.
                if (imageIndex<headImages.length)
                {
                    imageIndex++;
                }
                if (imageIndex>=headImages.length){
                    imageIndex=headImages.length-1;
                }
                headImage.setImageResource(headImages[imageIndex]);
                tailImage.setImageResource(tailImages[imageIndex]);
                // Reaching the last pair hides the forward arrow. Any other step shows the back
                // arrow, which may have been hidden at index 0.
                if (imageIndex==headImages.length-1)
                {
                    navigateNextButton.setVisibility(View.INVISIBLE);
                }
                else
                    navigateBeforeButton.setVisibility(View.VISIBLE);

            }
        });
    }//ONCREATE METHOD ENDS HERE

    /**
     * Reads both totals straight from preferences, defaulting to 0 when a key is absent, so the
     * labels always match the last committed values.
     */
    public void updateCounts()
    {
        headsCountText.setText("Heads: " + preferences.getInt(headsKey, 0));
        tailsCountText.setText("Tails: " + preferences.getInt(tailsKey, 0));
    }

    @SuppressLint("SetTextI18n")
    public void tossCoin()
    {
        // A new interstitial load, with a new callback, is requested only when one is already
        // held.
        if (interstitialAd != null)
        {
            InterstitialAd.load(MainActivity.this, "ca-app-pub-0000000000000000/1111111111",
                    new AdRequest.Builder().build(), new InterstitialCallback(this));
        }

        // TOSS COIN SOUND
        try {
            // A new player is created each toss, after the last one is released. create returns
            // null on failure, hence the checks.
            if (mediaPlayer!=null)
            mediaPlayer.release();
            mediaPlayer=MediaPlayer.create(MainActivity.this, R.raw.coin_toss_2sec);
if (mediaPlayer!=null)
            mediaPlayer.start();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        resultText.setVisibility(View.INVISIBLE);
        // ANIMATION
        final FlipAnimation flipAnimation = new FlipAnimation(headImage, tailImage);

        // A repeat count of 19 means 20 passes of 100 ms, about 2 seconds, before onAnimationEnd
        // runs.
        flipAnimation.setRepeatCount(19);
        flipAnimation.setDuration(100);
        flipAnimation.start();
        flipper.startAnimation(flipAnimation);
        flipAnimation.setAnimationListener(new Animation.AnimationListener() {
                                               @Override
                                               public void onAnimationStart(Animation animation) {

                                               }

                                               @Override
                                               public void onAnimationEnd(Animation animation) {
                                                       Log.e("hello", "animation completed");
                                                       // nextInt(2) yields only 0 or 1 with even odds, so
                                                       // exactly one of the two branches below runs.
                                                       int output = new Random().nextInt(2);
                                                       // The animation is cancelled, reset and cleared from
                                                       // the flipper so the views stop before the chosen
                                                       // face is shown. isTossing is then cleared so the
                                                       // next tap or shake is accepted.
                                                       flipAnimation.cancel();
                                                       flipAnimation.reset();
                                                       flipper.clearAnimation();
                                                       isTossing = false;
                                                       // Totals are re-read from preferences because the
                                                       // reset button writes only to preferences. For
                                                       // example, after a reset, heads goes from 0 to 1,
                                                       // not the old field value plus one.
                                                       headsCount = preferences.getInt(headsKey, 0);
                                                       tailsCount = preferences.getInt(tailsKey, 0);
                                                       editor = preferences.edit();
                                                       resultText.setVisibility(View.VISIBLE);

                                                       // HEADS
                                                       if (output == 0)
                                                       {
                                                           headsCount++;
                                                           editor.putInt(headsKey, headsCount);
                                                           editor.commit();
                                                           resultText.setText("Heads!");

                                                           // HEADS IMAGE
                                                           headImage.setVisibility(View.VISIBLE);
                                                           // The winning face is made visible and the other
                                                           // removed from view, so the coin comes to rest on
                                                           // the result.
                                                           tailImage.setVisibility(View.GONE);
                                                           Log.e("hello", "output is head");
                                                       }
                                                       // TAILS
                                                       else if (output == 1)
                                                       {
                                                           tailsCount++;
                                                           editor.putInt(tailsKey, tailsCount);
                                                           editor.commit();

                                                           // TAILS IMAGE
                                                           headImage.setVisibility(View.GONE);
                                                           tailImage.setVisibility(View.VISIBLE);
                                                           resultText.setText("Tails!");
                                                           Log.e("hello", "output is tail");
                                                       }
                                                       updateCounts();
                                                   }

                                                   @Override
                                                   public void onAnimationRepeat(Animation animation) {

                                                   }
                                               });
    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();
        try {
// Frees the player when the activity ends. The catch covers any exception the call raises.
mediaPlayer.release();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {

        super.onPause();
        // Shake tosses are stopped in two ways: this flag is checked in onSensorChanged, and the
        // listener is removed. The player is also released.
        isPaused = true;
        ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(this);
        try {
            mediaPlayer.release();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        // Clears the flag and re-registers the listener removed in onPause, at the same rate, so
        // shakes can toss again.
        isPaused = false;
        ((SensorManager) getSystemService(SENSOR_SERVICE)).registerListener(this, SensorManager.SENSOR_ACCELEROMETER, SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    public void onAccuracyChanged(int sensor, int accuracy)
    {
        //nothing required
    }

    private static final int SHAKE_THRESHOLD = 1000;
    @Override
    public void onSensorChanged(int sensor, float[] values) {
        if (sensor == SensorManager.SENSOR_ACCELEROMETER) {
            long curTime = System.currentTimeMillis();

            // EVERY 100MS
            long diffTime = (curTime - lastSensorTime);
            // Readings less than 100 ms after the last sample are dropped without updating the
            // stored previous values.
            if (diffTime > 100) {
                lastSensorTime = curTime;

                accelX = values[SensorManager.DATA_X];
                accelY = values[SensorManager.DATA_Y];
                accelZ = values[SensorManager.DATA_Z];

                // Speed is the change in the sum of the three axes per millisecond, scaled by
                // 10000. For example, a sum change of 15 over 120 ms gives 15 / 120 * 10000 =
                // 1250, which is above 1000 and tosses, while a change of 10 gives about 833 and
                // does not. On the first reading diffTime is huge, so speed is near 0.
                float speed = Math.abs(accelX + accelY + accelZ - lastAccelX
                        - lastAccelY - lastAccelZ)
                        / diffTime * 10000;
                if (speed > SHAKE_THRESHOLD && !isTossing && !isPaused) {
                    // Same gate as the toss button: the flag is set first, then every fifth
                    // accepted toss shows a held interstitial instead of tossing.
                    isTossing = true;
                    if (++tossCount % 5 == 0) {
                        if (interstitialAd != null) {
                            interstitialAd.show(this);
                        } else {
                            tossCoin();
                        }
                    } else {
                        tossCoin();
                    }
                }

                // The previous values are updated on every sampled reading, whether or not a toss
                // started.
                lastAccelX = accelX;
                lastAccelY = accelY;
                lastAccelZ = accelZ;
            }
        }
    }
}
