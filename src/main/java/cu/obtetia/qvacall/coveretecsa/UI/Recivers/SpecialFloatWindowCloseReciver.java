/*
 * Tears down the special floating Wi-Fi window flow when its close broadcast arrives. It hides the
 * floating progress view if that preference is on, finishes the open WifiNautaConnectActivity, and
 * then stops WifiSpecialFloatingWindowService. The first two steps go through static instances and
 * are skipped when those are null, so the broadcast does no harm when nothing is showing.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Recivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cu.obtetia.qvacall.coveretecsa.UI.Activitys.WifiNautaConnectActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.Services.WifiSpecialFloatingWindowService;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.FloatingWindowManager;

public class SpecialFloatWindowCloseReciver extends BroadcastReceiver {

    public SpecialFloatWindowCloseReciver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (FloatingWindowManager.instance != null)
            if (Preferences.showProgressOnFloatWindow(context))
                FloatingWindowManager.instance.hideProgress();
        if (WifiNautaConnectActivity.instance != null) {
            WifiNautaConnectActivity.instance.finish();
        }
        if (context != null) {
            Intent stopSelf = new Intent(context, WifiSpecialFloatingWindowService.class);
            // stop the  service.

            context.stopService(stopSelf);
        }
    }


}
