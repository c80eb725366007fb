package com.example.flip_coin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest
{
    private final Application app = RuntimeEnvironment.getApplication();

    /** What the stand-in for the given service was given, a line per event. */
    private static List<String> events(String tag)
    {
        // substring(9) drops "logEvent " (8 letters plus the space).
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg)
                .filter(msg -> msg.startsWith("logEvent ")).map(msg -> msg.substring(9))
                .collect(Collectors.toList());
    }

    private static long count(String tag, String event)
    {
        // The trailing space keeps "purchase" from also counting "purchase_attempt" or
        // "purchase_failed" lines.
        return events(tag).stream().filter(line -> line.startsWith(event + " ")).count();
    }

    @Test
    public void appStartLogsInstallOncePerInstall()
    {
        // Robolectric ran the Application's onCreate before this line, and that run logged install
        // once to each service.
        assertEquals(1, count("FirebaseAnalytics", "install"));
        assertEquals(1, count("AppsFlyer", "install"));

        // A second onCreate leaves both counts at 1, so install is logged only on the first start.
        app.onCreate();
        assertEquals(1, count("FirebaseAnalytics", "install"));
        assertEquals(1, count("AppsFlyer", "install"));
    }

    @Test
    public void flutterHostLogsFirstOpenOnce()
    {
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, count("FirebaseAnalytics", "first_open"));
        assertEquals(1, count("AppsFlyer", "first_open"));

        // Only Firebase is rechecked after the second activity; it still holds a single
        // first_open.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, count("FirebaseAnalytics", "first_open"));
    }

    /**
     * Builds an ordered map from alternating keys and values; for example, args("a", 1, "b", 2)
     * gives {a=1, b=2}. An odd count throws ArrayIndexOutOfBoundsException at the last key, and a
     * non-String key throws ClassCastException.
     */
    private static Map<String, Object> args(Object... keysAndValues)
    {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2)
        {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Test
    public void analyticsChannelLogsEachMethodsEvent()
    {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BinaryMessenger messenger = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
        // Each row holds a method name, its arguments, and the AppsFlyer line expected, or null
        // where nothing should be logged. The rows show the handler turning camelCase keys into
        // snake_case and an integer revenue into a double. They also show a null argument map
        // giving revenue 0.0 with an empty currency, and logSubscriptionCancelled logging
        // subscription_canceled.
        Object[][] calls = {
                {"logOnboardingStart", args(), "onboarding_start {}"},
                {"logOnboardingComplete", args(), "onboarding_complete {}"},
                {"logFirstCoreActionCompleted", args("featureName", "flip"), "first_core_action_completed {feature_name=flip}"},
                {"logCoreActionCompleted", args("featureName", "flip"), "core_action_completed {feature_name=flip}"},
                {"logPaywallViewed", args("paywallId", "pw1"), "paywall_viewed {paywall_id=pw1}"},
                {"logPaywallVariantViewed", args("experimentId", "e1", "variant", "B"),
                        "paywall_variant_viewed {experiment_id=e1, variant=B}"},
                {"logPurchaseAttempt", args("planId", "p1"), "purchase_attempt {plan_id=p1}"},
                {"logPurchase", args("revenue", 5, "currency", "USD"), "purchase {revenue=5.0, currency=USD}"},
                {"logSubscriptionRenewed", args("planId", "p1"), "subscription_renewed {plan_id=p1}"},
                {"logSubscriptionCancelled", args("reason", "price"), "subscription_canceled {reason=price}"},
                {"logTrialStarted", args("planId", "p1"), "trial_started {plan_id=p1}"},
                {"logTrialExpired", args("converted", true), "trial_expired {converted=true}"},
                {"logPurchaseFailed", args("reason", "declined"), "purchase_failed {reason=declined}"},
                {"logRestorePurchaseClicked", args(), "restore_purchase_clicked {}"},
                {"logRestorePurchaseSuccess", args(), "restore_purchase_success {}"},
                {"logPurchase", null, "purchase {revenue=0.0, currency=}"},
                {"logSomethingElse", args(), null},
        };
        List<String> replies = new ArrayList<>();
        // Replies are collected in sending order, so index 16 answers the seventeenth row,
        // logSomethingElse.
        MethodChannel.Result result = new MethodChannel.Result()
        {
            @Override
            public void success(Object reply)
            {
                replies.add("success " + reply);
            }

            @Override
            public void notImplemented()
            {
                replies.add("notImplemented");
            }
        };
        // The list starts from what AppsFlyer already holds, because setup has logged first_open
        // before any call is sent.
        List<String> expected = new ArrayList<>(events("AppsFlyer"));
        for (Object[] call : calls)
        {
            messenger.send("com.example.flip_coin/analytics", new MethodCall((String) call[0], call[1]), result);
            if (call[2] != null)
            {
                expected.add((String) call[2]);
            }
        }
        // Comparing whole lists checks the order too, and checks that the unknown method added no
        // line.
        assertEquals(expected, events("AppsFlyer"));
        // The 16 known methods each answer success(null).
        assertEquals(16, replies.stream().filter("success null"::equals).count());
        assertEquals("notImplemented", replies.get(16));
    }

    @Test
    public void eventsAreCleanedTypedAndFilteredPerService() throws Exception
    {
        // With the first two flags true, both services receive events, as the two lists below
        // show. The third flag is the debug flag, which the toast test turns on.
        AppAnalyticsEvents analytics = new AppAnalyticsEvents(FirebaseAnalytics.getInstance(app), true, true, false);
        // sendEvent is private, so it is reached by reflection with its exact parameter types. If
        // its signature changes, getDeclaredMethod throws NoSuchMethodException.
        Method sendEvent = AppAnalyticsEvents.class.getDeclaredMethod("sendEvent",
                android.content.Context.class, String.class, String.class, Map.class, boolean.class);
        sendEvent.setAccessible(true);
        String longName = "a_very_long_event_name_that_is_over_forty_chars";
        // For Firebase, characters such as - and ! are removed from the name and keys, the "!!"
        // key is dropped since nothing is left of it, the null value is dropped, and values become
        // quoted strings. AppsFlyer keeps everything as given except the null value.
        sendEvent.invoke(analytics, app, "Test", "paywall-viewed!", args("plan-id", "p1", "!!", 1, "n", null), false);
        // The 47-character name is cut to its first 40 characters for Firebase, and no parameters
        // reach Firebase as null. AppsFlyer keeps the full name and an empty map.
        sendEvent.invoke(analytics, app, "Test", longName, args(), false);
        // A name that cleans to nothing is logged to Firebase as "event". The AppsFlyer line for
        // it, last + 2, is left unchecked.
        sendEvent.invoke(analytics, app, "Test", "!!!", args(), false);
        analytics.logTrialExpired(app, "Test", true, false);
        analytics.logPurchase(app, "Test", 5.0, "USD", false);
        analytics.logFirstCoreActionCompleted(app, false, "Test", null);

        List<String> firebase = events("FirebaseAnalytics");
        List<String> appsFlyer = events("AppsFlyer");
        // The six calls above produce the last six logEvent lines of each service, so indices
        // count back from the end. Earlier lines come from app start.
        int last = firebase.size() - 6;
        assertEquals("paywallviewed {planid=\"p1\"}", firebase.get(last));
        assertEquals("a_very_long_event_name_that_is_over_fort null", firebase.get(last + 1));
        assertEquals("event null", firebase.get(last + 2));
        // The boolean becomes a quoted string for Firebase, while the purchase revenue below stays
        // a double.
        assertEquals("trial_expired {converted=\"true\"}", firebase.get(last + 3));
        assertEquals("purchase {currency=\"USD\", revenue=5.0}", firebase.get(last + 4));
        assertEquals("first_core_action_completed null", firebase.get(last + 5));
        last = appsFlyer.size() - 6;
        assertEquals("paywall-viewed! {plan-id=p1, !!=1}", appsFlyer.get(last));
        assertEquals(longName + " {}", appsFlyer.get(last + 1));
        assertEquals("trial_expired {converted=true}", appsFlyer.get(last + 3));
        assertEquals("first_core_action_completed {}", appsFlyer.get(last + 5));
    }

    @Test
    public void debugToastAndLogNeedBothFlagsAndNameTheSource()
    {
        FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(app);
        // The instance's debug flag is off, so there is no toast even though the call asks for
        // one.
        new AppAnalyticsEvents(firebase, true, false, false).logInstall(app, true, "Home");
        // The debug flag is on, but the call's own flag is false, so there is still no toast.
        new AppAnalyticsEvents(firebase, true, false, true).logInstall(app, false, "Home");
        assertEquals(0, ShadowToast.shownToastCount());

        // The source is trimmed, which gives the "[Home]" prefix and the log tag
        // AppAnalyticsEvents-Home.
        new AppAnalyticsEvents(firebase, true, false, true).logInstall(app, true, " Home ");
        assertEquals("[Home] Event: install -> Firebase", ShadowToast.getTextOfLatestToast());
        assertEquals("Event: install -> Firebase", ShadowLog.getLogsForTag("AppAnalyticsEvents-Home").get(0).msg);
        assertEquals(Log.DEBUG, ShadowLog.getLogsForTag("AppAnalyticsEvents-Home").get(0).type);

        // A blank source is shown as [AnalyticsTest], this class's name. With only the second flag
        // on, the toast names AppsFlyer and lists each parameter after a bar.
        new AppAnalyticsEvents(firebase, false, true, true).logPurchase(app, true, " ", 1.5, "EUR");
        assertEquals("[AnalyticsTest] Event: purchase -> AppsFlyer | revenue=1.5 | currency=EUR",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storedInstanceIsRequiredBeforeCompanionCalls() throws Exception
    {
        // Reflection with a null target clears the static storedInstance, so the companion has no
        // instance.
        Field stored = AppAnalyticsEvents.class.getDeclaredField("storedInstance");
        stored.setAccessible(true);
        stored.set(null, null);
        // The getter and a companion logging call both throw IllegalStateException while nothing
        // is stored.
        assertThrows(IllegalStateException.class, AppAnalyticsEvents.Companion::getInstance);
        assertThrows(IllegalStateException.class, () -> AppAnalyticsEvents.Companion.logInstall(app, false, null));
    }
}
