package com.rendatra.coinflip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import util.FlipAnimation;
import util.InterstitialCallback;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    /**
     * The controller is built but not yet created. Each test calls setup itself, and some tests
     * call pause and resume, so each test has one activity.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);

    private SharedPreferences prefs()
    {
        // Robolectric gives each test fresh preferences, so this file starts empty unless a test
        // writes to it before setup.
        return RuntimeEnvironment.getApplication().getSharedPreferences("FalconcoinFlip", Context.MODE_PRIVATE);
    }

    private static void idle(long millis)
    {
        // Advances the main looper's clock by millis and runs the tasks that fall due; idle(0)
        // runs only tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static boolean logged(String tag, String message)
    {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.equals(message));
    }

    /** One press and the flip animation run to its end; returns the result shown. */
    private String toss(MainActivity activity)
    {
        activity.tossButton.performClick();
        idle(2100);
        return activity.resultText.getText().toString();
    }

    private int total()
    {
        // Missing keys count as 0, so this is 0 on a fresh install.
        return prefs().getInt("heads", 0) + prefs().getInt("tails", 0);
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void openShowsStoredTotalsLoadsBannerAndRequestsInterstitial()
    {
        // The value is written before setup so that onCreate reads 3 heads. commit finishes the
        // write before the activity is built.
        prefs().edit().putInt("heads", 3).commit();
        MainActivity activity = controller.setup().get();

        assertEquals("Heads: 3", activity.headsCountText.getText().toString());
        assertEquals("Tails: 0", activity.tailsCountText.getText().toString());
        assertTrue(activity.bannerContainer.getChildAt(0) instanceof AdView);
        assertTrue(logged("Ads", "AdView loadAd ca-app-pub-0000000000000000/0000000000 411x50"));
        assertTrue(logged("Ads", "MobileAds initialize"));
        assertTrue(logged("AppsFlyer", "start YOUR_APPSFLYER_DEV_KEY"));
        // The interstitial has arrived without any looper idle, so InterstitialCallback has
        // already set the field during setup.
        assertNotNull(activity.interstitialAd);
    }

    @Test
    public void tossButtonFlipsPlaysSoundAndCountsTheResult()
    {
        // Gives the app's coin_toss_2sec resource a 2000 ms duration, because ShadowMediaPlayer
        // rejects a data source with no registered media info.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.rendatra.coinflip/" + R.raw.coin_toss_2sec),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        MainActivity activity = controller.setup().get();
        // Kept so the assertions below can show that a press releases the player made in setup and
        // starts a new one.
        MediaPlayer created = activity.mediaPlayer;

        activity.tossButton.performClick();
        assertTrue(activity.flipper.getAnimation() instanceof FlipAnimation);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(activity.mediaPlayer).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(created).getState());
        // A second press during the flip is ignored: tossCount stays 1 and the result stays
        // hidden.
        activity.tossButton.performClick();
        assertEquals(1, activity.tossCount);
        assertEquals(View.INVISIBLE, activity.resultText.getVisibility());

        idle(2100);
        boolean heads = activity.resultText.getText().toString().equals("Heads!");
        assertTrue(heads || activity.resultText.getText().toString().equals("Tails!"));
        assertEquals(View.VISIBLE, activity.resultText.getVisibility());
        // The face left showing matches the result text, and only that side's stored total and
        // label went up.
        assertEquals(heads ? View.VISIBLE : View.GONE, activity.headImage.getVisibility());
        assertEquals(heads ? View.GONE : View.VISIBLE, activity.tailImage.getVisibility());
        assertEquals(heads ? 1 : 0, prefs().getInt("heads", 0));
        assertEquals(heads ? 0 : 1, prefs().getInt("tails", 0));
        assertEquals(heads ? "Heads: 1" : "Tails: 1",
                (heads ? activity.headsCountText : activity.tailsCountText).getText().toString());
        assertFalse(activity.isTossing);
    }

    /** An accelerometer reading 200 ms after the last one, so past the 100 ms gate. */
    private static void sense(MainActivity activity, float x)
    {
        activity.lastSensorTime = System.currentTimeMillis() - 200;
        activity.onSensorChanged(SensorManager.SENSOR_ACCELEROMETER, new float[] {x, 0, 10});
    }

    @Test
    public void shakePastThresholdTossesUnlessPausedOrTossing()
    {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        MainActivity activity = controller.setup().get();
        // A still reading right after setup does not toss.
        sense(activity, 0);
        assertFalse(activity.isTossing);

        controller.pause();
        // pause unregisters the listener. A reading passed by direct call while paused still does
        // not toss.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        sense(activity, 30);
        assertFalse(activity.isTossing);

        controller.resume();
        assertEquals(1, shadowOf(sensors).getListeners().size());
        // Setting lastSensorTime to now puts this reading inside the gate, so it is dropped.
        activity.lastSensorTime = System.currentTimeMillis();
        activity.onSensorChanged(SensorManager.SENSOR_ACCELEROMETER, new float[] {0, 0, 10});
        assertFalse(activity.isTossing);
        // The same reading that did nothing after setup now tosses. Whether a reading tosses
        // depends on earlier readings, not on this one alone.
        sense(activity, 0);
        assertTrue(activity.isTossing);

        // A shake during a toss neither starts a second one nor adds to tossCount.
        sense(activity, 30);
        assertEquals(1, activity.tossCount);
        idle(2100);
        // After the flip ends, exactly one result has been stored.
        assertEquals(1, total());
    }

    @Test
    public void everyFifthTossShowsTheInterstitialThenTosses()
    {
        MainActivity activity = controller.setup().get();
        // Runs the work that setup posted to the main looper before the first press.
        idle(0);
        // Presses 1 to 4 flip normally; the count of presses decides when the ad shows.
        for (int i = 0; i < 4; i++)
        {
            toss(activity);
        }
        assertFalse(logged("Ads", "InterstitialAd show"));

        // The fifth press shows the ad instead of flipping at once. After idling, the toss it
        // stood in for has still been counted, and isTossing is clear.
        activity.tossButton.performClick();
        assertTrue(logged("Ads", "InterstitialAd show"));
        idle(2100);
        assertEquals(5, total());
        assertFalse(activity.isTossing);

        // The sixth press flips normally again.
        toss(activity);
        assertEquals(6, total());
    }

    @Test
    public void fifthTossWithoutLoadedInterstitialTossesAtOnce()
    {
        MainActivity activity = controller.setup().get();
        idle(0);
        // The failure path is called directly to drop the ad loaded during setup.
        new InterstitialCallback(activity).onAdFailedToLoad(new LoadAdError());
        assertNull(activity.interstitialAd);
        // With no ad loaded, the fifth press flips like the others and no show is logged.
        for (int i = 0; i < 5; i++)
        {
            toss(activity);
        }
        assertFalse(logged("Ads", "InterstitialAd show"));
        assertEquals(5, total());
    }

    @Test
    public void resetZeroesBothTotalsAndHidesResult()
    {
        prefs().edit().putInt("heads", 2).putInt("tails", 3).commit();
        MainActivity activity = controller.setup().get();
        toss(activity);
        assertEquals(View.VISIBLE, activity.resultText.getVisibility());

        activity.resetButton.performClick();
        assertEquals("Heads: 0", activity.headsCountText.getText().toString());
        assertEquals("Tails: 0", activity.tailsCountText.getText().toString());
        assertEquals(0, total());
        // Reset zeroes both stored totals, not only the labels, and hides the last result.
        assertEquals(View.INVISIBLE, activity.resultText.getVisibility());
    }

    @Test
    public void arrowsStepThroughTheDesignsAndHideAtTheEnds()
    {
        MainActivity activity = controller.setup().get();
        // The first design has no previous arrow.
        assertEquals(View.INVISIBLE, activity.navigateBeforeButton.getVisibility());
        // Index 21 is the last design, where the next arrow hides. The 22nd press changes nothing,
        // which Math.min reflects.
        for (int i = 1; i <= 22; i++)
        {
            activity.navigateNextButton.performClick();
            int index = Math.min(i, 21);
            assertEquals(activity.headImages[index], shadowOf(activity.headImage.getDrawable()).getCreatedFromResId());
            assertEquals(activity.tailImages[index], shadowOf(activity.tailImage.getDrawable()).getCreatedFromResId());
        }
        assertEquals(View.INVISIBLE, activity.navigateNextButton.getVisibility());
        assertEquals(View.VISIBLE, activity.navigateBeforeButton.getVisibility());

        // Going back from 20 to 0 takes 21 presses; the extra press at -1 stays on design 0.
        for (int i = 20; i >= -1; i--)
        {
            activity.navigateBeforeButton.performClick();
            assertEquals(activity.headImages[Math.max(i, 0)], shadowOf(activity.headImage.getDrawable()).getCreatedFromResId());
        }
        assertEquals(View.INVISIBLE, activity.navigateBeforeButton.getVisibility());
        assertEquals(View.VISIBLE, activity.navigateNextButton.getVisibility());
    }

    @Test
    public void settingsAreaOpensAboutScreen()
    {
        MainActivity activity = controller.setup().get();
        // A click on settingLayout itself starts AboutActivity.
        activity.settingLayout.performClick();
        assertEquals(AboutActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
