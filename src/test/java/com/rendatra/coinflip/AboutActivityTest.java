/*
 * Builds a resumed AboutActivity for each test and reads its public views directly. opened clicks
 * an icon, checks that the next started intent is ACTION_VIEW, and returns its URI, so every link
 * is compared as a string. The Facebook icon's app link is started by default; the last test makes
 * that link resolve to nothing, and the web page is opened instead.
 */
package com.rendatra.coinflip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import com.google.android.gms.ads.AdView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest
{
    private final AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();

    private String opened(View icon)
    {
        icon.performClick();
        // If the click started nothing this returns null, and the next line then fails with
        // NullPointerException.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void showsVersionCopyrightAndBanner()
    {
        assertEquals("v6.3", activity.versionText.getText().toString());
        // The expected year comes from today's calendar, so the assertion holds in any year.
        assertEquals("Copyright © " + Calendar.getInstance().get(Calendar.YEAR) + " Example Studio.\nAll rights reserved.",
                activity.copyrightText.getText().toString());
        assertTrue(activity.adContainer.getChildAt(0) instanceof AdView);
        assertTrue(ShadowLog.getLogsForTag("Ads").stream().anyMatch(item -> item.msg.startsWith("AdView loadAd")));
    }

    @Test
    public void socialIconsOpenTheirPagesAndCloseFinishes()
    {
        assertEquals("fb://page/000000000000000", opened(activity.facebookIcon));
        assertEquals("https://twitter.com/ExampleStudio", opened(activity.twitterIcon));
        assertEquals("https://www.linkedin.com/company/example-studio", opened(activity.linkedinIcon));
        assertEquals("https://www.instagram.com/examplestudio/", opened(activity.instagramIcon));

        activity.cancelButton.performClick();
        // isFinishing turns true once finish() has been called.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void facebookOpensWebPageWhenNoAppTakesTheLink()
    {
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://facebook.com/examplestudio/"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);
        // With checkActivities on, starting an intent that no activity takes throws
        // ActivityNotFoundException instead of being recorded.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        // The activity falls back to the web address, so that address is what gets started.
        assertEquals("http://facebook.com/examplestudio/", opened(activity.facebookIcon));
    }
}
