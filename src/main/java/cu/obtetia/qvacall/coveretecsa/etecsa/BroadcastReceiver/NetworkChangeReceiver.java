/*
 * Reacts to connectivity and WiFi state broadcasts by starting or stopping helpers tied to the
 * current network. Connected, connecting and disconnected states toggle LayerService. When the
 * USSD accessibility service is connected and stats are kept, they trigger DialManager balance
 * checks. They also show or clear the mobile data notification and its periodic alarm-job. Every
 * call ends with an APN update broadcast, and a connected WiFi network also triggers a local
 * wifion broadcast and an update check against repoURL.
 */
package cu.obtetia.qvacall.coveretecsa.etecsa.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import cu.obtetia.qvacall.coveretecsa.Phone.Manager.DialManager;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.etecsa.commands.JobScheduler;
import cu.obtetia.qvacall.coveretecsa.etecsa.commands.NotificationHelper;
import cu.obtetia.qvacall.saldo.UssdAccessibilityService;

import jp.quasatro.datastats.LayerService;

public class NetworkChangeReceiver extends BroadcastReceiver {

	public int requestNotificationCode = 11040;

    /**
     * The update server address comes from the qvacall.repo system property and falls back to the
     * built-in default when that property is unset.
     */
    public static String repoURL = System.getProperty("qvacall.repo", "https://qvacall.com");
    public static boolean inprogress = false;

	@Override
	public void onReceive(Context context, Intent intent) {


        ConnectivityManager connMgr =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Set only by a connected WiFi network; it decides whether the WiFi result broadcast and
		// the update check run after the state handling.
		boolean conectado = false;

        boolean netWifi = intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)
                || intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                || intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION);

	    if (netWifi) {

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // The network comes from the broadcast's extra, not from connMgr; when the extra is
            // absent, no state branch runs and only the update broadcast below is sent.
            NetworkInfo activeNetwork = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

            if (activeNetwork != null && activeNetwork.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {

                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                    conectado = true;

                    // On WiFi, the periodic alarm-job used for the mobile data notification is
                    // cancelled.
                    JobScheduler.cancelJob(context, "alarm-job");

                }


                // Runs for any connected type, so with startOnNetwork11 set, LayerService starts
                // on WiFi and on mobile alike.
                activeNetworkSpeed(context, prefs);

                Log.d("Network", "Test Conection");


                // A network counts as mobile when either its type constant or its type name
                // "MOBILE" matches.
                if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE
                        || activeNetwork.getTypeName().equals("MOBILE")) {

                    Log.d("Network", "3G online");


                    if (UssdAccessibilityService.serviceConnected && Preferences.keep_stat(context)){

                        // The static stats fields of UssdAccessibilityService (statsActive true,
                        // statsRecordId -1) are set before checkSaldo runs, so they are already in
                        // place when the balance request is made.
                        UssdAccessibilityService.statsActive = true;
                        UssdAccessibilityService.statsRecordId = -1;
                        DialManager.checkSaldo(context);

                    }

                    // The data notification and its repeating alarm are set up only when the
                    // stored active flag is off; API 24 and up schedule alarm-job through
                    // JobScheduler, and older versions install the Utils alarm.
                    if (!Preferences.getDataNotificationActiveStatus(context)){

                        NotificationHelper.showDataNotification(context, activeNetwork.getSubtypeName(), false, false);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            //code for Android 7.x
                            JobScheduler.scheduleAlarmJob(context, "alarm-job");
                        }else{

                            //code for Android 6.x
                            Utils.InstallMobileDataAlarm(context);
                        }

                    }



                }

            } else if (activeNetwork != null && activeNetwork.getDetailedState() == NetworkInfo.DetailedState.CONNECTING) {

                if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE
                        || activeNetwork.getTypeName().equals("MOBILE")) {

                    activeNetworkSpeed(context, prefs);

                    if (UssdAccessibilityService.serviceConnected && Preferences.keep_stat(context)){

                        Log.d("Network", "3G online");

                        UssdAccessibilityService.statsActive = true;
                        UssdAccessibilityService.statsRecordId = -1;
                        DialManager.checkSaldo(context);

                    }

                }

                // While connecting, alarm-job is cancelled for every network type, mobile or not.
                JobScheduler.cancelJob(context, "alarm-job");


            } else if (activeNetwork != null && (activeNetwork.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTED
                    || activeNetwork.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTING)) {

                // LayerService is stopped for any network type going down, mirroring
                // activeNetworkSpeed.
                deActiveNetworkSpeed(context, prefs);

                if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE
                        || activeNetwork.getTypeName().equals("MOBILE")) {

                    Log.d("Network", "3G online");

                    if (UssdAccessibilityService.serviceConnected && Preferences.keep_stat(context)){

                        // The balance check waits 15000 ms on a separate thread so onReceive is
                        // not blocked; an interrupt skips the check.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(15000);
                                    DialManager.checkSaldo(context);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();

                    }

                    NotificationHelper.showDataNotification(context, activeNetwork.getSubtypeName(), false, true);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            //code for Android 7.x
                            JobScheduler.cancelJob(context, "alarm-job");
                    }else{

                        //code for Android 6.x
                        Utils.CancelMobileDataAlarm(context);
                    }


                }

                // Cancelled again outside the mobile test, so a non-mobile disconnect also stops
                // alarm-job.
                JobScheduler.cancelJob(context, "alarm-job");

            }

        }

	    // Sent on every call, including actions outside the three handled ones and broadcasts
	    // without network info.
	    context.sendBroadcast(new Intent("cu.obtetia.qvacall.apnonoff.Update"));

        try {

            // Any exception from the local broadcast or the update check is caught and printed, so
            // this step never makes onReceive throw.
            if (conectado) {

                Log.d("Network", "Internet YAY");

                Intent resultIntent = new Intent("cu.obtetia.qvacall.wifiap_result");
                resultIntent.putExtra("cu.obtetia.qvacall.http_start_message", "wifion");
                android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(resultIntent);

                cu.obtetia.qvacall.coveretecsa.Phone.Manager.ConnectivityManager.VerifyUpdateFromServer1(context, repoURL, true);

            } else {

                Log.d("Network", "Internet NOY");

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts LayerService only when startOnNetwork11 is true (default false), in foreground mode
     * from API 26 on.
     */
    public void activeNetworkSpeed(Context context, SharedPreferences prefs) {
        if (prefs.getBoolean("startOnNetwork11", false)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) context.startForegroundService(new Intent(context, LayerService.class));
            else context.startService(new Intent(context, LayerService.class));
        }
    }

    /**
     * Stops LayerService only under the same preference, so with it turned off a running service
     * is left alone.
     */
    public void deActiveNetworkSpeed(Context context, SharedPreferences prefs) {
        if (prefs.getBoolean("startOnNetwork11", false)) {
            context.stopService(new Intent(context, LayerService.class));
        }
    }

}
