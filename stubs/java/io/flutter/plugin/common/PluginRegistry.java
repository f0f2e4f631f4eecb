// Stand-in for the Flutter engine host (io.flutter): listener types of the plug-in registry.
package io.flutter.plugin.common;

import android.content.Intent;

public interface PluginRegistry {
    interface NewIntentListener {
        boolean onNewIntent(Intent intent);
    }
}
