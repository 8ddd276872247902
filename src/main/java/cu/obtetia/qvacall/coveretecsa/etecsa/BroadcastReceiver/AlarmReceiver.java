/*
 * Handles an alarm broadcast by starting DataMobileNotifService, but only while the data
 * notification flag stored in Preferences is on; when that flag is off the broadcast is ignored.
 */
package cu.obtetia.qvacall.coveretecsa.etecsa.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.Services.DataMobileNotifService;

public class AlarmReceiver extends BroadcastReceiver {


	@Override
	public void onReceive(Context context, Intent intent) {
		boolean alarm_status = Preferences.getDataNotificationActiveStatus(context);

		if(alarm_status){

			Intent startServiceIntent = new Intent(context, DataMobileNotifService.class);
				context.startService(startServiceIntent);
		}
	}
}
