/*
 * Creates one new instance of each of five plug-in classes and adds it to the given engine's
 * plug-in registry, in the order listed. Adding a plug-in is when the engine attaches it, so
 * plug-ins whose attach step depends on an earlier one rely on this order.
 */
package io.flutter.plugins;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers the app's plug-ins with an engine, as the Flutter tool generates it.
 */
@Keep
public final class GeneratedPluginRegistrant {
    public static void registerWith(@NonNull FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new com.obvira.security.SecurityPlugin());
        flutterEngine.getPlugins().add(new hik.isms.flutter.plugins.core_server_client.CoreServerClientPlugin());
        flutterEngine.getPlugins().add(new com.mellera.flutter_blog.BlogFlutterPlugin());
        flutterEngine.getPlugins().add(new com.obvira.plugin.umeng_push.UmengMessagingPlugin());
        flutterEngine.getPlugins().add(new com.obvira.plugin.flutter_vmsphone.FlutterVmsphonePlugin());
    }
}
