package cu.obtetia.qvacall.coveretecsa.etecsa.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.quatatec.captivate.channel.ChannelHelper;
import com.quatatec.captivate.notification.PortalNotifier;

import cu.obtetia.qvacall.coveretecsa.UI.Preferences;

/**
 * Registers in code the network receivers that, from API 24, no longer get these broadcasts
 * through the manifest.
 */
public class BroadcastManager {

    private static BroadcastReceiver captivateReceiver;

    /** NetworkChangeReceiver for the actions it handles, registered on the given context. */
    public static NetworkChangeReceiver enableNetworkStateBroadcast(Context context) {
        NetworkChangeReceiver receiver = new NetworkChangeReceiver();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        context.registerReceiver(receiver, filter);
        return receiver;
    }

    /**
     * Once per process: when Wi-Fi connects and the captive-portal detector is on, the connection
     * is probed, and a Wi-Fi without internet access (a captive portal) gets PortalNotifier's
     * notification; any other state cancels it.
     */
    public static void enableCaptivateNetworkStateBroadcast(Context context) {
        if (captivateReceiver != null) return;
        captivateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, Intent intent) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (info == null || !info.isConnected() || !Preferences.isPortalCaptiveDetectorEnable(context)) {
                    PortalNotifier.cancelNotification(context);
                    return;
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (cu.obtetia.qvacall.coveretecsa.Phone.Manager.ConnectivityManager.hasInternetAccess(context))
                            PortalNotifier.cancelNotification(context);
                        else
                            PortalNotifier.showNotification(context, new ChannelHelper(context));
                    }
                }).start();
            }
        };
        context.getApplicationContext().registerReceiver(captivateReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
    }
}
