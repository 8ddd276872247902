/*
 * Lets the user choose what a newly placed balance widget does, saves that choice under keys
 * ending in the widget id in the private "WidgetPrefs" file, asks WidgetSaldoProvider to redraw
 * the widget and returns the id to the widget host. onCreate reads the id from the launching
 * intent and then opens the DialogManager list, whose listener writes an icon, a label and an
 * action type for the chosen entry. The widgetId field is read by onCreate, by every branch of the
 * listener and by finishWithResult, so it must be set before any choice arrives. When the device
 * has two SIMs and the dual-SIM preference is on, the plain balance entry also stores a SIM index
 * and waits for it before finishing.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Activitys;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.obtetia.qvacall.qvacall_core.util.AndroidUtils;
import com.obtetia.dialog.MaterialDialogFragment;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.Providers.WidgetSaldoProvider;
import cu.obtetia.qvacall.coveretecsa.UI.adapters.dialogs.DialogManager;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.ClickDismissListener;
import cu.obtetia.qvacall.coveretecsa.etecsa.commands.NotificationHelper;

public class WidgetConfig extends AppCompatActivity {

    private ActionBar actionBar;
    /**
     * Starts as INVALID_APPWIDGET_ID (0) and keeps that value when the intent has no
     * EXTRA_APPWIDGET_ID. Every key is built from it, so in that case the entries would be
     * "icon_0", "text_0" and so on.
     */
    private int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag and the no-title request come before setContentView, because
        // requestWindowFeature throws once content has been added. Keep this order.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_config);
// getSupportActionBar returns null when the theme has no action bar, so the bar is hidden only
// when one exists.
actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        // извлекаем ID конфигурируемого виджета
        Intent configIntent = getIntent();
        Bundle extras = configIntent.getExtras();
        // The host passes the id of the widget being placed under EXTRA_APPWIDGET_ID. Each OK
        // result sends that same id back.
        widgetId = extras.getInt(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        // Nothing is saved until the listener reports which entry was picked.
        DialogManager.getInstance().showWidgetDialog((Context) this, "", new ClickDismissListener() {
            @Override
            public void onClick(int position) {
                SharedPreferences sp;
                // position is compared with R.integer resource identifiers, not with the values
                // those resources hold, so the dialog must report the identifiers themselves.
                switch (position) {
                    case R.integer.widget_saldo:
                        // Each key joins a prefix with the widget id. For example, widget 17 gets
                        // "icon_17", "text_17" and "type_17", so several widgets keep separate
                        // settings in one file.
                        sp = getSharedPreferences("WidgetPrefs", Activity.MODE_PRIVATE);
                        // final because the SIM button listeners below capture it. Its edits stay
                        // pending until one of those listeners, or the else branch, calls apply.
                        final SharedPreferences.Editor editor = sp.edit();
                        editor.putInt("icon_" + widgetId, R.mipmap.ic_saldo);
                        editor.putString("text_" + widgetId, "Rev Saldo");
                        editor.putString("type_" + widgetId, NotificationHelper.balanceActionName);
                        // on dual-SIM devices the user picks which SIM the widget uses
                        if(AndroidUtils.hasDualSim(WidgetConfig.this)
                                && Preferences.getDualSimStatus(WidgetConfig.this)) {
                            // Each button stores the SIM index under "sim_" plus the widget id
                            // (SIM1 gives 0, SIM2 gives 1) and then finishes. setCancelable(false)
                            // asks that the dialog be left only through a button.
                            final MaterialDialogFragment dialog = new MaterialDialogFragment();
                            dialog.setActivity(WidgetConfig.this);
                            dialog.setCancelable(false);
                            dialog.setTitle("DualSim?");
                            dialog.setMessage("Seleccione que Sim desea usar para este widget");
                            dialog.setPositiveButton("SIM1", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    editor.putInt("sim_" + widgetId, 0);
                                    editor.apply();
                                    // finishWithResult is called only after apply, so the SIM
                                    // index has already been set when the redraw is requested.
                                    WidgetConfig.this.finishWithResult();
                                }
                            });
                            dialog.setNegativeButton("SIM2", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    editor.putInt("sim_" + widgetId, 1);
                                    editor.apply();
                                    WidgetConfig.this.finishWithResult();
                                }
                            });
                            dialog.showDialog();
                        } else {
                            // Single-SIM path: no "sim_" entry is written for this widget.
                            editor.apply();
                            WidgetConfig.this.finishWithResult();
                        }
                        break;
                    // Each remaining branch writes the same three keys with its own label and
                    // action. It then repeats the steps of finishWithResult inline instead of
                    // calling it.
                    case R.integer.widget_saldo_bono:
                        sp = getSharedPreferences("WidgetPrefs", Activity.MODE_PRIVATE);
                        SharedPreferences.Editor editor2 = sp.edit();
                        editor2.putInt("icon_" + widgetId, R.mipmap.ic_saldo);
                        editor2.putString("text_" + widgetId, "Rev Bono");
                        editor2.putString("type_" + widgetId,
                                NotificationHelper.balanceBonoActionName);
                        // commit writes to disk before it returns, while the saldo branch uses
                        // apply, which changes the in-memory values at once and writes to disk
                        // later. In both cases the values are set before the provider is asked to
                        // redraw.
                        editor2.commit();
                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(WidgetConfig.this);
                        WidgetSaldoProvider.updateSaldoWidget(WidgetConfig.this, appWidgetManager, widgetId);
                        Intent resultValue2 = new Intent();
                        resultValue2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                        // By the widget-configuration contract, RESULT_OK with the widget id in
                        // the extras tells the host to keep the new widget.
                        setResult(RESULT_OK, resultValue2);
                        finish();
                        break;
                    case R.integer.widget_saldo_bolsa:
                        sp = getSharedPreferences("WidgetPrefs", Activity.MODE_PRIVATE);
                        SharedPreferences.Editor editor3 = sp.edit();
                        editor3.putInt("icon_" + widgetId, R.mipmap.ic_saldo);
                        editor3.putString("text_" + widgetId, "Rev Bolsa");
                        editor3.putString("type_" + widgetId,
                                NotificationHelper.balanceBolsaActionName);
                        editor3.commit();
                        AppWidgetManager appWidgetManager3 = AppWidgetManager.getInstance(WidgetConfig.this);
                        WidgetSaldoProvider.updateSaldoWidget(WidgetConfig.this, appWidgetManager3, widgetId);
                        Intent resultValue3 = new Intent();
                        resultValue3.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                        setResult(RESULT_OK, resultValue3);
                        finish();
                        break;
                    case R.integer.widget_saldo_llamada:
                        sp = getSharedPreferences("WidgetPrefs", Activity.MODE_PRIVATE);
                        SharedPreferences.Editor editor4 = sp.edit();
                        editor4.putInt("icon_" + widgetId, R.mipmap.ic_saldo);
                        editor4.putString("text_" + widgetId, "Rev llamada");
                        editor4.putString("type_" + widgetId,
                                NotificationHelper.balanceCallActionName);
                        editor4.commit();
                        AppWidgetManager appWidgetManager4 = AppWidgetManager.getInstance(WidgetConfig.this);
                        WidgetSaldoProvider.updateSaldoWidget(WidgetConfig.this, appWidgetManager4, widgetId);
                        Intent resultValue4 = new Intent();
                        resultValue4.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                        setResult(RESULT_OK, resultValue4);
                        finish();
                        break;
                    case R.integer.widget_saldo_sms:
                        sp = getSharedPreferences("WidgetPrefs", Activity.MODE_PRIVATE);
                        SharedPreferences.Editor editor5 = sp.edit();
                        editor5.putInt("icon_" + widgetId, R.mipmap.ic_saldo);
                        editor5.putString("text_" + widgetId, "Rev Sms");
                        editor5.putString("type_" + widgetId,
                                NotificationHelper.balanceSmsActionName);
                        editor5.commit();
                        AppWidgetManager appWidgetManager5 = AppWidgetManager.getInstance(WidgetConfig.this);
                        WidgetSaldoProvider.updateSaldoWidget(WidgetConfig.this, appWidgetManager5, widgetId);
                        Intent resultValue5 = new Intent();
                        resultValue5.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                        setResult(RESULT_OK, resultValue5);
                        finish();
                        break;
                    case R.integer.widget_call:
                        sp = getSharedPreferences("WidgetPrefs", Activity.MODE_PRIVATE);
                        SharedPreferences.Editor editor6 = sp.edit();
                        editor6.putInt("icon_" + widgetId, R.drawable.ic_call_contact);
                        editor6.putString("type_" + widgetId,
                                NotificationHelper.callActionName);
                        editor6.putString("text_"+widgetId,"Llamar");
                        editor6.commit();
                        AppWidgetManager appWidgetManager6 = AppWidgetManager.getInstance(WidgetConfig.this);
                        WidgetSaldoProvider.updateSaldoWidget(WidgetConfig.this, appWidgetManager6, widgetId);
                        Intent resultValue6 = new Intent();
                        resultValue6.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                        setResult(RESULT_OK, resultValue6);
                        finish();
                        break;
                    case R.integer.widget_transf:
                        sp = getSharedPreferences("WidgetPrefs", Activity.MODE_PRIVATE);
                        SharedPreferences.Editor editor7 = sp.edit();
                        editor7.putInt("icon_" + widgetId, R.mipmap.ic_transfer_white);
                        editor7.putString("text_" + widgetId, "Transferir");
                        editor7.putString("type_" + widgetId,
                                NotificationHelper.transferActionName);
                        editor7.commit();
                        AppWidgetManager appWidgetManager7 = AppWidgetManager.getInstance(WidgetConfig.this);
                        WidgetSaldoProvider.updateSaldoWidget(WidgetConfig.this, appWidgetManager7, widgetId);
                        Intent resultValue7 = new Intent();
                        resultValue7.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                        setResult(RESULT_OK, resultValue7);
                        finish();
                        break;
                    case R.integer.widget_sms:
                        sp = getSharedPreferences("WidgetPrefs", Activity.MODE_PRIVATE);
                        SharedPreferences.Editor editor8 = sp.edit();
                        editor8.putInt("icon_" + widgetId, R.drawable.ic_sms);
                        editor8.putString("text_" + widgetId, "SMS");
                        editor8.putString("type_" + widgetId,
                                NotificationHelper.smsActionName);
                        editor8.commit();
                        AppWidgetManager appWidgetManager8 = AppWidgetManager.getInstance(WidgetConfig.this);
                        WidgetSaldoProvider.updateSaldoWidget(WidgetConfig.this, appWidgetManager8, widgetId);
                        Intent resultValue8 = new Intent();
                        resultValue8.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                        setResult(RESULT_OK, resultValue8);
                        finish();
                        break;
                    case R.integer.widget_recarga:
                        sp = getSharedPreferences("WidgetPrefs", Activity.MODE_PRIVATE);
                        SharedPreferences.Editor editor9 = sp.edit();
                        editor9.putInt("icon_" + widgetId, R.mipmap.ic_recarga);
                        editor9.putString("text_" + widgetId, "Recargar");
                        editor9.putString("type_" + widgetId,
                                NotificationHelper.rechargeActionName);
                        editor9.commit();
                        AppWidgetManager appWidgetManager9 = AppWidgetManager.getInstance(WidgetConfig.this);
                        WidgetSaldoProvider.updateSaldoWidget(WidgetConfig.this, appWidgetManager9, widgetId);
                        Intent resultValue9 = new Intent();
                        resultValue9.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                        setResult(RESULT_OK, resultValue9);
                        finish();
                        break;
                    // An identifier with no case writes nothing and does not finish, so the
                    // activity stays open with the RESULT_CANCELED set below.
                    default:
                        break;
                }
            }

            @Override
            public void onDissmis() {

            }
        });
        // This stays the result if the activity ends without a choice, for example when the user
        // backs out. The host then drops the new widget. Each choice handler replaces it with
        // RESULT_OK before calling finish.
        setResult(RESULT_CANCELED);
    }

    /**
     * Finishing step for the balance entry: it asks WidgetSaldoProvider to redraw widgetId,
     * returns RESULT_OK carrying that id and closes the activity. The dual-SIM buttons call it
     * only after their apply.
     */
    public void finishWithResult() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(WidgetConfig.this);
        WidgetSaldoProvider.updateSaldoWidget(WidgetConfig.this, appWidgetManager, widgetId);
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        setResult(RESULT_OK, resultValue);
        finish();
    }
}
