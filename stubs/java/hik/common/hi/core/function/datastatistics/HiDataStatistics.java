// Stand-in for the platform's analytics (hik.common.hi.core.function.datastatistics): events go to the log.
package hik.common.hi.core.function.datastatistics;

import android.content.Context;
import android.util.Log;

public class HiDataStatistics {

    private static final HiDataStatistics INSTANCE = new HiDataStatistics();

    public static HiDataStatistics getInstance() {
        return INSTANCE;
    }

    public void logEvent(Context context, String event) {
        Log.i("HiDataStatistics", "event " + event + " from " + (context == null ? null : context.getPackageName()));
    }
}
