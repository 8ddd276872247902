/*
 * Draws a home-screen widget with the stored balance, its date, an optional bonus line and, for
 * some Preferences SIM values, company SMS and data figures. Tapping the balance area dials a code
 * chosen from that SIM value; when the widget has a stored type, the call intent also carries
 * extras that steer it to a SIM slot. notifyDatasetChanged rebuilds every instance and then
 * broadcasts an action that onReceive turns into a data-changed notice for txtSaldo.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Providers;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.obtetia.qvacall.qvacall_core.managers.DialHelper;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;

import java.util.List;

public class Saldo2WidgetPrivider extends AppWidgetProvider {
    static String logTag="Saldo2Provider";

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v(logTag, "onReceive intent: " + intent);

        // notifyDatasetChanged has already rebuilt every instance by the time this arrives, so
        // this branch only tells the host that txtSaldo data changed; other actions fall through
        // to the base class.
        if ("cu.obtetia.qvacall.intent.action.ACTION_NOTIFY_DATASET_CHANGED_SALDO".equals(intent.getAction())) {
            AppWidgetManager am = AppWidgetManager.getInstance(context);
            int[] awIds = am.getAppWidgetIds(new ComponentName(context, Saldo2WidgetPrivider.class));
            am.notifyAppWidgetViewDataChanged(awIds, R.id.txtSaldo);
        } else {
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        Preferences.Init(context);
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetId);

        }
    }

    public static void updateWidget(Context context, int appWidgetId) {
        Log.v(logTag, "updateWidget appWidgetId: " + appWidgetId);
        // type is read per widget id from the WidgetPrefs file: -1 (nothing stored) means no slot
        // extras, 1 makes aux come from isParticularSim2, and any stored value also indexes the
        // phone-account list below.
        Integer type=  context.getSharedPreferences("WidgetPrefs", Context.MODE_PRIVATE).getInt("type_"+ appWidgetId,-1);
        if (context == null)
            return;
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.saldo2_layout);
        int aux=Preferences.isParticularSim(context);
        if(type.equals(1)){
            aux=Preferences.isParticularSim2(context);
        }

        // aux 1, 2 and 3 each select their own code, and every other value, including 0 and
        // anything above 3, falls back to the last one.
        String opciones;
        if (aux == 1)
            opciones="*222#";
        else if (aux == 2)
            opciones="*111#";
        else if (aux == 3)
            opciones="*222*2#";
        else
            opciones = "*136#";

        Uri uri = Uri.parse("tel:" + Uri.encode(opciones));
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(uri);

        // Slot extras are added only on API 23 and up with READ_PHONE_STATE granted, which
        // getCallCapablePhoneAccounts requires; otherwise the intent goes out with no SIM hints at
        // all.
        if(!type.equals(-1)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {

                TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
                if (telecomManager != null) {
                    List<PhoneAccountHandle> phoneAccountHandles = telecomManager.getCallCapablePhoneAccounts();
                    // Ask the dialer to place the call on a specific SIM slot.
                    intent.putExtra("com.android.phone.force.slot", true);
                    intent.putExtra("Cdma_Supp", true);
                    //Add all slots here, according to device.
                    for (String simslot : DialHelper.simSlotName) {
                        intent.putExtra(simslot, 0);
                    }
                    // type indexes the call-capable accounts: with two accounts, type 1 picks the
                    // second; with only one account no handle is added and just the slot extras
                    // remain.
                    if (phoneAccountHandles != null && phoneAccountHandles.size() > type)
                        //for Marshmellow and above versions.
                        intent.putExtra("android.telecom.extra.PHONE_ACCOUNT_HANDLE", phoneAccountHandles.get(type));
                }
            }
        }

        // Each instance gets its own PendingIntent, keyed by its widget id, and
        // FLAG_UPDATE_CURRENT gives it the extras of the latest update.
        views.setOnClickPendingIntent(R.id.ln_saldo, PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        views.setTextViewText(R.id.txtSaldo,Preferences.getSaldo(context));
        views.setTextViewText(R.id.txtFecha,
                Utils.callgetdate(context,String.valueOf(Preferences.getSaldoFecha(context))));

        // The bonus row shows only for a non-empty stored bonus, written as the bonus followed by
        // its time in parentheses.
        if(!Preferences.getSaldoBono(context).equals("")){
            views.setViewVisibility(R.id.saldoinfobono, View.VISIBLE);
            views.setTextViewText(R.id.txtSaldoBono,
                    Preferences.getSaldoBono(context)+" ("+Preferences.getSaldoBonoTime(context)+") ");
        }
        else{
            views.setViewVisibility(R.id.saldoinfobono, View.GONE);
        }
        // Any aux above 1 shows the company SMS and data rows; no branch hides them, so for aux 1
        // or less they keep the layout's own visibility, since the views are rebuilt from the
        // layout on each call.
        if(aux>1){
            views.setViewVisibility(R.id.empdata, View.VISIBLE);
            views.setViewVisibility(R.id.empsms, View.VISIBLE);

            views.setTextViewText(R.id.txtSMS, Preferences.getSaldoSMSEmpresa(context));
            views.setTextViewText(R.id.txtData,Preferences.getSaldoDataEmpresa(context));
        }
        AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, views);
    }

    /**
     * Rebuilds each instance directly first, then broadcasts the action that onReceive handles, so
     * the text is fresh before the host is told data changed.
     */
    public static void notifyDatasetChanged(Context context) {
        if (context != null) {
            Log.v(logTag, "notifyDatasetChanged");
            AppWidgetManager am = AppWidgetManager.getInstance(context);
            int[] awIds = am.getAppWidgetIds(new ComponentName(context, Saldo2WidgetPrivider.class));
            for (int appWidgetId: awIds) {
                updateWidget(context, appWidgetId);
            }
            Intent intent = new Intent("cu.obtetia.qvacall.intent.action.ACTION_NOTIFY_DATASET_CHANGED_SALDO");
            context.sendBroadcast(intent);
        }
    }
}
