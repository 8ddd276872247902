/*
 * Drives a home-screen widget that shows stored balance values and dials a USSD balance code when
 * tapped. updateWidget reads the per-widget "type_<id>" setting to pick the SIM preference. It
 * routes the call to that phone account when possible, and fills the texts from Preferences.
 * onUpdate and notifyDatasetChanged call updateWidget for each widget id. notifyDatasetChanged
 * also broadcasts a custom action, which onReceive turns into notifyAppWidgetViewDataChanged on
 * the balance view.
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
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.obtetia.qvacall.qvacall_core.managers.DialHelper;

import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.R;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;

import java.util.List;

public class SaldoConFondoBlancoWidgetPrivider extends AppWidgetProvider {
    static String logTag = "Saldo2Provider";

    /**
     * Builds a new RemoteViews from the layout on every call, so any view not set here goes back
     * to the layout's default.
     */
    public static void updateWidget(Context context, int appWidgetId) {
        Log.v(logTag, "updateWidget appWidgetId: " + appWidgetId);
        SharedPreferences sp = context.getSharedPreferences("WidgetPrefs",
                Context.MODE_PRIVATE);
        // -1 means no type was stored for this widget; in that case no phone account is chosen for
        // the call.
        Integer type= sp.getInt("type_" + appWidgetId, -1);
        if (context == null) {
            return;
        }
        RemoteViews updateViews = new RemoteViews(context.getPackageName(),
                R.layout.widget_saldo_configurable);
        // Type 1 reads the second SIM preference instead. Values 1, 2 and 3 pick their own USSD
        // codes, and anything else keeps *136#.
        int simselected = Preferences.isParticularSim(context);
        if(type.equals(1))
            simselected = Preferences.isParticularSim2(context);

        String ussd = "*136#";
        if (simselected == 1)
            ussd = "*222#";
        else if (simselected == 2)
            ussd = "*111#";
        else if (simselected == 3)
            ussd = "*222*2#";
        // Uri.encode leaves "*" but turns "#" into "%23", so "*222*2#" becomes "tel:*222*2%23". A
        // raw "#" would start a URI fragment and be cut off.
        Uri myCallUri=Uri.parse("tel:"+ Uri.encode(ussd));

        Intent myCallIntent = new Intent(Intent.ACTION_CALL);
        myCallIntent.setData(myCallUri);
        // Routing to an account happens only when a type is set, on API 23 or later, and when
        // READ_PHONE_STATE is granted; otherwise the intent has no account extra.
        if(type.intValue()!=-1){
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                if(context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                        == PackageManager.PERMISSION_GRANTED) {
                    TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
                    if (telecomManager != null) {
                        List<PhoneAccountHandle> phoneAccountHandleList = telecomManager.getCallCapablePhoneAccounts();
                        myCallIntent.putExtra("com.android.phone.force.slot", true);
                        myCallIntent.putExtra("Cdma_Supp", true);
                        for (String s : DialHelper.simSlotName)
                            myCallIntent.putExtra(s, 0);
                        // Only pick an account when the configured slot exists
                        if (phoneAccountHandleList != null && phoneAccountHandleList.size() > type.intValue()) {
                            // The type is used as an index into the call-capable accounts. With
                            // two accounts, type 1 picks the second; type 2 adds no handle because
                            // of the size check above.
                            myCallIntent.putExtra("android.telecom.extra.PHONE_ACCOUNT_HANDLE", phoneAccountHandleList.get(type.intValue()));
                        }
                    }
                }
            }
        }


        // PendingIntent identity ignores extras, so the widget id is used as the request code to
        // give each widget its own PendingIntent with its own extras.
        updateViews.setOnClickPendingIntent(R.id.Diar,
                PendingIntent.getActivity(context,appWidgetId,myCallIntent,PendingIntent.FLAG_UPDATE_CURRENT));
        updateViews.setTextViewText(R.id.Saldo,
                Preferences.getSaldo(context));
        // The stored date is turned into a string and formatted by Utils.callgetdate before
        // display.
        updateViews.setTextViewText(R.id.ultima_recarga,
                Utils.callgetdate(context,
                String.valueOf(Preferences.getSaldoFecha(context))));
        // The bono row shows only when the bonus text is non-empty. Its expiry text follows the
        // amount in parentheses, e.g. amount plus " (vence) ".
        if(!Preferences.getSaldoBono(context).equals("")){
            updateViews.setViewVisibility(R.id.llbono, View.VISIBLE);
            String vence = Preferences.getRandomString("applaication_saldo_bono_vence", null);
            updateViews.setTextViewText(R.id.saldoBono,
                    Preferences.getSaldoBono(context) + " ("+vence+") ");
        }
        else
            updateViews.setViewVisibility(R.id.llbono, View.GONE);


        // Only the values 2 and 3 show the two extra rows. For 0, 1 or -1 they stay as the layout
        // declares, because the views are rebuilt each time.
        if(simselected>1) {
            updateViews.setViewVisibility(R.id.ll_bug1, View.VISIBLE);
            updateViews.setViewVisibility(R.id.ll_bug2, View.VISIBLE);
            updateViews.setTextViewText(R.id.SaldoSmsEmpresa,
                    Preferences.getSaldoSMSEmpresa(context));
            updateViews.setTextViewText(R.id.SaldoDataEmpresa,
                    Preferences.getSaldoDataEmpresa(context));
        }



        // Replaces the widget's whole view with this RemoteViews.
        AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, updateViews);
    }
    /**
     * The custom action makes every widget of this provider refresh the data of R.id.Saldo. Any
     * other action goes to the base class, which dispatches onUpdate and the other callbacks.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v(logTag, "onReceive intent: " + intent);
        final String action = intent.getAction();
        if ("cu.obtetia.qvacall.intent.action.ACTION_NOTIFY_DATASET_CHANGED_SALDO".equals(action)) {
            AppWidgetManager gm = AppWidgetManager.getInstance(context);
            ComponentName cn = new ComponentName(context, SaldoConFondoBlancoWidgetPrivider.class);
            gm.notifyAppWidgetViewDataChanged(gm.getAppWidgetIds(cn), R.id.Saldo);
        } else
            super.onReceive(context, intent);

    }
    /**
     * Preferences.Init runs before the loop because updateWidget reads everything through
     * Preferences.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        Preferences.Init(context);

        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetId);
        }
    }

    /**
     * Does nothing for a null context. It updates each widget directly, then sends the custom
     * action that onReceive matches.
     */
    public static void notifyDatasetChanged(Context context) {
        if (context == null) {
            return;
        }
        Log.v(logTag, "notifyDatasetChanged");


        int[] appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(
                new ComponentName(context, SaldoConFondoBlancoWidgetPrivider.class));
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetId);
        }
        Intent i = new Intent("cu.obtetia.qvacall.intent.action.ACTION_NOTIFY_DATASET_CHANGED_SALDO");
        context.sendBroadcast(i);
    }
}
