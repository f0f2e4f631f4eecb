// Stand-in for the Flutter engine host (io.flutter): there is no Dart runtime to load.
package io.flutter.view;

import android.content.Context;

public class FlutterMain {
    /**
     * Does nothing, unlike Flutter, which loads its native engine here.
     */
    public static void startInitialization(Context applicationContext) {
    }
}
