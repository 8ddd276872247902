package cu.obtetia.qvacall.coveretecsa.etecsa.BroadcastReceiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import cu.obtetia.qvacall.coveretecsa.UI.Preferences;

/*
        This Broadcast Receiver is to handle the Activity to be performed

        on the notification cancel event. Hence the Notification ID is passed
        to this Broad cast Receiver.
 */

public class NotificationCloseReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without the extra, notification id 0 is cancelled.
        int id = intent.getIntExtra("notificationId", 0);

        // The action adds one extra step: "ignore" resets radar levels to "0", and "wifioff" turns
        // Wi-Fi off. Any other action only closes the notification.
        String rat = intent.getAction();

        if (rat != null){
           if("ignore".equals(rat)){

               Preferences.setRadarLevels(context, "0");
           }
        }

        if (rat != null){
            if("wifioff".equals(rat)){

                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                wifiManager.setWifiEnabled(false);
            }
        }

            NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // This is cleared for every action, so the data notification can be shown again on the
            // next mobile connection.
            Preferences.setDataNotificationActiveStatus(context, false);

            if (mgr != null) {

                mgr.cancel(id);

            }


}
}
