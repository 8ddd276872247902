/*
 * Keeps the floating window service running and refreshes the WiFi Nauta remaining time. When its
 * running flag is false, the service is started in foreground mode; when it is already running, it
 * gets a plain start command. If the WiFi floating window service is not running, a background
 * thread asks WifiNautaManager for the remaining time. The result is stored in
 * WifiNautaConnectActivity.remainingTime.
 */
package cu.obtetia.qvacall.coveretecsa.etecsa.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.obtetia.qvacall.qvacall_core.managers.WifiNautaManager;

import cu.obtetia.qvacall.coveretecsa.UI.Activitys.WifiNautaConnectActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Services.SpecialFloatingWindowService;
import cu.obtetia.qvacall.coveretecsa.UI.Services.WifiSpecialFloatingWindowService;

public class FloatingReciver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent i) {

        if (!SpecialFloatingWindowService.running){

            Intent intent = new Intent(context, SpecialFloatingWindowService.class);
            intent.setAction("ACTION_START_FOREGROUND_SERVICE");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) context.startForegroundService(intent);
            else context.startService(intent);
        } else {
            Intent intent = new Intent(context, SpecialFloatingWindowService.class);
            context.startService(intent);
        }

        if (!WifiSpecialFloatingWindowService.running){

            // The refresh runs on its own thread so onReceive returns at once; a null time leaves
            // the stored value unchanged, while an error clears it to null.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    WifiNautaManager.refresh(new WifiNautaManager.UpdateTimeListener() {
                        @Override
                        public void onTimeUpdate(String time) {
                            if (time != null)
                                WifiNautaConnectActivity.remainingTime = time;
                        }

                        @Override
                        public void onTimeError(int error) {
                            WifiNautaConnectActivity.remainingTime = null;

                        }
                    });
                }
            }).start();

        }
    }
}
