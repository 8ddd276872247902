/*
 * Makes sure a data connection is available before an action by reporting Wi-Fi or mobile data, or
 * by trying to switch mobile data on. The result goes to the optional Callback: onConnected with
 * the network type, or onError with a message.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.obtetia.mobiledata.MobileDataController;
import com.obtetia.network.type.NetworkType;

public class NetworkSwitcher {


    public interface Callback {
        void onConnected(NetworkType type);

        void onError(Exception exception, String msg);
    }

    /**
     * Wi-Fi being switched on, not necessarily connected, takes priority, then mobile data already
     * enabled. Otherwise the method tries to enable mobile data and checks again after 4000 ms.
     * new Handler() binds to the calling thread's Looper, so the method must run on a Looper
     * thread. Failure after the delay is reported with a null exception; a throw from
     * setMobileDataEnabled is reported with that exception.
     */
    public static void ensureConnection(Context context, Callback callback) {

        if (isWifiOn(context)) {
            if (callback != null)
                callback.onConnected(NetworkType.WIFI);

            return;
        }
        if (MobileDataController.isMobileDataEnabled(context)) {
            if (callback != null)
                callback.onConnected(NetworkType.MOBILE);
            return;
        }


        try {

            MobileDataController.setMobileDataEnabled(context, true);


            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (MobileDataController.isMobileDataEnabled(context)) {
                        if (callback != null) {
                            callback.onConnected(NetworkType.MOBILE);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(null, "Error no se pudo activar los datos moviles, si su dispositivo tiene una version de android superior a lollipop debe estar rooteado para activarlos automaticamente. " +
                                    "Conecte los datos moviles y repita la acci\u00f3n.");
                        }
                    }
                }
            }, 4000);


        } catch (Exception e) {

            if (callback != null) {
                callback.onError(e, e.getMessage());
            }
        }

    }

    /**
     * Reports only whether the Wi-Fi radio is on, not whether a network is connected.
     */
    private static boolean isWifiOn(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }
}
