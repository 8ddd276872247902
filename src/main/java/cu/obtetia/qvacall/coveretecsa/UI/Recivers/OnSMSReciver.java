/*
 * Forwards every broadcast it receives to SmsBroadcastReceiver.GetSMSandLaunchDialog, without
 * filtering, after initialising Preferences.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Recivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.etecsa.BroadcastReceiver.SmsBroadcastReceiver;

public class OnSMSReciver extends BroadcastReceiver {
    public static String smsReceiverAction = "cu.obtetia.qvacall.smsreceiver";

    public OnSMSReciver() {

        Log.i("OnTextSMSReciver", "created");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Init runs before the handoff on every delivery, so the handler can read preferences even
        // when this receiver is the first component started.
        Preferences.Init(context);
        SmsBroadcastReceiver.GetSMSandLaunchDialog(context, intent);
    }


 }
