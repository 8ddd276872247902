/*
 * Runs as a started Android service that listens for connectivity-change broadcasts and keeps the
 * Wi-Fi status notification in step with the current network. onCreate registers the receiver
 * once. Each broadcast that reports a connected Wi-Fi network is checked against the trusted BSSID
 * list, and the result goes to UpdateNotificationInfo. UpdateNotificationInfo tests internet
 * access on a new thread and picks one of four notification outcomes. onStartCommand dispatches
 * three action strings to enter the foreground, swap the foreground notification, or stop the
 * service. The default credential passed to the notifications is looked up from Hawk storage by
 * the username saved as the default Wi-Fi account.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.orhanobut.hawk.Hawk;
import com.obtetia.qvacall.qvacall_core.managers.CredentialsManager;
import com.obtetia.qvacall.qvacall_core.managers.WifiNautaManager;
import com.obtetia.qvacall.qvacall_core.util.Credential;

import cu.obtetia.qvacall.coveretecsa.Phone.Manager.ConnectivityManager;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.WifiTrusted;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.etecsa.commands.NotificationHelper;

import java.util.List;

public class WifiWatcherService extends Service {

    /**
     * The action constants are matched against the Intent action in onStartCommand; any other
     * action is ignored.
     */
    public static final String ACTION_START_FOREGROUND_SERVICE = "ACTION_START_FOREGROUND_SERVICE";

    public static final String ACTION_CHANGE_FOREGROUND_SERVICE = "ACTION_CHANGE_FOREGROUND_SERVICE";

    public static final String ACTION_STOP_FOREGROUND_SERVICE = "ACTION_STOP_FOREGROUND_SERVICE";

    private final String tag = "[[ClipboardWatcherService]] ";


    private Handler handler;


    private WifiManager wifi;


    private BroadcastReceiver receiverAP;

    @Override
    public void onCreate() {
        // onCreate runs once per service instance before the first onStartCommand, so the receiver
        // is registered exactly once per instance.
        CheckWifiSafe();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is driven only through start
        // intents.
        return null;
    }


    /**
     * Acts only on API 26 and above; on older versions the call does nothing and the service stays
     * in the background. It uses the permanent notification when the user preference enables it
     * and the helper returns one; otherwise it falls back to the generic foreground notification
     * under wifiOffNotificationId.
     */
    private void moveToForeground() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            if (Preferences.shownotificationPerma(this)) {

                Notification permaNote = NotificationHelper.showPermanentNotification(this, true, false);

                if (permaNote != null) super.startForeground(NotificationHelper.permanentNotificationId, permaNote);
                else {
                    Notification not = NotificationHelper.getForegroundNotification(this);
                    super.startForeground(NotificationHelper.wifiOffNotificationId, not);
                }
            } else {
                Notification not = NotificationHelper.getForegroundNotification(this);
                super.startForeground(NotificationHelper.wifiOffNotificationId, not);
            }

        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();


    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent can be null when the system recreates a sticky service, and an action can be
        // absent; in both cases nothing is dispatched.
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

        // START_STICKY asks the system to recreate the service after it is killed, which is why a
        // null intent has to be tolerated above.
        return START_STICKY;
    }

    /**
     * Calling startForeground again with the same id replaces the notification already shown, so
     * this swaps the content back to the generic one.
     */
    private void changeNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification not = NotificationHelper.getForegroundNotification(this);
            super.startForeground(NotificationHelper.wifiOffNotificationId, not);
        }
    }

    private void stopForegroundService() {
        // Passing true removes the foreground notification before stopSelf ends the service.
        stopForeground(true);
        stopSelf();
    }


    @SuppressLint("WifiManagerPotentialLeak")
    private void CheckWifiSafe() {

        wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        receiverAP = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {

                    // The legacy CONNECTIVITY_CHANGE broadcast carries the affected network as a
                    // NetworkInfo extra under this key.
                    NetworkInfo network = (NetworkInfo) intent.getParcelableExtra("networkInfo");


                    // A connected non-Wi-Fi network causes no update. A null or not-connected
                    // network is treated as unsafe: with no internet access, that path ends by
                    // cancelling the secure notification.
                    if (network != null && network.getDetailedState() ==
                            NetworkInfo.DetailedState.CONNECTED) {
                        // 1 == ConnectivityManager.TYPE_WIFI
                        if (network.getType() == 1) {

                            if (WifiNautaManager.checkOnWIFISafe(context, wifi, WifiTrusted.GetAllBssid())) {

                                UpdateNotificationInfo(context, wifi, true);
                            } else {

                                UpdateNotificationInfo(context, wifi, false);
                            }


                        }
                    } else {

                        UpdateNotificationInfo(context, wifi, false);
                    }
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        intentFilter.setPriority(12345);
        registerReceiver(receiverAP, intentFilter);

    }


    /**
     * The credential is read on the calling thread, and the internet check runs on a new thread.
     * The outcome table is: trusted with no access shows the secure notification; trusted with
     * access shows the connected one; untrusted with access shows the unsafe one; untrusted with
     * no access cancels wifiSecureNotificationId. The credential may be null.
     */
    public static void UpdateNotificationInfo(Context context1, WifiManager wifi1, boolean safe) {
        Context context = context1;
        Credential credential = getDefaultCredentials(context);

        new Thread(new Runnable() {
            @Override
            public void run() {

                Boolean conn = ConnectivityManager.hasInternetAccess(context);

                if (safe && !conn) {

                    NotificationHelper.showWifiSecureNotification(context, credential);
                } else if (safe && conn) {

                    NotificationHelper.showWifiConnectedNotification(context, credential);
                } else if (!safe && conn) {
                    NotificationHelper.showWifiUnsafeNotification(context);
                } else {

                    NotificationHelper.cancelNotification(context, NotificationHelper.wifiSecureNotificationId);
                }
            }
        }).start();
    }

    /**
     * Hawk is initialised before CredentialsManager.get reads from it. The method returns the
     * first credential whose username equals the saved default account. It returns null when the
     * list is empty or nothing matches, and any exception, including a null list, is swallowed and
     * also gives null.
     */
    public static Credential getDefaultCredentials(Context context) {
        try {



            Hawk.init(context).build();
            List<Credential> cre = CredentialsManager.get();


            if (!cre.isEmpty()) {
                for (Credential cr : cre) {
                    if (Preferences.getDefaultWifiAccount(context).equals(cr.getUsername())) {


                        return cr;
                    }
                }
            }
        }catch (Exception ex){}
        return null;
    }


}
