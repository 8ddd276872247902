/*
 * Builds a widget of six query buttons, each wired through WidgetSaldoProvider.createSaldoIntent
 * to a different balance action name from NotificationHelper. No stored state is read, so every
 * refresh produces the same layout and onUpdate just rebuilds each instance.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Providers;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.widget.RemoteViews;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.etecsa.commands.NotificationHelper;

public class WidgetConsultasBig extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context,  AppWidgetManager  appWidgetManager,  int[]  appWidgetIds) {
        for (int i = 0; i < appWidgetIds.length; i++) {
            int appWidgetId = appWidgetIds[i];

            updateWidgetViews(context.getApplicationContext(), appWidgetManager, appWidgetId);
        }
    }

    /**
     * Each button maps to one action name. Adding a button needs a view id in widget_consulta_big
     * and another createSaldoIntent binding here before updateAppWidget.
     */
    public static void updateWidgetViews(Context context,  AppWidgetManager  appWidgetManager,  int appWidgetId) {
        RemoteViews views  = new  RemoteViews(context.getPackageName(), R.layout.widget_consulta_big);

        views.setOnClickPendingIntent(R.id.wsaldomain, WidgetSaldoProvider.createSaldoIntent(context, NotificationHelper.balanceActionName));
        views.setOnClickPendingIntent(R.id.wsaldobono, WidgetSaldoProvider.createSaldoIntent(context,NotificationHelper.balanceBonoActionName));
        views.setOnClickPendingIntent(R.id.wsaldobolsa, WidgetSaldoProvider.createSaldoIntent(context, NotificationHelper.balanceBolsaActionName));
        views.setOnClickPendingIntent(R.id.wsaldocall, WidgetSaldoProvider.createSaldoIntent(context, NotificationHelper.balanceCallActionName));
        views.setOnClickPendingIntent(R.id.wsaldosms, WidgetSaldoProvider.createSaldoIntent(context, NotificationHelper.balanceSmsActionName));
        views.setOnClickPendingIntent(R.id.wsaldoamigos, WidgetSaldoProvider.createSaldoIntent(context, NotificationHelper.balanceFriendsActionName));

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
