/*
 * Builds a widget with two tap targets: the balance area dials a code picked from
 * Preferences.isParticularSim, and the recharge area opens WidgetReciverEventActivity with the
 * recharge action. onUpdate initialises Preferences and redraws every id it receives.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Providers;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.WidgetReciverEventActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.etecsa.commands.NotificationHelper;

public class ThreeAppWidget extends AppWidgetProvider {

	
	
	static void updateWidget(Context context, AppWidgetManager appWidgetManager,int appWidgetId) {
        Preferences.Init(context);

		String widgetText = context.getString(R.string.appwidget_text);
		// Construct the RemoteViews object
		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.three_app_widget);

		int aux=Preferences.isParticularSim(context);
		// aux=1 simcard1	aux=2 simcard2  aux=3 simcard3  otherwise default
		
		String opciones;
		// The same code choice as Saldo2WidgetPrivider, but always from the first SIM preference,
		// with no per-widget type.
		if (aux==1)
			opciones="*222#";
		else if (aux==2)
			opciones="*111#";
          else if (aux == 3)
              opciones="*222*2#";
		else
			opciones="*136#";
		
		Uri uri = Uri.parse("tel:" + Uri.encode(opciones));
 		Intent intent = new Intent(Intent.ACTION_CALL);
		intent.setData(uri);
		
		// Both PendingIntents use request code 0 and no flags; they stay distinct because the
		// intents differ in action and target, and a changed dial code changes the tel: data,
		// which also yields a new PendingIntent instead of reusing the old one.
		views.setOnClickPendingIntent(R.id.ln_saldo, PendingIntent.getActivity(
				context, 0, intent, 0));

        Intent intent2=new Intent(context, WidgetReciverEventActivity.class);
		intent2.setAction(NotificationHelper.rechargeActionName);
        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		views.setOnClickPendingIntent(R.id.ln_recarga,
				PendingIntent.getActivity(context, 0, intent2, 0));
		// Instruct the widget manager to update the widget
		appWidgetManager.updateAppWidget(appWidgetId, views);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// There may be multiple widgets active, so update all of them
        Preferences.Init(context);
		for (int appWidgetId : appWidgetIds) {
			updateWidget(context, appWidgetManager, appWidgetId);
		}
	}
}
