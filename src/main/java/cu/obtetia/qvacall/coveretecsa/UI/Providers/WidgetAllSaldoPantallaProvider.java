/*
 * Renders a home-screen widget that sums up stored balances in six sections: main balance, bonus,
 * data bag, internet, SMS plan and voice plan. Each section can be hidden for each widget
 * instance. Both onUpdate and notifyDatasetChanged lead to updateWidgetViews. It reads cached
 * values from Preferences and per-instance visibility flags from the "WidgetPrefs" shared
 * preferences, fills one RemoteViews and pushes it to the AppWidgetManager. Section taps either
 * dial a USSD code through buildCallIntent or launch app screens through FunctionEnum and
 * WidgetReciverEventActivity intents.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Providers;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.WidgetReciverEventActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Functions.FunctionEnum;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.etecsa.commands.NotificationHelper;

public class WidgetAllSaldoPantallaProvider extends AppWidgetProvider {
    /**
     * The tag is 30 characters, over the 23-character limit Android lint enforces for log tags,
     * hence the LongLogTag suppression on notifyDatasetChanged.
     */
    static String LOG_TAG = "WidgetAllSaldoPantallaProvider";
    /**
     * The system calls this for the instances it wants refreshed; Preferences is initialised once
     * before the loop so every updateWidgetViews call finds it ready.
     */
    @Override
    public void onUpdate(Context context,  AppWidgetManager  appWidgetManager,  int[]  appWidgetIds) {
        Preferences.Init(context);
        for (int i = 0; i < appWidgetIds.length; i++) {
            int appWidgetId = appWidgetIds[i];
            updateWidgetViews(context, appWidgetManager, appWidgetId);
        }
    }

    /**
     * Rebuilds the whole widget for one instance from scratch, so every visibility and text it
     * relies on must be set here. updateAppWidget replaces what the launcher showed before rather
     * than merging with it. Also reached from notifyDatasetChanged, outside onUpdate.
     */
    public static void updateWidgetViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // Per-instance switches live under keys made of a section name plus the widget id, e.g.
        // "showed_bolsa" with id 17 gives "showed_bolsa17". A missing key defaults to true, so a
        // new instance shows every section.
        SharedPreferences prefs = context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE);
        // Covers the path through notifyDatasetChanged, where onUpdate may not have run
        // Preferences.Init in this process.
        if(Preferences.getPreferences() == null){
            Preferences.Init(context);
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_saldo);
        RemoteViews views2 = new RemoteViews(context.getPackageName(), R.layout.widget_all_saldo_pantalla);

        // Decides, for the expiry fields below, whether the stored date text (false) or the stored
        // "days" text (true) is shown.
        Boolean UserDaysFORMAT = Preferences.getWidgetDateFormat();
        if(prefs.getBoolean("showed_main"+appWidgetId, true)){
            views2.setViewVisibility(R.id.principal, View.VISIBLE);
            String saldo = Preferences.getSaldo(context);
            views2.setTextViewText(R.id.textmontoprincipal, saldo);
            views2.setTextViewText(R.id.textdatemakeprincipal, "(" + Utils.callgetdate(context, String.valueOf(Preferences.getSaldoFecha(context))) + ")");
            // An empty expiry hides the line. In days mode, an empty days string leaves the view
            // visible with whatever text the layout already held.
            if(!Preferences.getSaldoVenceFecha(context).isEmpty()){

                views2.setViewVisibility(R.id.textdateprincipal, View.VISIBLE);
                if (!UserDaysFORMAT) {
                    views2.setTextViewText(R.id.textdateprincipal, "Vence: " + Preferences.getSaldoVenceFecha(context));
                } else {
                    if (!Preferences.getSaldoVenceFechaDays(context).isEmpty()) {
                        views2.setTextViewText(R.id.textdateprincipal, "Vence: " + Preferences.getSaldoVenceFechaDays(context));
                    }
                }
            }else {
                views2.setViewVisibility(R.id.textdateprincipal, View.GONE);
            }
            // USSD code of the balance query depends on the kind of SIM
            String num = "";
            // Worked mapping: 1 dials *222#, 2 dials *111#, 3 dials *222*2#, and 0, negatives or
            // anything above 3 fall through to *136#.
            int Vsim_de_acceso_a_compañia = Preferences.isParticularSim(context);
            if(Vsim_de_acceso_a_compañia==1){
                num = "*222#";

            }else if(Vsim_de_acceso_a_compañia==2){
                num = "*111#";

            }else if(Vsim_de_acceso_a_compañia==3){
                num = "*222*2#";

            }else{
                num = "*136#";

            }
            // Any value above 1 (2, 3 or higher) shows the separate SMS and data rows and hides
            // the expiry line. It runs after the expiry block, so it overrides the visibility set
            // there.
            if(Vsim_de_acceso_a_compañia>1){
                views2.setViewVisibility(R.id.empdata, View.VISIBLE);
                views2.setViewVisibility(R.id.empsms, View.VISIBLE);
                views2.setViewVisibility(R.id.textdateprincipal, View.GONE);
                views2.setTextViewText(R.id.txtSMS, Preferences.getSaldoSMSEmpresa(context));
                views2.setTextViewText(R.id.txtData, Preferences.getSaldoDataEmpresa(context));
            }
            // Tapping the section body dials the chosen code, while tapping the image opens
            // WidgetReciverEventActivity with the recharge action. FLAG_ACTIVITY_NEW_TASK is
            // required because the start comes from outside an activity.
            views2.setOnClickPendingIntent(R.id.principal, buildCallIntent(context, num));
            Intent intent = new Intent(context, WidgetReciverEventActivity.class);
            intent.setAction(NotificationHelper.rechargeActionName);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            views2.setOnClickPendingIntent(R.id.img_principal,PendingIntent.getActivity(context, 0, intent, 0));

        }else{
            views2.setViewVisibility(R.id.principal, View.GONE);
        }
        if(prefs.getBoolean("showed_bono_check"+appWidgetId, true)){
            views2.setViewVisibility(R.id.bono, View.VISIBLE);

            // -1 marks a date that was never stored; it is shown as "No disponible" instead of
            // being formatted as a timestamp.
            long date = Preferences.getRandomLong("applaication_saldo_bono_date", -1);
            if(date == -1){
                views2.setTextViewText(R.id.textdatemakebono, "No disponible");
            }else{
                views2.setTextViewText(R.id.textdatemakebono, "(" + Utils.callgetdate(context, String.valueOf(date)) + ")");
            }
            // The bonus expiry is shown only when stored, and always as the stored text, whatever
            // the days-format setting.
            String vence = Preferences.getRandomString("applaication_saldo_bono_vence", null);
            if(vence != null){
                views2.setViewVisibility(R.id.txtbonovence, View.VISIBLE);
                views2.setTextViewText(R.id.txtbonovence, "(" + String.valueOf(vence) + ")");
            }else{
                views2.setViewVisibility(R.id.txtbonovence, View.GONE);
            }
            // Null and empty both hide the money row, so a stored "" behaves like no bonus money
            // at all.
            String money = Preferences.getRandomString("applaication_saldo_bono", null);
            if(money == null){
                views2.setViewVisibility(R.id.ldin, View.GONE);
            }else{
                if(money.equals("")){
                    views2.setViewVisibility(R.id.ldin, View.GONE);
                }else{
                    views2.setTextViewText(R.id.textbono, money);
                    views2.setViewVisibility(R.id.ldin, View.VISIBLE);
                }
            }

            String vencesms = Preferences.getRandomString("applaication_saldo_bono_sms_vence", null);
            String vencesmsdays = Preferences.getRandomString("applaication_saldo_bono_sms_vencedays", null);

            // The days variant falls back to the plain date when it was never stored, so the days
            // format still shows something whenever a date exists. The minutes block below repeats
            // the same rule.
            if(vencesms != null ){
                if(vencesmsdays == null){
                    vencesmsdays =vencesms;
                }
                views2.setViewVisibility(R.id.txtbonovenceSMS, View.VISIBLE);
                if(!UserDaysFORMAT){
                    views2.setTextViewText(R.id.txtbonovenceSMS, "(" + String.valueOf(vencesms) + ")");
                }else {
                    views2.setTextViewText(R.id.txtbonovenceSMS, "(" + String.valueOf(vencesmsdays) + ")");
                }
            }else{
                views2.setViewVisibility(R.id.txtbonovenceSMS, View.GONE);
            }
            // A non-empty value gets " SMS" appended, e.g. "50" becomes "50 SMS"; null or "" hides
            // the row.
            String sms = Preferences.getRandomString("applaication_saldo_bono_sms", null);
            if(sms == null){
                views2.setViewVisibility(R.id.lsms, View.GONE);
            }else{
                if(sms.equals("")){
                    views2.setViewVisibility(R.id.lsms, View.GONE);
                }else{
                    views2.setViewVisibility(R.id.lsms, View.VISIBLE);
                    views2.setTextViewText(R.id.txtbonosms, sms + " SMS");
                }
            }

            String min = Preferences.getRandomString("applaication_saldo_bono_min", null);
            String minvence = Preferences.getRandomString("applaication_saldo_bono_min_vence", null);
            String minvencedays = Preferences.getRandomString("applaication_saldo_bono_min_vencedays", null);
            if(minvence != null ){
                if(minvencedays == null){
                    minvencedays =minvence;
                }
                views2.setViewVisibility(R.id.txtbonovenceMIN, View.VISIBLE);
                if(!UserDaysFORMAT){
                    views2.setTextViewText(R.id.txtbonovenceMIN, "(" + String.valueOf(minvence) + ")");
                }else {
                    views2.setTextViewText(R.id.txtbonovenceMIN, "(" + String.valueOf(minvencedays) + ")");
                }
            }else{
                views2.setViewVisibility(R.id.txtbonovenceMIN, View.GONE);
            }
            if(min == null){
                views2.setViewVisibility(R.id.lmin, View.GONE);
            }else{

                if(min.equals("")){
                    views2.setViewVisibility(R.id.lmin, View.GONE);
                }else{
                    views2.setViewVisibility(R.id.lmin, View.VISIBLE);
                    views2.setTextViewText(R.id.txtbonomin, min + " MIN");
                }
            }
            String inter = Preferences.getRandomString("applaication_saldo_bono_intercu", null);
            // Unlike the other bonus expiries, these default to "0" rather than null, so the row
            // still shows without a stored date: inter "5" with no expiry renders "5 .cu (0)".
            String intervence = Preferences.getRandomString("applaication_saldo_bono_intercu_vence", "0");
            String intervencedays = Preferences.getRandomString("applaication_saldo_bono_intercu_vencedays", "0");

            if(inter == null){
                views2.setViewVisibility(R.id.linter, View.GONE);
            }else{

                if(inter.equals("")){
                    views2.setViewVisibility(R.id.linter, View.GONE);
                }else{
                    views2.setViewVisibility(R.id.linter, View.VISIBLE);
                    if(!UserDaysFORMAT){
                        views2.setTextViewText(R.id.txtbonointer, inter + " .cu (" + String.valueOf(intervence)+ ")");
                    }else{
                        views2.setTextViewText(R.id.txtbonointer, inter + " .cu (" + String.valueOf(intervencedays)+ ")");
                    }
                }
            }
            // Both image intents use request code 0 but carry different actions, so
            // Intent.filterEquals keeps them as separate PendingIntents.
            Intent intent = new Intent(context,WidgetReciverEventActivity.class);
            intent.setAction(NotificationHelper.planBonoActionPrefix);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            views2.setOnClickPendingIntent(R.id.imgBono,PendingIntent.getActivity(context, 0, intent, 0));

        }else{
            views2.setViewVisibility(R.id.bono, View.GONE);
        }
        // Set outside the visibility check, so the bonus section stays bound to *222*266# even
        // when hidden.
        views2.setOnClickPendingIntent(R.id.bono, buildCallIntent(context, "*222*266#"));
        if(prefs.getBoolean("showed_bolsa"+appWidgetId, true)){
            views2.setViewVisibility(R.id.bolsa, View.VISIBLE);
            String saldo = Preferences.getSaldoBolsa(context);
            views2.setTextViewText(R.id.textmontobolsa, saldo);
            String asim = Preferences.getSaldoBolsaValides();
            String date = Preferences.getSaldoBolsaValidesDays();
            // A validity of "0" means no data bag is stored; the amount just written is then
            // replaced with "0 MB" and both date lines read "No disponible".
            if(asim.equals("0")){
                views2.setTextViewText(R.id.textdatemakebolsa, "No disponible");
                views2.setTextViewText(R.id.textdatebolsa, "Fecha: No disponible");
                views2.setTextViewText(R.id.textmontobolsa, "0 MB");
            }else{
                views2.setTextViewText(R.id.textdatemakebolsa, "(" + Utils.callgetdate(context, String.valueOf(Preferences.getSaldoBolsaFecha(context)))+")");
                if(!UserDaysFORMAT){
                    views2.setTextViewText(R.id.textdatebolsa, "(" + asim + ")");
                }else {
                    views2.setTextViewText(R.id.textdatebolsa, "(" + date + ")");
                }
            }

            // The image opens the bag menu, while the section tap set below runs the bag query.
            views2.setOnClickPendingIntent(R.id.img_bolsa,PendingIntent.getActivity(
                    context, 0,FunctionEnum.MENUBOLSA.getIntent(context),0
            ));

        }else{
            views2.setViewVisibility(R.id.bolsa, View.GONE);
        }
        // Bound whether or not the section is visible; the internet section below uses the same
        // CONSULTABOLSA intent for its body tap.
        views2.setOnClickPendingIntent(R.id.bolsa,PendingIntent.getActivity(
                context, 0,FunctionEnum.CONSULTABOLSA.getIntent(context),0
        ));

        if(prefs.getBoolean("showed_inter"+appWidgetId, true)){
            views2.setViewVisibility(R.id.inter, View.VISIBLE);
            String saldo = Preferences.getSaldoInternet();
            views2.setTextViewText(R.id.textmontointer, saldo);
            String asim = Preferences.getSaldoInternetValides();
            String date = Preferences.getSaldoInternetValidesDays();
            // Same rule as the data bag: a "0" validity replaces the amount with "0 MB".
            if(asim.equals("0")){
                views2.setTextViewText(R.id.textdatemakeinter, "No disponible");
                views2.setTextViewText(R.id.textdateinter, "Fecha: No disponible");
                views2.setTextViewText(R.id.textmontointer, "0 MB");
            }else{
                views2.setTextViewText(R.id.textdatemakeinter, "(" + Utils.callgetdate(context, String.valueOf(Preferences.getSaldoInternetFecha(context)))+")");
                if(!UserDaysFORMAT){
                    views2.setTextViewText(R.id.textdateinter, "(" + asim + ")");
                }else {
                    views2.setTextViewText(R.id.textdateinter, "(" + date + ")");
                }
            }

            views2.setOnClickPendingIntent(R.id.img_inter,PendingIntent.getActivity(
                    context, 0,FunctionEnum.MENUINTER.getIntent(context),0
            ));

        }else{
            views2.setViewVisibility(R.id.inter, View.GONE);
        }
        views2.setOnClickPendingIntent(R.id.inter,PendingIntent.getActivity(
                context, 0,FunctionEnum.CONSULTABOLSA.getIntent(context),0
        ));

        if(prefs.getBoolean("showed_sms"+appWidgetId, true)){
            views2.setViewVisibility(R.id.sms, View.VISIBLE);
            String saldo = Preferences.getSaldoPlanSMS();
            views2.setTextViewText(R.id.textmontosms, saldo);
            String asim = Preferences.getSaldoPlanSMSValides();
            String date = Preferences.getSaldoPlanSMSValidesDays();
            // For SMS, and for voice below, a "0" validity replaces only the date lines; the
            // amount text stays as stored.
            if(asim.equals("0")){
                views2.setTextViewText(R.id.textdatemakesms, "No disponible");
                views2.setTextViewText(R.id.textdatesms, "Fecha: No disponible");
            }else{
                views2.setTextViewText(R.id.textdatemakesms, "(" + Utils.callgetdate(context, String.valueOf(Preferences.getSaldoPlanSMSFecha(context)))+")");
                if(!UserDaysFORMAT){
                    views2.setTextViewText(R.id.textdatesms, "(" + asim + ")");
                }
                else {
                    views2.setTextViewText(R.id.textdatesms, "(" + date + ")");
                }

            }

            views2.setOnClickPendingIntent(R.id.img_sms,PendingIntent.getActivity(
                    context, 0,FunctionEnum.MENUPLANSMS.getIntent(context),0
            ));

        }else{
            views2.setViewVisibility(R.id.sms, View.GONE);
        }
        views2.setOnClickPendingIntent(R.id.sms,PendingIntent.getActivity(
                context, 0,FunctionEnum.CONSULTAPLANSMS.getIntent(context),0
        ));

        if(prefs.getBoolean("showed_min"+appWidgetId, true)){
            views2.setViewVisibility(R.id.voz, View.VISIBLE);
            String saldo = Preferences.getSaldoPlanMIN();
            views2.setTextViewText(R.id.textmontovoz, saldo);
            String asim = Preferences.getSaldoPlanMINValides();
            String date = Preferences.getSaldoPlanMINValidesDays();
            if(asim.equals("0")){
                views2.setTextViewText(R.id.textdatemakevoz, "No disponible");
                views2.setTextViewText(R.id.textdatevoz, "Fecha: No disponible");
            }else{
                views2.setTextViewText(R.id.textdatemakevoz, "(" + Utils.callgetdate(context, String.valueOf(Preferences.getSaldoPlanMINFecha(context)))+")");
                if(!UserDaysFORMAT){
                    views2.setTextViewText(R.id.textdatevoz, "(" + asim + ")");
                }else {
                    views2.setTextViewText(R.id.textdatevoz, "(" + date + ")");
                }
            }

            views2.setOnClickPendingIntent(R.id.img_voz,PendingIntent.getActivity(
                    context, 0,FunctionEnum.MENUPLANMIN.getIntent(context),0
            ));

        }else{
            views2.setViewVisibility(R.id.voz, View.GONE);
        }
        views2.setOnClickPendingIntent(R.id.voz,PendingIntent.getActivity(
                context, 0,FunctionEnum.CONSULTAPLANMIN.getIntent(context),0
        ));
        // Nothing reaches the launcher until this call, so every change above must be made before
        // it.
        appWidgetManager.updateAppWidget(appWidgetId, views2);
    }

    /**
     * Builds a PendingIntent that dials a USSD code. Uri.encode turns each '#' into %23, so it
     * stays part of the number instead of starting a URI fragment, while '*' passes through
     * unchanged. ACTION_CALL places the call directly and needs the CALL_PHONE permission.
     */
    public static PendingIntent buildCallIntent(Context context, String number) {
        final Uri uri = Uri.parse("tel:" + Uri.encode(number));
        final Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(uri);
        return PendingIntent.getActivity(context, 0, intent, 0);
    }
    /**
     * Refreshes every placed instance of this widget, then broadcasts
     * ACTION_NOTIFY_DATASET_CHANGED_SALDO so other receivers can react. A null context does
     * nothing.
     */
    @SuppressLint("LongLogTag")
    public static  void notifyDatasetChanged( Context  context) {
        if(context != null){
            Log.v(LOG_TAG, "notifyDatasetChanged");

            AppWidgetManager  appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName  componentName = new ComponentName(context, WidgetAllSaldoPantallaProvider.class);
            // Gives an empty array when no instance is placed; then only the broadcast happens.
            int[]  appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
            for (int  appWidgetId: appWidgetIds) {updateWidgetViews(context, appWidgetManager, appWidgetId);}
            context.sendBroadcast( new Intent ("cu.obtetia.qvacall.intent.action.ACTION_NOTIFY_DATASET_CHANGED_SALDO"));
        }
    }
}
