// Replaces the platform framework (hik.common.hi.framework): the application base that finds the app's module
// delegate through its generated proxies, forwards the application lifecycle and foreground/background changes to it,
// tracks the current activity and hands incoming platform pushes to it.
package hik.common.hi.framework.manager;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import hik.common.hi.framework.module.interfaces.IHiApplicationDelegate;
import hik.common.hi.framework.modulecompiler.proxy.IHiApplicationDelegateProxy;
import hik.common.hi.framework.modulecompiler.proxy.IHiModuleInfoProxy;

public class HiFrameworkApplication extends Application {
    private static final String TAG = "HiFrameworkApplication";

    private final List<IHiApplicationDelegate> delegates = new ArrayList<>();
    private Activity currentActivity;
    private int startedActivities;

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityTracker());
        IHiApplicationDelegate delegate = loadDelegate(getPackageName());
        if (delegate != null) {
            delegates.add(delegate);
            delegate.onCreate();
        }
    }

    /** The module named by {@code <package>.HiModuleInfo$$HiProxy}, its delegate named by its HiApplicationDelegate proxy. */
    private static IHiApplicationDelegate loadDelegate(String packageName) {
        try {
            IHiModuleInfoProxy module = (IHiModuleInfoProxy) Class.forName(packageName + ".HiModuleInfo$$HiProxy")
                    .getDeclaredConstructor().newInstance();
            IHiApplicationDelegateProxy proxy = (IHiApplicationDelegateProxy) Class.forName(
                    module.getModulePackage() + ".HiApplicationDelegate$$HiProxy").getDeclaredConstructor().newInstance();
            Log.i(TAG, "module " + module.getModuleName() + ": " + proxy.getCanonicalName());
            return (IHiApplicationDelegate) Class.forName(proxy.getCanonicalName()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            Log.w(TAG, "no module delegate in " + packageName, e);
            return null;
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        for (IHiApplicationDelegate delegate : delegates) {
            delegate.onTerminate();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        for (IHiApplicationDelegate delegate : delegates) {
            delegate.onLowMemory();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        for (IHiApplicationDelegate delegate : delegates) {
            delegate.onTrimMemory(level);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (IHiApplicationDelegate delegate : delegates) {
            delegate.onConfigurationChanged(newConfig);
        }
    }

    /** The activity resumed last, until it is destroyed. */
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /** True while none of the app's activities is started (visible). */
    public boolean isAppRunningBackground() {
        return startedActivities == 0;
    }

    /** A push from the platform, handed to every module delegate. */
    public void receiveRemoteNotification(boolean allowNotification, Map<String, Object> notificationData) {
        for (IHiApplicationDelegate delegate : delegates) {
            delegate.receiveRemoteNotification(allowNotification, notificationData);
        }
    }

    private class ActivityTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (startedActivities++ == 0) {
                for (IHiApplicationDelegate delegate : delegates) {
                    delegate.enterForeground();
                }
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            currentActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (--startedActivities == 0) {
                for (IHiApplicationDelegate delegate : delegates) {
                    delegate.enterBackground();
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (currentActivity == activity) {
                currentActivity = null;
            }
        }
    }
}
