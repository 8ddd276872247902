/*
 * Keeps a balance floating window and a periodic data refresh tied to the mobile data connection.
 * onCreate may build the window, which is shared statically across instances, and registers a
 * connectivity receiver. When mobile data connects, the receiver shows the window, starts a Timer
 * through initDataInfo and UpdateTimerRate, and opens a new CubacelSession; when it disconnects,
 * the receiver hides the window, cancels the timer and closes the latest session. Each timer tick
 * is posted to the Handler's thread, where it runs getDataInfo to feed the widgets and refresh
 * balances. onStartCommand handles foreground-notification actions and stops the service when
 * overlay permission is missing.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Services;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;

import com.obtetia.qvacall.qvacall_core.managers.MiCubacelOfertasManager;
import com.obtetia.qvacall.qvacall_core.managers.WifiNautaManager;
import com.obtetia.qvacall.qvacall_core.session.CubacelSession;

import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.BalanceFloatingWindow;
import cu.obtetia.qvacall.coveretecsa.etecsa.commands.NotificationHelper;
import cu.obtetia.qvacall.coveretecsa.etecsa.tasks.MiCubacelInfoTask;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class IDMFloatingWindowService extends Service {
    /**
     * Static state read from outside the instance. running is set in onStartCommand when overlay
     * permission exists and the IDM background-update preference is on. It is cleared when
     * permission is missing, or in onDestroy when a window exists. current points at the live
     * instance between onCreate and onDestroy.
     */
    public static boolean running = false;
    public static IDMFloatingWindowService current = null;

    public static final String ACTION_START_FOREGROUND_SERVICE = "ACTION_START_FOREGROUND_SERVICE";
    public static final String ACTION_CHANGE_FOREGROUND_SERVICE = "ACTION_CHANGE_FOREGROUND_SERVICE";
    public static final String ACTION_STOP_FOREGROUND_SERVICE = "ACTION_STOP_FOREGROUND_SERVICE";
    /**
     * Static, so the window outlives a single service instance; onCreate builds one only when none
     * exists, and onDestroy removes and clears it.
     */
    private static BalanceFloatingWindow specialFloatWindow = null;
    private Context context;
    /**
     * Registered in ListenToDataChange from onCreate and unregistered in onDestroy, so those two
     * calls must stay paired.
     */
    private BroadcastReceiver receiverAP;

    /**
     * Timer state that UpdateTimerRate rebuilds on every call; stopDataInfo cancels the timer but
     * leaves these fields set.
     */
    TimerTask task;
    Timer timer;
    Handler handler;

    @Override
    public void onCreate(){
        super.onCreate();
        context = this;
        current = this;

        // The window is built only if background updates are enabled when the service is created;
        // turning the preference on later has no effect until onCreate runs again with no window
        // present.
        if(Preferences.getIDMBackgroundUpdate(this) && specialFloatWindow == null){
            specialFloatWindow = new BalanceFloatingWindow(this);
        }

        // Registering here lets connectivity broadcasts arrive as soon as the service exists,
        // whichever start action arrives later.
        ListenToDataChange();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                // An unknown or missing action falls through to the permission check below.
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

        // Check if permission has been granted
        if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(this)) {
            // Without overlay permission on API 23+ the window cannot be drawn, so the service
            // stops itself and asks not to be restarted.
            running = false;
            stopSelf();
            return START_NOT_STICKY;
        }

        // Both branches return START_STICKY; they differ only in that running becomes true here
        // when the IDM background-update preference is on.
        if (!running && Preferences.getIDMBackgroundUpdate(this)) {
            running = true;
            return START_STICKY;
        } else {
            return START_STICKY;
        }
    }

    @Override
    public void onDestroy() {
        //Destroy the Floating Window
        if (specialFloatWindow != null){
            // running is reset only when a window existed; otherwise it keeps its last value.
            running = false;
            specialFloatWindow.removeFromWindow();
            specialFloatWindow = null;
        }
        current = null;
        // Unregistering the receiver and cancelling the timer stop further broadcasts and ticks
        // from reaching this destroyed instance.
        unregisterReceiver(receiverAP);
        stopDataInfo();
        super.onDestroy();
    }

    private void moveToForeground() {
        // Below API 26 nothing is done, so the service is not moved to the foreground there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (Preferences.shownotificationPerma(this)) {
                // The permanent notification is preferred when the user enabled it; a null result
                // falls back to the generic foreground notification under the wifi-off id.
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

    /**
     * On API 26+, re-posts the generic foreground notification under the wifi-off id through
     * startForeground.
     */
    private void changeNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = NotificationHelper.getForegroundNotification(this);
            super.startForeground(NotificationHelper.wifiOffNotificationId, notification);
        }
    }

    private void stopForegroundService() {
        // The notification is removed before stopping; onDestroy then tears down the window, the
        // receiver and the timer.
        super.stopForeground(true);
        super.stopSelf();
    }

    private void ListenToDataChange() {
        receiverAP = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                String action = intent.getAction();

                // Only the legacy CONNECTIVITY_ACTION is handled, and the network state is read
                // from its EXTRA_NETWORK_INFO extra.
                if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    NetworkInfo activeConnection = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                    if (activeConnection != null
                            && activeConnection.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) { //CONNECTED, DISCONNECTED
                        // A mobile connection is recognised by its type or by its type name; Wi-Fi
                        // and other types are ignored.
                        if (activeConnection.getType() == ConnectivityManager.TYPE_MOBILE || activeConnection.getTypeName().equals("MOBILE")) {
                            if(specialFloatWindow != null){
                                specialFloatWindow.showAndRefresh();
                            }
                            try {
                                // The refresh timer starts before the session handling, so a
                                // failing session call does not stop the refresh; any exception in
                                // this block is only printed.
                                initDataInfo();
                                CubacelSession openSession = CubacelSession.latestSession(context);
                                // A leftover latest session that has no accounts is removed before
                                // startSession opens a fresh one, so empty sessions do not
                                // accumulate across reconnects.
                                if (openSession != null && openSession.getAccounts().isEmpty()){
                                    //Delete the useless session
                                    CubacelSession.removeSession(context, openSession);
                                }
                                CubacelSession.startSession(context);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (activeConnection != null
                            && activeConnection.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTED) { //CONNECTED, DISCONNECTED
                        if (activeConnection.getType() == ConnectivityManager.TYPE_MOBILE || activeConnection.getTypeName().equals("MOBILE")) {
                            if(specialFloatWindow != null){
                                specialFloatWindow.removeFromWindow();
                            }
                            try {
                                stopDataInfo();
                                // The end time is the current epoch time in milliseconds.
                                Long now_gmt = new Date().getTime();
                                //Stop the session as soon as the data connection is lost
                                CubacelSession openSession = CubacelSession.latestSession(context);
                                // Only a latest session that has accounts is closed: it gets the
                                // end time and a label from computeUsage, then is saved with
                                // updateSession. Failures are swallowed silently.
                                if (openSession != null && !openSession.getAccounts().isEmpty()) {
                                    openSession.setEndTime(now_gmt);
                                    openSession.setLabel(CubacelSession.computeUsage(context, openSession, true));
                                    CubacelSession.updateSession(context, openSession);
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.setPriority(12345);
        this.registerReceiver(receiverAP, intentFilter);
    }

    private void initDataInfo(){
        // The interval in seconds is the smaller of the IDM rate and the widget rate converted
        // from minutes. For example, an IDM rate of 300 and a widget rate of 2 give 2*60 = 120, so
        // the timer fires every 120 seconds.
        Integer interval_min = Preferences.getIDMBackgroundUpdateRate(context); //seconds
        Integer interval_h = Preferences.getWidgetBackgroundUpdateRate(context) * 60; //minutes converted to seconds

        if(interval_h < interval_min){
            interval_min = interval_h;
        }

        // A result of zero or less makes Timer.schedule throw IllegalArgumentException, which the
        // connectivity receiver catches and prints.
        UpdateTimerRate(interval_min);
    }

    private void stopDataInfo(){
        // timer is not set to null, so a later UpdateTimerRate cancels it again, which Timer
        // tolerates.
        if(timer != null) {
            //Stop the timer if needed
            timer.cancel();
        }
    }

    /**
     * Skips the fetch when offline or when MiCubacelOfertasManager holds nothing. Otherwise the
     * task's data goes to the home widgets. A CONNECTED result also refreshes the floating
     * window's balances if background updates are still on and a window instance exists. Errors
     * are ignored.
     */
    public void getDataInfo() {
        if (!Utils.isOnline(context)) {
            return;
        }
        if(MiCubacelOfertasManager.isEmpty()) return;
        new MiCubacelInfoTask(context, false,  new MiCubacelOfertasManager.UpdateInfoListener() {
            @Override
            public void onInfodate(MiCubacelOfertasManager.MapSaveClass map) {
                AutoUpdateWidgetsFromWebService.UpdateWidgets(context, map);
            }

            @Override
            public void onInfoError(String error) {
            }

            @Override
            public void onPostExecute(WifiNautaManager.LOGINSTATUS result) {
                if(result.equals(WifiNautaManager.LOGINSTATUS.CONNECTED)){
                    if(Preferences.getIDMBackgroundUpdate(context) && BalanceFloatingWindow.instance != null){
                        BalanceFloatingWindow.instance.refreshBalances();
                    }
                }
            }
        }).execute();
    }

//Reusable call, every time we change the interval we call this method
    public void UpdateTimerRate(Integer Interval){
        // The old task and timer are cancelled before new ones replace them, so a change of
        // interval does not leave the old timer firing.
        if(timer != null && task != null){
            //If there are existent timer stop tasks.
            task.cancel();
            timer.cancel();
        }
        // The Handler binds to the calling thread's Looper. When called from the connectivity
        // receiver, that is the main thread, so getDataInfo runs there rather than on the Timer's
        // background thread.
        handler = new Handler();
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        getDataInfo();
                    }
                });
            }
        };
        //no delay, period = interval in seconds
        timer.schedule(task, 0, Interval*1000);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
