package cu.obtetia.qvacall.coveretecsa.UI;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Registered by AppController for every activity of the app. It counts the activities that are
 * started and resumed, so the background tasks can tell whether a progress dialog can be shown.
 */
public class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {
    private static int started;
    private static int resumed;
    private static boolean connected;

    /**
     * True while an activity of the app is resumed (in front and taking input).
     */
    public static boolean isActive() {
        return resumed > 0;
    }

    /**
     * True while an activity of the app is started (visible).
     */
    public static boolean isInForeground() {
        return started > 0;
    }

    /**
     * Called after a successful Wi-Fi login.
     */
    public static void markConnected() {
        connected = true;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumed++;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        resumed--;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        started--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
