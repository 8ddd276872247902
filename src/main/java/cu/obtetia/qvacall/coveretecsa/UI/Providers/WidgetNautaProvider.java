/*
 * Draws an account widget. onUpdate runs updateNautaWidget for every id, which reads the account
 * chosen for that widget from "WidgetPrefs". It fills time, balance, last connection date and
 * account name from what Preferences holds for that account. It then wires a tap on the main view
 * to WidgetReciverEventActivity with the Wi-Fi action.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Providers;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RemoteViews;

import com.obtetia.qvacall.qvacall_core.managers.PortalNautaManager;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.WidgetReciverEventActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.etecsa.commands.NotificationHelper;

public class WidgetNautaProvider extends AppWidgetProvider
{

    static String tag = "WidgetNautaProvider";
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        // Called before the loop because updateNautaWidget relies on Preferences for each widget.
        Preferences.Init(context);
        for(int i =0; i < appWidgetIds.length; i++)
        {
            updateNautaWidget(context, appWidgetManager, appWidgetIds[i]);


        }
    }

    public static void updateNautaWidget(Context context,
                                         AppWidgetManager appWidgetManager, int appWidgetId){
        SharedPreferences wprefs =
                context.getSharedPreferences("WidgetPrefs",
                        Context.MODE_PRIVATE);

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.widget_wifi_nauta);

           RemoteViews remoteViews1 = new RemoteViews(context.getPackageName(),
                R.layout.widget_wifi_nauta);


        // The key is "selected_" plus the widget id, and with no stored account the empty string
        // is used as the account name.
        String accont = wprefs.getString("selected_" + appWidgetId, "");

        remoteViews1.setViewVisibility(R.id.principal, View.VISIBLE);
        PortalNautaManager.INFOUSERSTRUCT info = Preferences.getWidgetWifiInfo(context, accont);
        // When no info is saved for the account, none of the four text views is set, so even the
        // account name keeps the layout's text.
        if(info != null) {
            remoteViews1.setTextViewText(R.id.texttimeleft, info.time);
            remoteViews1.setTextViewText(R.id.textmontoprincipal, info.saldo);
            String fechaconect =  Utils.callgetdate(context, String.valueOf(Preferences.getWidgetWifiConectFecha(context)));
            remoteViews1.setTextViewText(R.id.textdatemakeconnection, "(" + fechaconect + ")");
            remoteViews1.setTextViewText(R.id.txtaccountName, accont);
        }


         // Records this account as the latest one and links it to this widget id, even when no
         // info was found.
         Preferences.setLatestAccountWifi(context, accont);
        Preferences.setWifiWidgetId(context, accont, appWidgetId);
        Intent intent = new Intent(context, WidgetReciverEventActivity.class);
        intent.setAction(NotificationHelper.wifiActionName);
        // CLEAR_TOP closes any activities above an already running instance of the target before
        // it is shown.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        remoteViews1.setOnClickPendingIntent(R.id.principal,PendingIntent.getActivity(context, 0, intent, 0));

            appWidgetManager.updateAppWidget(appWidgetId, remoteViews1);
    }

}
