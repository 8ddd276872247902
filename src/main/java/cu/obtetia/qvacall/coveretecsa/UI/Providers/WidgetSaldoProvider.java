/*
 * Builds balance and shortcut widgets from per-widget settings in "WidgetPrefs", each with an
 * optional SIM slot. updateSaldoWidget stores the widget's slot in the static simIndex field and
 * then calls createSaldoIntent, which reads that field. The field must therefore be set before the
 * intent is built, and it keeps the last widget's value afterwards. Balance taps dial a code
 * chosen from the per-SIM preference and, when allowed, are routed to the matching phone account.
 * Other commands open WidgetReciverEventActivity or dial fixed codes.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Providers;

import android.Manifest;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.widget.RemoteViews;

import com.obtetia.qvacall.qvacall_core.util.AndroidUtils;
import com.obtetia.qvacall.qvacall_core.managers.DialHelper;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.WidgetReciverEventActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.etecsa.commands.NotificationHelper;

import java.util.List;

public class WidgetSaldoProvider extends AppWidgetProvider
{
	/**
	 * -1 means no slot was chosen, while 0 and 1 are the first and second slot.
	 */
	static int simIndex = -1;
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		Preferences.Init(context);

		for(int i =0; i < appWidgetIds.length; i++)
 		{

				updateSaldoWidget(context.getApplicationContext(), appWidgetManager, appWidgetIds[i]);

		}
	}

	public static void updateSaldoWidget(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId){
		SharedPreferences wprefs =
				context.getSharedPreferences("WidgetPrefs",
						Context.MODE_PRIVATE);

		String widgetText = wprefs.getString("text_" + appWidgetId, null);
		int widgetIconImg = wprefs.getInt("icon_" + appWidgetId, 0);
		String widgetCodeUssd = wprefs.getString("type_" + appWidgetId, null);
		// Written into the shared static field because createSaldoIntent, called just below, reads
		// it instead of taking a parameter.
		simIndex = wprefs.getInt("sim_" + appWidgetId, -1);

		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.widget_saldo);

		remoteViews.setImageViewResource(R.id.btn_quick_img, widgetIconImg);
		// A chosen slot is appended to the label, so text "Saldo" with index 0 shows "Saldo SIM1".
		if(simIndex != -1){
			widgetText += " SIM" + (simIndex +1);
		}
		remoteViews.setTextViewText(R.id.btn_quick_text, widgetText);


		remoteViews.setOnClickPendingIntent(R.id.btn_quick,
				createSaldoIntent(context, widgetCodeUssd));

		appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
	}

	public static PendingIntent createSaldoIntent(Context context, String command){

        if(command == null)
        	return null;

		// The code depends on the value Preferences gives for the SIM, read with isParticularSim2
		// for the second slot. A value of 1 gives "*222#", 2 gives "*111#", 3 gives "*222*2#", and
		// any other value gives "*136#".
		if(command.equalsIgnoreCase(NotificationHelper.balanceActionName)){
			int sim = Preferences.isParticularSim(context);
			if(simIndex == 1)
				sim = Preferences.isParticularSim2(context);
			String simCommand = "*136#";
			if(sim == 1){
				simCommand = "*222#";
			}
			if(sim == 2){
				simCommand = "*111#";
			}
			if(sim == 3){
				simCommand = "*222*2#";
			}

			// Uri.encode turns '#' into %23, so the code is not cut off as a URI fragment.
			Uri number = Uri.parse("tel:" +
					Uri.encode(simCommand));
			Intent intent = new Intent(Intent.ACTION_CALL);
			intent.setData(number);

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// Routing to a given SIM needs API 23 or later, READ_PHONE_STATE granted and a
				// stored slot. Otherwise the intent carries only the number.
				if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED && simIndex != -1) {
					TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
					if (telecomManager != null) {
						List<PhoneAccountHandle> phoneAccountHandleList = telecomManager.getCallCapablePhoneAccounts();
						// These extras are added whether or not a matching account is found below.
						intent.putExtra("com.android.phone.force.slot", true);
						intent.putExtra("Cdma_Supp", true);
						//Add all SIM slots to extras
						for (String aDialHelperlts : DialHelper.simSlotName)
							intent.putExtra( aDialHelperlts, 0);

						if (phoneAccountHandleList != null && phoneAccountHandleList.size() > 0) {
							// The handle is picked by position, so simIndex 1 needs at least two
							// call-capable accounts. With fewer, a toast is shown and no handle is
							// attached. An empty or null list attaches nothing and shows nothing.
							if(phoneAccountHandleList.size() > simIndex)
								intent.putExtra("android.telecom.extra.PHONE_ACCOUNT_HANDLE", phoneAccountHandleList.get(simIndex));
							else
								AndroidUtils.showToast(context, "Al parecer solo hay una SIM insertada");
						}
					}
				}
			}

			intent.setData(number);


			// The request code differs per slot: -1 for slot 0, -2 for slot 1 and 0 for none. It
			// must differ because extras are not part of PendingIntent matching, and with flags 0
			// one shared code would return the first slot's intent, routing extras included.
			return PendingIntent.getActivity(context, -(simIndex + 1),
					intent, 0);
		}

	    // Recharge, call, SMS and transfer each open WidgetReciverEventActivity with the command
	    // as its action and request code 0. They stay apart because their actions differ.
	    if(command.equalsIgnoreCase(NotificationHelper.rechargeActionName)){
	            Intent intent = new Intent(context, WidgetReciverEventActivity.class);
	            intent.setAction(NotificationHelper.rechargeActionName);
	            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            return PendingIntent.getActivity(context, 0,
	                                               intent, 0);
	        }

		if(command.equalsIgnoreCase(NotificationHelper.callActionName)){
			Intent intent = new Intent(context, WidgetReciverEventActivity.class);
			intent.setAction(NotificationHelper.callActionName);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			return PendingIntent.getActivity(context, 0,
					intent, 0);
		}

		if(command.equalsIgnoreCase(NotificationHelper.smsActionName)){
			Intent intent = new Intent(context, WidgetReciverEventActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(NotificationHelper.smsActionName);
			return PendingIntent.getActivity(context, 0,
					intent, 0);
		}

		if(command.equalsIgnoreCase(NotificationHelper.transferActionName)){
			Intent intent = new Intent(context, WidgetReciverEventActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(NotificationHelper.transferActionName);
			return PendingIntent.getActivity(context, 0,
					intent, 0);
		}

		// Each of these five queries dials its own fixed code, whatever the SIM setting, with no
		// account routing.
		if(command.equalsIgnoreCase(NotificationHelper.balanceBolsaActionName)){
			String commandR = "*222*328#";

			Uri number = Uri.parse("tel:" +
					Uri.encode(commandR));
			Intent intent = new Intent(Intent.ACTION_CALL);
			intent.setData(number);
			return PendingIntent.getActivity(context, 0,
					intent, 0);
		}

		if(command.equalsIgnoreCase(NotificationHelper.balanceBonoActionName)){
			String commandR = "*222*266#";

			Uri number = Uri.parse("tel:" +
					Uri.encode(commandR));
			Intent intent = new Intent(Intent.ACTION_CALL);
			intent.setData(number);
			return PendingIntent.getActivity(context, 0,
					intent, 0);
		}

		if(command.equalsIgnoreCase(NotificationHelper.balanceCallActionName)){
			String commandR = "*222*869#";

			Uri number = Uri.parse("tel:" +
					Uri.encode(commandR));
			Intent intent = new Intent(Intent.ACTION_CALL);
			intent.setData(number);
			return PendingIntent.getActivity(context, 0,
					intent, 0);
		}

		if(command.equalsIgnoreCase(NotificationHelper.balanceSmsActionName)){
			String commandR = "*222*767#";

			Uri number = Uri.parse("tel:" +
					Uri.encode(commandR));
			Intent intent = new Intent(Intent.ACTION_CALL);
			intent.setData(number);
			return PendingIntent.getActivity(context, 0,
					intent, 0);
		}

		if(command.equalsIgnoreCase(NotificationHelper.balanceFriendsActionName)){
			String commandR = "*222*264#";

			Uri number = Uri.parse("tel:" +
					Uri.encode(commandR));
			Intent intent = new Intent(Intent.ACTION_CALL);
			intent.setData(number);
			return PendingIntent.getActivity(context, 0,
					intent, 0);
		}
		// Fallback for any unmatched command. It makes the same code choice as the balance branch,
		// but always from isParticularSim, with no routing and request code 0.
		int sim = Preferences.isParticularSim(context);
		String simCommand = "*136#";
		if(sim == 1){
			simCommand = "*222#";
		}
		if(sim == 2){
			simCommand = "*111#";
		}
		if(sim == 3){
			simCommand = "*222*2#";
		}

		Uri number = Uri.parse("tel:" +
				Uri.encode(simCommand));
		Intent intent = new Intent(Intent.ACTION_CALL);
		intent.setData(number);
		return PendingIntent.getActivity(context, 0,
				intent, 0);
	}

}
