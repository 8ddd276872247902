/*
 * Static Wi-Fi helpers and informational dialogs meant for use by subclasses, so their static
 * fields are shared by every caller in the process. isWifiOn lazily caches the WifiManager from
 * the application context, and setWifiEnabled relies on that cached instance, so isWifiOn must be
 * called first.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.obtetia.dialog.MaterialDialogFragment;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.RNauta;

import java.util.List;

public class WifiHelper {
    protected static WifiManager wifiManager;
    protected static BroadcastReceiver receiver;
    protected static List<RNauta> rnautaList;
    protected static ProgressDialog progressDialog;


    /**
     * Shows an information dialog with a single Accept button and a null listener.
     */
    protected static void showInfoDialog(Activity act1) {
        MaterialDialogFragment dialog = new MaterialDialogFragment();
        dialog.setActivity(act1);
        dialog.setTitle("Informacion");
        dialog.setMessage("Para hacer uso de esta funci\u00f3n debe tener sus datos salvados en la secci\u00f3n Wifi Nauta.");
        dialog.setPositiveButton("Aceptar",null);
        dialog.showDialog();

    }

    public static boolean isWifiOn(Context mContext) {
        // The application context is used so the cached static reference does not keep an Activity
        // alive.
        if (wifiManager == null)
        wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Only WIFI_STATE_ENABLED counts; the enabling, disabling and unknown states all return
        // false.
        if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            return true;
        }
        return false;
    }

    public static void setWifiEnabled(Context mContext, boolean enable) {
        wifiManager.setWifiEnabled(enable);
    }

    protected static void showNotConnectedDialog(Activity act1) {
        MaterialDialogFragment dialog = new MaterialDialogFragment();
        dialog.setActivity(act1);
        dialog.setTitle("Advertencia");
        dialog.setMessage("No se encuentra conectado a la red WIFI_ETECSA. Para entrar en el portal debe estar en una WIFI de Etecsa o probar con datos m\u00f3viles. Desactive la wifi, active los datos m\u00f3viles e int\u00e9ntelo nuevamente.");
       // On API 26 and above the hardcoded message is replaced with a string resource.
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) dialog.setMessage(R.string.notinwifetecsaoreo);
        dialog.setNegativeButton("Cancelar",null);
        // Cancelable is turned off and only a Cancel button is offered.
        dialog.setCancelable(false);
        dialog.showDialog();
    }
}
