/*
 * Configures a balance home-screen widget through a non-cancellable dialog whose six check boxes
 * choose which sections the widget shows. On Aceptar, each choice is written to the WidgetPrefs
 * file under a key tied to this widget's ID. The widget is then redrawn through
 * WidgetAllSaldoPantallaProvider, and the result the widget host needs is returned. Cancelar
 * returns RESULT_CANCELED instead.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Activitys;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;

import com.obtetia.dialog.MaterialDialogFragment;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.PluginListFragment;
import cu.obtetia.qvacall.coveretecsa.UI.Providers.WidgetAllSaldoPantallaProvider;
import cu.obtetia.qvacall.plugins.api.PluginApi;

public class WidgetAllSaldoPantallaConfig extends AppCompatActivity {
    private int widgetId = 0;
    private ActionBar actionBar;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The window flags and the no-title feature must be set before the content view is created
        // by super.onCreate and setContentView.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_config);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        Bundle extras = getIntent().getExtras();
        // The host passes the ID of the widget being placed; INVALID_APPWIDGET_ID is used when
        // that extra is missing.
        widgetId = extras.getInt(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);

        final MaterialDialogFragment dialog=new MaterialDialogFragment();
        dialog.setActivity(WidgetAllSaldoPantallaConfig.this);
        dialog.setCancelable(false);
        dialog.setTitle("Opciones");
        View view=View.inflate(WidgetAllSaldoPantallaConfig.this,R.layout.configallsaldo,null);
        final CheckBox principal = view.findViewById(R.id.checkBoxPrincipal);
        final CheckBox bolsa = view.findViewById(R.id.checkBoxBolsa);
        final CheckBox planSms = view.findViewById(R.id.checkBoxPlanSms);
        final CheckBox planMin = view.findViewById(R.id.checkBoxPlanMin);
        final CheckBox bono = view.findViewById(R.id.checkBoxbono);
        final CheckBox inter = view.findViewById(R.id.checkBoxinter);
        dialog.setCustomView(view);
        dialog.setNegativeButton("Cancelar", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // RESULT_CANCELED tells the widget host that configuration was abandoned, so the
                // widget is not placed.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        dialog.setPositiveButton("Aceptar", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mode 0 is MODE_PRIVATE.
                SharedPreferences.Editor prefs = getSharedPreferences(
                        "WidgetPrefs", 0).edit();
                // Each key combines a section name with the widget ID, so every widget keeps its
                // own choices.
                putShowedFlag(prefs, principal, "main");
                putShowedFlag(prefs, bolsa, "bolsa");
                putShowedFlag(prefs, planSms, "sms");
                putShowedFlag(prefs, planMin, "min");
                putShowedFlag(prefs, bono, "bono_check");
                putShowedFlag(prefs, inter, "inter");
                // commit writes synchronously, so the new values are stored before
                // updateWidgetViews runs.
                prefs.commit();


                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(WidgetAllSaldoPantallaConfig.this);
                WidgetAllSaldoPantallaProvider.updateWidgetViews(WidgetAllSaldoPantallaConfig.this, appWidgetManager, widgetId);
                Intent resultValue = new Intent();
                // The host expects the same widget ID back with RESULT_OK in order to place the
                // widget.
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,widgetId);
                setResult(RESULT_OK, resultValue);
                // Warns when the ussdcatch plugin is missing or older than version 3; the settings
                // are saved and the activity finishes in either case.
                PluginApi p = PluginListFragment.getPlugin("cu.obtetia.qvacall.plugins.ussdcatch");
                if (p == null) {
                    Utils.shownToast(WidgetAllSaldoPantallaConfig.this, "Se recomienda instalar la extencion ussdsCatch para el funcionamiento manual del widget");
                }else if(p.getVersion()<3){
                    Utils.shownToast(WidgetAllSaldoPantallaConfig.this, "Se recomienda actualizar la extencion ussdsCatch para el funcionamiento manual del widget");
                }
                finish();
            }
        });
        dialog.showDialog();

    }



    /**
     * Writes the box's state as true or false, so unchecking a box overwrites an earlier true. For
     * id "sms" and widget 42 the key is "showed_sms42".
     */
    private void putShowedFlag(SharedPreferences.Editor prefs, CheckBox checkBox, String id) {
        if (checkBox.isChecked())
            prefs.putBoolean("showed_" + id + widgetId, true);
        else prefs.putBoolean("showed_" + id + widgetId, false);
    }

}
