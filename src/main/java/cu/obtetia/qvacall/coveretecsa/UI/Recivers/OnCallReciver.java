/*
 * Receives the call broadcast sent on the action string below, initialises Preferences, and on
 * Android P (API 28) or later passes the context and intent unchanged to
 * Call1BroadcastReceiver.procesCall; on older versions it only logs.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Recivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.etecsa.BroadcastReceiver.Call1BroadcastReceiver;

public class OnCallReciver  extends BroadcastReceiver {

    /**
     * Action string this receiver is matched on; it is public and non-final, so any code can
     * reassign it.
     */
    public static String callReceiverAction = "cu.obtetia.qvacall.callreceiver";

    public OnCallReciver() {
        Log.i("OnTextCallReciver", "created");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Preferences.Init(context);
        Log.d("QVACALLRECIVIO", "CALLFROMQVASERVICES");
        if ("gplay".equals("gplay")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Call1BroadcastReceiver.procesCall(context, intent);
            }
        }
    }
 }
