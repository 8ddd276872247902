/*
 * Runs the Wi-Fi floating window countdown with a notification while the Wi-Fi floating-window
 * preference is on and overlay permission is granted. A start command that finds the service not
 * yet running starts the countdown and, on success, creates the channel and shows the
 * notification. Every other case stops the service, including a second start command that arrives
 * while it is already running. onDestroy closes the window and hides the notification.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Services;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;

import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.WifiFloatingWindow;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.notifications.ConnectionNotifier;

public class WifiSpecialFloatingWindowService extends Service {
    public static boolean running = false;
    /**
     * Static and created in onCreate only when null; onDestroy closes and clears it.
     */
    private static WifiFloatingWindow specialFloatWindow = null;
    private final ConnectionNotifier mNotificationPresenter = new ConnectionNotifier(this);

    @Override
    public void onCreate(){
        super.onCreate();
        if(specialFloatWindow == null){
            specialFloatWindow = new WifiFloatingWindow(this);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Check if permission has been granted and check if we can show or not the Floating Window
        if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(this)) {
            running = false;
            stopSelf();
            return START_NOT_STICKY;
        }

        if (!running && Preferences.use_wifi_floating_window(this)) {
            //Then we attach the window, if that fail let's stop the service
            if(specialFloatWindow.startCountdown()){
                // The channel is created before the notification is shown, because on API 26+ a
                // notification needs an existing channel.
                mNotificationPresenter.createChannel();
                showNotification();
                running = true;
                return START_STICKY;
            }
        }
        //Let's stop the service
        running = false;
        stopSelf();
        return START_NOT_STICKY;
    }

    private void showNotification() {
        // The notification is shown with empty text.
        mNotificationPresenter.showNotification("");
    }

    @Override
    public void onDestroy() {
        //Destroy the Floating Window
        if (specialFloatWindow != null){
            running = false;
            specialFloatWindow.close();
            specialFloatWindow = null;
        }
        mNotificationPresenter.hideNotification();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
