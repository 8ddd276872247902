/*
 * Shows DialogManager's list of free services for a newly placed widget and saves the chosen
 * entry's icon, localized label and action for that widget. It then has WidgetFreeProvider redraw
 * the widget and returns RESULT_OK with the widget id. onCreate first reads the id from the
 * launching intent into widgetId, which every branch of the listener then uses. Dismissing the
 * dialog returns RESULT_CANCELED and closes the activity.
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
import cu.obtetia.qvacall.coveretecsa.UI.Providers.WidgetFreeProvider;
import cu.obtetia.qvacall.coveretecsa.UI.adapters.dialogs.DialogManager;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.ClickDismissListener;

/**
 * Configuration activity for WidgetFreeProvider widgets. It writes "icon_", "text_" and "type_"
 * keys for the widget id into the same "WidgetPrefs" file as WidgetConfig. Each type is a literal
 * "cu.obtetia.qvacall.notification." action name.
 */
public class WidgetFreeConfig extends AppCompatActivity {

    private ActionBar actionBar;
    /**
     * Stays INVALID_APPWIDGET_ID (0) when the intent has no EXTRA_APPWIDGET_ID. Keys would then be
     * written as "icon_0", "text_0" and "type_0".
     */
    private int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag and the no-title request must come before setContentView, because
        // requestWindowFeature throws once content has been added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_config);
        // The bar is hidden only when the theme provides one, since getSupportActionBar can return
        // null.
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        // извлекаем ID конфигурируемого виджета
        Intent configIntent = getIntent();
        Bundle extras = configIntent.getExtras();
        // The host passes the id of the widget being placed under EXTRA_APPWIDGET_ID. Each OK
        // result sends that id back so the host can match it.
        widgetId = extras.getInt(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        // The activity writes nothing and sets no result until the listener reports a choice or a
        // dismissal.
        DialogManager.getInstance().showWidgetFreeDialog(this, "", new ClickDismissListener() {
            @Override
            public void onClick(int position) {
                // A fresh editor is created on every click, including clicks whose identifier
                // matches no case. In that case nothing is put or committed.
                SharedPreferences sp = getSharedPreferences("WidgetPrefs", Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                // position is compared with R.integer resource identifiers, not with the values
                // those resources hold, so the dialog has to report the identifiers themselves.
                switch (position){
                    case R.integer.widget_103:
                        // The label is read from string resources when the user configures the
                        // widget. The stored text is therefore in that moment's device language
                        // and does not change if the language changes later.
                        editor.putInt("icon_" + widgetId, R.drawable.ic_103);
                        editor.putString("text_" + widgetId,
                                WidgetFreeConfig.this.getResources().getString(R.string.menu_103));
                        editor.putString("type_" + widgetId, "cu.obtetia.qvacall.notification.103");
                        // commit writes to disk before it returns, so the three entries are stored
                        // before WidgetFreeProvider.updateFreeWidget is called for this id.
                        editor.commit();
                        AppWidgetManager appWidgetManager6 = AppWidgetManager.getInstance(WidgetFreeConfig.this);
                        WidgetFreeProvider.updateFreeWidget(WidgetFreeConfig.this, appWidgetManager6, widgetId);
                        Intent resultValue6 = new Intent();
                        resultValue6.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                        // By the widget-configuration contract, RESULT_OK with the widget id tells
                        // the host to keep the widget. finish then closes the activity with that
                        // result.
                        setResult(RESULT_OK, resultValue6);
                        finish();
                        break;
                    // Every other branch repeats the 103 steps and differs only in the icon, the
                    // label resource and the action suffix. For 104 these are ic_104, menu_104 and
                    // ".104".
                    case R.integer.widget_104:
                        editor.putInt("icon_" + widgetId, R.drawable.ic_104);
                        editor.putString("text_" + widgetId,
                                WidgetFreeConfig.this.getResources().getString(R.string.menu_104));
                        editor.putString("type_" + widgetId, "cu.obtetia.qvacall.notification.104");
                        editor.commit();
                        AppWidgetManager appWidgetManager5 = AppWidgetManager.getInstance(WidgetFreeConfig.this);
                        WidgetFreeProvider.updateFreeWidget(WidgetFreeConfig.this, appWidgetManager5, widgetId);
                        Intent resultValue5 = new Intent();
                        resultValue5.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                        setResult(RESULT_OK, resultValue5);
                        finish();
                        break;
                    case R.integer.widget_105:
                        editor.putInt("icon_" + widgetId, R.drawable.ic_105);
                        editor.putString("text_" + widgetId,
                                WidgetFreeConfig.this.getResources().getString(R.string.menu_105));
                        editor.putString("type_" + widgetId, "cu.obtetia.qvacall.notification.105");
                        editor.commit();
                        AppWidgetManager appWidgetManager1 = AppWidgetManager.getInstance(WidgetFreeConfig.this);
                        WidgetFreeProvider.updateFreeWidget(WidgetFreeConfig.this, appWidgetManager1, widgetId);
                        Intent resultValue1 = new Intent();
                        resultValue1.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                        setResult(RESULT_OK, resultValue1);
                        finish();
                        break;
                    case R.integer.widget_106:
                        editor.putInt("icon_" + widgetId, R.drawable.ic_106);
                        editor.putString("text_" + widgetId,
                                WidgetFreeConfig.this.getResources().getString(R.string.menu_106));
                        editor.putString("type_" + widgetId, "cu.obtetia.qvacall.notification.106");
                        editor.commit();
                        AppWidgetManager appWidgetManager3 = AppWidgetManager.getInstance(WidgetFreeConfig.this);
                        WidgetFreeProvider.updateFreeWidget(WidgetFreeConfig.this, appWidgetManager3, widgetId);
                        Intent resultValue3 = new Intent();
                        resultValue3.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                        setResult(RESULT_OK, resultValue3);
                        finish();
                        break;
                    case R.integer.widget_113:
                        editor.putInt("icon_" + widgetId, R.drawable.ic_113);
                        editor.putString("text_" + widgetId,
                                WidgetFreeConfig.this.getResources().getString(R.string.menu_113));
                        editor.putString("type_" + widgetId, "cu.obtetia.qvacall.notification.113");
                        editor.commit();
                        AppWidgetManager appWidgetManager2 = AppWidgetManager.getInstance(WidgetFreeConfig.this);
                        WidgetFreeProvider.updateFreeWidget(WidgetFreeConfig.this, appWidgetManager2, widgetId);
                        Intent resultValue2 = new Intent();
                        resultValue2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                        setResult(RESULT_OK, resultValue2);
                        finish();
                        break;
                    // This entry and the ones below use suffixes that are not service numbers,
                    // such as "tarif", "ofertas" and "donde", apart from "2266".
                    case R.integer.widget_tarifas:
                        editor.putInt("icon_" + widgetId, R.drawable.ic_cambio);
                        editor.putString("text_" + widgetId,
                                WidgetFreeConfig.this.getResources().getString(R.string.menu_tarifas));
                        editor.putString("type_" + widgetId, "cu.obtetia.qvacall.notification.tarif");
                        editor.commit();
                        AppWidgetManager appWidgetManager4 = AppWidgetManager.getInstance(WidgetFreeConfig.this);
                        WidgetFreeProvider.updateFreeWidget(WidgetFreeConfig.this, appWidgetManager4, widgetId);
                        Intent resultValue4 = new Intent();
                        resultValue4.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                        setResult(RESULT_OK, resultValue4);
                        finish();
                        break;
                    case R.integer.widget_ofertas:
                        editor.putInt("icon_" + widgetId, R.drawable.ic_notification);
                        editor.putString("text_" + widgetId,
                                WidgetFreeConfig.this.getResources().getString(R.string.menu_ofertas));
                        editor.putString("type_" + widgetId, "cu.obtetia.qvacall.notification.ofertas");
                        editor.commit();
                        AppWidgetManager appWidgetManager8 = AppWidgetManager.getInstance(WidgetFreeConfig.this);
                        WidgetFreeProvider.updateFreeWidget(WidgetFreeConfig.this, appWidgetManager8, widgetId);
                        Intent resultValue8 = new Intent();
                        resultValue8.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                        setResult(RESULT_OK, resultValue8);
                        finish();
                        break;
                    case R.integer.widget_2266:
                        editor.putInt("icon_" + widgetId, R.drawable.ic_atencion);
                        editor.putString("text_" + widgetId,
                                WidgetFreeConfig.this.getResources().getString(R.string.menu_atencion));
                        editor.putString("type_" + widgetId, "cu.obtetia.qvacall.notification.2266");
                        editor.commit();
                        AppWidgetManager appWidgetManager7 = AppWidgetManager.getInstance(WidgetFreeConfig.this);
                        WidgetFreeProvider.updateFreeWidget(WidgetFreeConfig.this, appWidgetManager7, widgetId);
                        Intent resultValue7 = new Intent();
                        resultValue7.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                        setResult(RESULT_OK, resultValue7);
                        finish();
                        break;
                    // The recharge-location entry reuses the ic_recarga icon that WidgetConfig
                    // uses for its recharge entry.
                    case R.integer.widget_donde_rec:
                        editor.putInt("icon_" + widgetId, R.mipmap.ic_recarga);
                        editor.putString("text_" + widgetId,
                                WidgetFreeConfig.this.getResources().getString(R.string.menu_donde_recargo));
                        editor.putString("type_" + widgetId, "cu.obtetia.qvacall.notification.donde");
                        editor.commit();
                        AppWidgetManager appWidgetManager9 = AppWidgetManager.getInstance(WidgetFreeConfig.this);
                        WidgetFreeProvider.updateFreeWidget(WidgetFreeConfig.this, appWidgetManager9, widgetId);
                        Intent resultValue9 = new Intent();
                        resultValue9.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                        setResult(RESULT_OK, resultValue9);
                        finish();
                        break;

                    // An identifier with no case leaves the activity open. Because no result is
                    // set here, the activity's default result, RESULT_CANCELED, would apply if it
                    // were closed.
                    default:
                        break;
                }
            }

            @Override
            public void onDissmis() {
                // Dismissing the dialog closes the activity with RESULT_CANCELED, so the host
                // discards the new widget and nothing is saved for it.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}
