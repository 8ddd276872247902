/*
 * Lets the user pick which saved account a home-screen widget will monitor, and tells the widget
 * host whether to place the widget. It reads the widget id from the launching intent and the saved
 * credentials from CredentialsManager, then shows a non-cancelable list dialog. A choice stores
 * the username under a key tied to that widget id, redraws the widget through WidgetNautaProvider
 * and returns RESULT_OK with the id. If there are no accounts, or the user presses "Cancelar", it
 * returns RESULT_CANCELED.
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
import android.widget.AdapterView;

import com.obtetia.dialog.MaterialDialogFragment;
import com.obtetia.qvacall.qvacall_core.managers.CredentialsManager;
import com.obtetia.qvacall.qvacall_core.util.Credential;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.UI.Providers.WidgetNautaProvider;

import java.util.List;

/**
 * Activity asociado al widget para configurar que cuenta se va a monitorear.
 */
public class WidgetNautaConfig extends AppCompatActivity {

    /**
     * Starts as INVALID_APPWIDGET_ID and keeps that value if the launching intent carries no
     * widget id.
     */
    private int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    private ActionBar actionBar;
    private Credential selectedAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window flags and the no-title feature are requested before super.onCreate and
        // setContentView, because window features must be requested before any content is added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_config);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // obtener widgetId
        widgetId = getIntent().getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);

        // Positions in this list are the dialog item positions used in the click handler below, so
        // the list must not change while the dialog is open.
        final List<Credential> accounts = CredentialsManager.get();

        // mostrar lista de cuentas para seleccionar
        final MaterialDialogFragment mdf = new MaterialDialogFragment();
        mdf.setActivity(WidgetNautaConfig.this);
        // The dialog can't be dismissed by back or an outside tap, so the activity only ends
        // through an account choice or the negative button.
        mdf.setCancelable(false);
        mdf.setTitle("Seleccione cuenta a monitorear");
        if (!accounts.isEmpty()) {
            for (Credential c : accounts) {
                // Items are added in list order, so the clicked position i maps directly back to
                // accounts.get(i).
                mdf.addItem(c.getUsername(), accounts.indexOf(c));
            }
            mdf.setItems(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    WidgetNautaConfig.this.selectedAccount = accounts.get(i);
                    // guardar username para mostrar detalles en el widget.
                    SharedPreferences.Editor editor =
                            WidgetNautaConfig.this.getSharedPreferences("WidgetPrefs", MODE_PRIVATE).edit();
                    // The key includes the widget id, so each placed widget keeps its own account:
                    // widget 42 stores its username under "selected_42".
                    editor.putString("selected_" + WidgetNautaConfig.this.widgetId, WidgetNautaConfig.this.selectedAccount.getUsername());
                    // commit() writes synchronously, so the username is already stored when the
                    // widget update below runs.
                    editor.commit();
                    // actualizar widget y cerrar
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(WidgetNautaConfig.this);
                    WidgetNautaProvider.updateNautaWidget(WidgetNautaConfig.this, appWidgetManager, WidgetNautaConfig.this.widgetId);
                    // The host expects the widget id back in a RESULT_OK intent before it places
                    // the widget.
                    Intent resultValue = new Intent();
                    resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, WidgetNautaConfig.this.widgetId);
                    setResult(RESULT_OK, resultValue);
                    finish();
                }
            });
        } else {
            // With no saved accounts the dialog only shows this message and the cancel button.
            mdf.setMessage("No tiene cuentas guardadas");
        }
        mdf.setNegativeButton("Cancelar", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // RESULT_CANCELED tells the widget host not to place the widget.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        mdf.showDialog();
    }
}
