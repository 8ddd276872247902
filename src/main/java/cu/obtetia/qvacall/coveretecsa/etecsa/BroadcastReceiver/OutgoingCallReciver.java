/*
 * Watches outgoing dialed strings. One code cancels the call and opens MainActivity with that
 * string; another cancels notification 15611.
 */
package cu.obtetia.qvacall.coveretecsa.etecsa.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cu.obtetia.qvacall.coveretecsa.UI.Activitys.MainActivity;
import cu.obtetia.qvacall.coveretecsa.etecsa.commands.NotificationHelper;

public class OutgoingCallReciver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Earlier receivers in the ordered broadcast may have rewritten the number, so their
        // result data takes precedence over the original extra.
        String resultData = getResultData();
        if (resultData == null) {
            resultData = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
        }

        if (resultData == null) return;

        if (resultData.equals("**1234321")) {
            // Null result data cancels the outgoing call, so this code is never actually dialed.
            setResultData(null);
            Intent i = new Intent(context, MainActivity.class);
            i.putExtra("extra_phone", resultData);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
            return;
        }

        if (resultData.equals("*444*70#")) NotificationHelper.cancelNotification(context, 15611);

    }
}
