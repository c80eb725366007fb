package com.rendatra.coinflip;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowMetrics;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Calendar;

public class AboutActivity extends Activity
{
    public LinearLayout cancelButton;
    public ImageView facebookIcon, twitterIcon, instagramIcon, linkedinIcon;
    public TextView versionText, copyrightText;
    public AdView adView;
    public FrameLayout adContainer;
    /**
     * Constant selector for the Twitter and LinkedIn switches. At 0, both switches always take
     * case 0 and open their page.
     */
    public final static int initialIndex = 0;

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

         adContainer=findViewById(R.id.adContainer);

        // The completion listener is empty, so the ad load below does not wait for initialization
        // to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        adView = new AdView(this);
        adContainer.addView(adView);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");


        // Get the window bounds in pixels
        WindowMetrics windowMetrics = getWindowManager().getCurrentWindowMetrics();
        Rect bounds = windowMetrics.getBounds();

        // Use the container width, or the window width if the container is not laid out yet
        float adWidthPixels = adContainer.getWidth();
        // During onCreate the container has usually not been measured yet, so getWidth returns 0
        // and the full window width is used instead.
        if (adWidthPixels == 0) {
            adWidthPixels = bounds.width();
        }

        // Convert pixels to DP
        int adWidth = (int) (adWidthPixels / getResources().getDisplayMetrics().density);
        // The adaptive size takes a width in dp, and the SDK picks a banner height suited to that
        // width in the current orientation. For example, a 1080 px window at density 2.75 gives
        // 392 dp.
        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
        adView.setAdSize(adSize);

        // Load an ad into the AdView
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        final Calendar cal = Calendar.getInstance();
        final int year = cal.get(Calendar.YEAR);
        cancelButton = findViewById(R.id.Cancelbtn);

        final TextView textView, textView1,appName;
        textView = findViewById(R.id.textView);
        textView1 = findViewById(R.id.textView1);
        appName = findViewById(R.id.app_name);
        versionText=findViewById(R.id.version_code);
        copyrightText=findViewById(R.id.copyrights);

        // The version label is a fixed string, not read from the package info.
        versionText.setText("v6.3");
        copyrightText.setText("Copyright © "+year+" Example Studio." + "\nAll rights reserved.");

        facebookIcon = findViewById(R.id.facebook);
        twitterIcon = findViewById(R.id.twitter);
        linkedinIcon = findViewById(R.id.linkedin);
        instagramIcon = findViewById(R.id.instagram);

        facebookIcon.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                try
                {
                    Uri uri;

                        // This URI targets the Facebook app. If no activity handles it,
                        // startActivity throws ActivityNotFoundException and the catch block opens
                        // the web page in a browser instead.
                        uri = Uri.parse("fb://page/000000000000000");
                        Intent fb_intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(fb_intent);


                }
                catch (Exception e)
                {
                    Uri uri = Uri.parse("http://facebook.com/examplestudio/");
                    Intent fb_intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(fb_intent);
                }
            }
        });
        twitterIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                switch (initialIndex)
                {
                    default:
                        break;
                    case 0:
                    {
                        // The Twitter, LinkedIn and Instagram links go straight to https URLs with
                        // no app-specific attempt first, so whichever app handles the URL opens
                        // them.
                        Uri webpage = Uri.parse("https://twitter.com/ExampleStudio");
                        Intent new_intent = new Intent(Intent.ACTION_VIEW, webpage);
                        startActivity(new_intent);
                        break;
                    }
                }
            }
        });
        linkedinIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                switch (initialIndex)
                {
                    default:
                        break;
                    case 0:
                    {
                        Uri webpage = Uri.parse("https://www.linkedin.com/company/example-studio");
                        Intent new_intent = new Intent(Intent.ACTION_VIEW, webpage);
                        startActivity(new_intent);
                        break;
                    }
                }
            }
        });
        //...............FOR INSTAGRAM BUTTON
        instagramIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Uri webpage = Uri.parse("https://www.instagram.com/examplestudio/");
                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                startActivity(intent);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // finish closes this screen. MainActivity starts it with a plain startActivity, so
                // the user returns to the coin screen.
                finish();
            }
        });
    }//END  onCreate METHOD

}//END  AboutActivity CLASS
