// Stand-in for the Flutter engine host (io.flutter): the messenger between the plug-ins and the Dart side. It keeps
// each channel's handler, delivers a call from Dart and collects the reply, and records what the app sends to Dart.
package io.flutter.embedding.engine.dart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    /** Calls the app sent to Dart, as "channel method arguments", oldest first. */
    public final List<String> sentToDart = new ArrayList<>();

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public synchronized void invokeMethod(String channel, String method, Object arguments) {
        // Only recorded here; Flutter's channels encode the call and send it to Dart.
        sentToDart.add(channel + " " + method + " " + arguments);
    }

    /** Delivers a call from Dart; the returned reply is filled when the handler answers. */
    public Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        // Flutter gives Dart an empty reply here, which its MethodChannel turns into
        // MissingPluginException.
        if (handler == null) {
            reply.set("no handler");
            return reply;
        }
        try {
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        } catch (RuntimeException e) {
            reply.error("error", e.getMessage(), null);
        }
        return reply;
    }

    public static class Reply implements MethodChannel.Result {
        private String text;

        public synchronized String get() {
            return text;
        }

        /**
         * A second reply overwrites the first here; Flutter throws IllegalStateException.
         */
        synchronized void set(String text) {
            this.text = text;
        }

        @Override
        public void success(Object result) {
            set("success " + result);
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            set("error " + errorCode + " " + errorMessage);
        }

        @Override
        public void notImplemented() {
            set("notImplemented");
        }
    }
}
