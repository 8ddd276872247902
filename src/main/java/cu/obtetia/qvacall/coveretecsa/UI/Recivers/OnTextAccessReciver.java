/*
 * Passes text captured by accessibility to UssdAccessibilityService.dispatchUssdText when a
 * broadcast arrives on the action below.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Recivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cu.obtetia.qvacall.saldo.UssdAccessibilityService;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;

public class OnTextAccessReciver extends BroadcastReceiver {

    public static String textAccessAction = "cu.obtetia.qvacall.ontext.accessdetected";

    public OnTextAccessReciver() {

        Log.i("OnTextAccessReciver", "created");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The gate checks the "cual" extra, but the value forwarded is the "text" extra, so a
        // sender must set both; a missing "text" arrives as null.
        if (intent.hasExtra("cual")) {
            Preferences.Init(context);
            Log.i("OnTextAccessReciver", "BroadcastRecive");
            UssdAccessibilityService.dispatchUssdText(context,intent.getStringExtra("text"));
        }
    }
}
