import com.example.flip_coin.MainActivity;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Does the Dart side's part: starts the Flutter host activity and sends three calls on the
 * analytics channel, printing each reply and what Firebase and AppsFlyer were given.
 * Run: mvn -q test -Dtest=ChannelExample
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelExample
{
    @Test
    public void callTheAnalyticsChannel()
    {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BinaryMessenger messenger = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
        // revenue is sent as an Integer here; AnalyticsTest shows that the AppsFlyer line then
        // carries it as 5.0.
        send(messenger, new MethodCall("logPurchase", Map.of("revenue", 5, "currency", "USD", "sourceTag", "Shop")));
        // These two methods take no arguments, so null is sent. AnalyticsTest shows the handler
        // accepts null even for logPurchase.
        send(messenger, new MethodCall("logOnboardingStart", null));
        send(messenger, new MethodCall("logShare", null));
    }

    private static void send(BinaryMessenger messenger, MethodCall call)
    {
        ShadowLog.clear();
        // The channel name must match the handler's exactly; a call on any other name reaches no
        // handler.
        messenger.send("com.example.flip_coin/analytics", call, new MethodChannel.Result()
        {
            @Override
            public void success(Object result)
            {
                System.out.println(call.method + " " + call.arguments + " -> success(" + result + ")");
            }

            @Override
            public void notImplemented()
            {
                System.out.println(call.method + " " + call.arguments + " -> notImplemented");
            }
        });
        AppStart.printStubLog();
    }
}
