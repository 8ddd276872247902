/*
 * Completes configuration of a dual-SIM balance widget without asking the user anything. onCreate
 * reads the widget id, stores -1 under "type_" plus the id in "WidgetPrefs" and calls
 * finishAndCheckUssd. finishAndCheckUssd asks Saldo2WidgetPrivider to refresh the widget, returns
 * RESULT_OK with the id and closes. Before closing, it looks up the ussdcatch plugin and shows a
 * toast when the plugin is missing or too old.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Activitys;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.PluginListFragment;
import cu.obtetia.qvacall.coveretecsa.UI.Providers.Saldo2WidgetPrivider;
import cu.obtetia.qvacall.plugins.api.PluginApi;

public class WidgetDualSIMSaldoPantallaConfig extends AppCompatActivity {

    private ActionBar actionBar;
    private int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_config);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        // извлекаем ID конфигурируемого виджета
        Intent configIntent = getIntent();
        Bundle extras = configIntent.getExtras();
        widgetId = extras.getInt(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        SharedPreferences.Editor editor = getSharedPreferences("WidgetPrefs",
                Activity.MODE_PRIVATE).edit();
        // -1 is stored as an int, while the other configuration activities store a String under
        // this prefix. Reading this key for these widgets therefore needs getInt, since getString
        // throws on an int entry.
        editor.putInt("type_" + widgetId,-1);
        editor.apply();
        finishAndCheckUssd();
    }

    private void finishAndCheckUssd() {
        AppWidgetManager.getInstance(WidgetDualSIMSaldoPantallaConfig.this);
        Saldo2WidgetPrivider.updateWidget(WidgetDualSIMSaldoPantallaConfig.this, widgetId);
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // RESULT_OK is set before the plugin check, so the widget is accepted whichever toast
        // appears.
        setResult(RESULT_OK, resultValue);
        PluginApi pluginApi = PluginListFragment
                .getPlugin("cu.obtetia.qvacall.plugins.ussdcatch");
        // No plugin gives the install hint. An API version below 3, such as 2, gives the update
        // hint. Version 3 or above shows nothing.
        if(pluginApi == null) {
            Utils.shownToast(this,"Se recomienda instalar la extencion ussdsCatch para el funcionamiento manual del widget");
        } else {
            if(pluginApi.getApiVersion() < 3) {
                Utils.shownToast(this, "Se recomienda actualizar la extencion ussdsCatch para el funcionamiento manual del widget");
            }
        }
        finish();
    }
}
