// Stand-in for Flutter's BinaryMessenger (see README): it keeps each channel's handler by name, and
// send() is the Dart side's part, delivering a call on a named channel without a binary codec.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    public void send(String channel, MethodCall call, MethodChannel.Result reply) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            // With no handler the call gets notImplemented, which real Flutter reports to Dart as
            // MissingPluginException.
            reply.notImplemented();
        } else {
            handler.onMethodCall(call, reply);
        }
    }
}
