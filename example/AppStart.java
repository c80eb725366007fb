/*
 * Asks the package manager for this app's launcher activities and drives each one through
 * Robolectric. It then walks each window's view tree depth-first, printing text. At the end it
 * filters everything Robolectric captured in Logcat down to STUB_TAGS. ChannelExample reuses that
 * filter.
 */
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app under Robolectric as its host: the Application from the manifest, then each
 * MAIN/LAUNCHER activity that the manifest names. Prints the text each screen shows and the Logcat
 * lines of the stand-ins in stubs/. Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart
{
    /**
     * These are the Logcat tags whose lines printStubLog passes through. A line with any other tag
     * is dropped.
     */
    static final List<String> STUB_TAGS = Arrays.asList("Ads", "AppsFlyer", "FirebaseAnalytics");

    @Test
    public void start() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        // setPackage keeps the query to this app's own activities, so launchers of other installed
        // packages are never started.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(launcher, 0))
        {
            // setup() runs create, start, postCreate, resume and visible, so the decor view
            // already holds the laid-out screen when print walks it.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(info.activityInfo.name).asSubclass(Activity.class)).setup().get();
            System.out.println("Screen " + info.activityInfo.name + ":");
            print(activity.getWindow().getDecorView());
        }
        printStubLog();
    }

    static void printStubLog()
    {
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
        {
            if (STUB_TAGS.contains(item.tag))
            {
                System.out.println("  [" + item.tag + "] " + item.msg);
            }
        }
    }

    private static void print(View view)
    {
        // An invisible or gone view ends the walk at that point, so text inside a hidden layout is
        // never printed, even if the text view itself is visible.
        if (view.getVisibility() != View.VISIBLE)
        {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
        {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
