/*
 * Shows a floating window through FloatingWindowManager while the app is licensed or within its
 * install test period and the floating-window preference is on. onStartCommand first handles
 * foreground-notification actions, then stops the service if overlay permission is missing.
 * Otherwise it attaches the window and marks the service running, and it stops itself when neither
 * the license nor the test-period conditions allow the window. onDestroy detaches the window and
 * clears the static manager, so the next onCreate builds a new one.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Services;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;

import cu.obtetia.qvacall.common.Manager.LicenseManager2;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.FloatingWindowManager;
import cu.obtetia.qvacall.coveretecsa.etecsa.commands.NotificationHelper;

public class SpecialFloatingWindowService extends Service {
    public static final String ACTION_START_FOREGROUND_SERVICE = "ACTION_START_FOREGROUND_SERVICE";
    public static final String ACTION_CHANGE_FOREGROUND_SERVICE = "ACTION_CHANGE_FOREGROUND_SERVICE";
    public static final String ACTION_STOP_FOREGROUND_SERVICE = "ACTION_STOP_FOREGROUND_SERVICE";
    public static boolean running = false;
    /**
     * Static so it outlives one instance; onCreate creates it only when it is null, and onDestroy
     * detaches and clears it.
     */
    private static FloatingWindowManager specialFloatWindow = null;

    @Override
    public void onCreate(){
        super.onCreate();
        if(specialFloatWindow == null){
            specialFloatWindow = new FloatingWindowManager(this);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case ACTION_START_FOREGROUND_SERVICE:
                        moveToForeground();
                        break;
                    case ACTION_CHANGE_FOREGROUND_SERVICE:
                        changeNotification();
                        break;
                    case ACTION_STOP_FOREGROUND_SERVICE:
                        stopForegroundService();
                        break;
                }
            }
        }

        // Check if permission has been granted and check if we can show or not the Floating Window
        if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(this)) {
            running = false;
            stopSelf();
            return START_NOT_STICKY;
        }

        // First attach happens only when the service is not running, the license or the install
        // test allows it, and the preference is on; a successful attach marks the service running
        // and keeps it sticky.
        if (!running && (LicenseManager2.isLicensed(this) || Utils.test24HorasInstall(this)) && Preferences.use_floating_window(this)) {
            //Then we attach the window, if that fail let's stop the service
            if(specialFloatWindow.attachToWindow()){
                running = true;
                return START_STICKY;
            }
        }

        // Reached when the service is already running or the first attach failed. A licensed app
        // keeps the service even if attach failed. An unlicensed one continues only if the test
        // period holds, the preference is on and attachToWindow succeeds; this calls attach again
        // even while running. Otherwise the service stops.
        if(!LicenseManager2.isLicensed(this) && !(Utils.test24HorasInstall(this) && Preferences.use_floating_window(this) && specialFloatWindow.attachToWindow())){
            //Let's stop the service
            running = false;
            stopSelf();
            return START_NOT_STICKY;
        }else{
            return START_STICKY;
        }
    }

    @Override
    public void onDestroy() {
        //Destroy the Floating Window
        if (specialFloatWindow != null){
            running = false;
            specialFloatWindow.detachFromWindow();
            specialFloatWindow = null;
        }
        super.onDestroy();
    }

    private void changeNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = NotificationHelper.getForegroundNotification(this);
            super.startForeground(NotificationHelper.wifiOffNotificationId, notification);
        }
    }

    private void moveToForeground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (Preferences.shownotificationPerma(this)) {
                Notification notification = NotificationHelper.showPermanentNotification(this, true, false);
                if (notification != null)
                    super.startForeground(NotificationHelper.permanentNotificationId, notification);
                else {
                    notification = NotificationHelper.getForegroundNotification(this);
                    super.startForeground(NotificationHelper.wifiOffNotificationId, notification);
                }
            } else {
                Notification notification = NotificationHelper.getForegroundNotification(this);
                super.startForeground(NotificationHelper.wifiOffNotificationId, notification);
            }
        }
    }

    private void stopForegroundService() {
        try{
            // Exceptions from stopForeground are printed so that stopSelf still runs.
            super.stopForeground(true);
        } catch (Exception e){
            e.printStackTrace();
        }
        super.stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
