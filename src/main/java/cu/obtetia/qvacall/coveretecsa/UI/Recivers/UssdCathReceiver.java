/*
 * Works like OnTextAccessReciver: when a broadcast has the "cual" extra, it initialises
 * Preferences and sends the "text" extra to UssdAccessibilityService.dispatchUssdText.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Recivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cu.obtetia.qvacall.saldo.UssdAccessibilityService;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;

public class UssdCathReceiver extends BroadcastReceiver {
    /**
     * Same action string as OnTextAccessReciver.textAccessAction, so if both receivers are
     * registered, each matching broadcast is dispatched twice.
     */
    public static String ussdAccessAction = "cu.obtetia.qvacall.ontext.accessdetected";
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("cual")) {
            Preferences.Init(context);
            Log.i("OnTextAccessReciver", "BroadcastRecive");
            UssdAccessibilityService.dispatchUssdText(context,intent.getStringExtra("text"));
        }
    }
}
