// Stand-in for the Flutter engine host (io.flutter): the messenger that joins named channels to Dart.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /**
     * Flutter's messenger exchanges encoded byte buffers; method handlers belong to MethodChannel.
     */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    void invokeMethod(String channel, String method, Object arguments);
}
