/*
 * Restores the app's background work after the device starts. On ACTION_BOOT_COMPLETED it shows
 * the permanent notification and reinstalls the birthday alarm. It also schedules the connectivity
 * job and starts the USSD, CB watcher and floating window services when their conditions hold.
 * Separately, for any action it receives, it starts LayerService if the startOnBoot preference is
 * set.
 */
package cu.obtetia.qvacall.coveretecsa.etecsa.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.codedemigod.services.CDUSSDService;

import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.Services.CBWatcherService;
import cu.obtetia.qvacall.coveretecsa.UI.Services.SpecialFloatingWindowService;
import cu.obtetia.qvacall.coveretecsa.etecsa.commands.JobScheduler;
import cu.obtetia.qvacall.coveretecsa.etecsa.commands.NotificationHelper;

import jp.quasatro.util.Logger;
import jp.quasatro.datastats.LayerService;

public class BootBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {

            NotificationHelper.showPermanentNotification(context, false, false);

            Utils.InstallBirthdayAlarm(context);

            if (Build.VERSION.SDK_INT < 17) {
                Intent serviceIntent = new Intent(context, CDUSSDService.class);

                context.startService(serviceIntent);
            }

            JobScheduler.scheduleConnectivityJob(context, "connectivity-job");

            if (Preferences.getCBWatcherStatus(context)) {
                Intent cbwatcher = new Intent(context, CBWatcherService.class);
                cbwatcher.setAction("ACTION_START_FOREGROUND_SERVICE");

                // From Android O a service started from the background must use
                // startForegroundService, so API 26 and up go that way and older versions use
                // startService.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) context.startForegroundService(cbwatcher);
                else context.startService(cbwatcher);
            }

            if (Preferences.use_floating_window(context)){

                // The running flag prevents a second foreground start while the floating window
                // service is already up.
                if (!SpecialFloatingWindowService.running){

                    Intent cbwatcher = new Intent(context, SpecialFloatingWindowService.class);
                    cbwatcher.setAction("ACTION_START_FOREGROUND_SERVICE");

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) context.startForegroundService(cbwatcher);
                    else context.startService(cbwatcher);
                }
            }

        }

        // Data usage overlay service
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // This check sits outside the boot-action test, so the data usage overlay starts on every
        // broadcast this receiver gets while startOnBoot is true; the preference defaults to
        // false.
        boolean autoStart = prefs.getBoolean("startOnBoot", false);
        Logger.log("start on boot[" + (autoStart ? "YES" : "NO") + "]");
        if (autoStart) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) context.startForegroundService(new Intent(context, LayerService.class));
            else context.startService(new Intent(context, LayerService.class));

        }
    }


}
