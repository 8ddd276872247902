/*
 * Presents shortcut buttons that either send a fixed SMS to a service number or place a call, and
 * a long press on any button shows a help dialog for it. onCreate applies the saved theme and
 * status-bar tint. bindViews then makes this activity both the click and long-click listener of
 * every button, so onClick and onLongClick dispatch on the view id. Recharge asks for an amount
 * through DialogManager before texting. The two customer-care calls choose their prefix from the
 * dialing format stored in Preferences.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Activitys;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.common.Manager.LicenseManager2;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.DialManager;
import cu.obtetia.qvacall.coveretecsa.Phone.sms.CallMode;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.Widgets.MaskedEditText;
import cu.obtetia.qvacall.coveretecsa.UI.adapters.dialogs.DialogManager;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.MaskedInputListener;

public class EtecsaSmsServicesActivity extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Button rows looked up in bindViews. Each id must also appear as a case in both onClick and
     * onLongClick; otherwise a tap does nothing and a long press shows an empty help dialog.
     */
    private LinearLayout btnOfertas, btnTarifas, btnConfigMms, btnRecarga;
    private LinearLayout btnAtencionCliente , btnAtencionCliente2;
    private LinearLayout btn103, btn104, btn105, btn106, btn113;
    ActionBar actionBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Preferences is initialised with this context before its style is read. setTheme runs
        // before super.onCreate and setContentView so that the chosen style applies to the
        // inflated layout.
        Preferences.Init(this);
        setTheme(Preferences.getStyle());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_etecsasmsservices);
        // The status bar is tinted with the color resource that matches the current style, keeping
        // it in step with the theme set above.
        com.readystatesoftware.systembartint.SystemBarTintManager tintManager = new com.readystatesoftware.systembartint.SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setTintColor(getResources().getColor(Preferences.getStyleColor()));
        bindViews();
        actionBar=getSupportActionBar();
        // The up arrow shown here reaches onOptionsItemSelected as android.R.id.home, which
        // finishes the activity.
        actionBar.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        actionBar.setTitle("Esenciales");
    }
    /**
     * Every button gets the same two listeners, this activity. Adding a button means adding its
     * findViewById and listener lines here, plus matching cases in onClick and onLongClick.
     */
    private void bindViews() {
        btnOfertas = (LinearLayout) findViewById(R.id.btn_ofertas);
        btnOfertas.setOnClickListener(this);
        btnOfertas.setOnLongClickListener(this);
        btnRecarga = (LinearLayout) findViewById(R.id.btn_recarga);
        btnRecarga.setOnClickListener(this);
        btnRecarga.setOnLongClickListener(this);
        btnTarifas = (LinearLayout) findViewById(R.id.btn_tarifas);
        btnTarifas.setOnClickListener(this);
        btnTarifas.setOnLongClickListener(this);
        btnConfigMms = (LinearLayout) findViewById(R.id.btn_config_mms);
        btnConfigMms.setOnClickListener(this);
        btnConfigMms.setOnLongClickListener(this);
        btnAtencionCliente = (LinearLayout) findViewById(R.id.btn_atencioncliente);
        btnAtencionCliente.setOnClickListener(this);
        btnAtencionCliente.setOnLongClickListener(this);
        btnAtencionCliente2 = (LinearLayout) findViewById(R.id.btn_atencioncliente2);
        btnAtencionCliente2.setOnClickListener(this);
        btnAtencionCliente2.setOnLongClickListener(this);
        btn103 = (LinearLayout) findViewById(R.id.btn_103);
        btn103.setOnClickListener(this);
        btn103.setOnLongClickListener(this);
        btn104 = (LinearLayout) findViewById(R.id.btn_104);
        btn104.setOnClickListener(this);
        btn104.setOnLongClickListener(this);
        btn105 = (LinearLayout) findViewById(R.id.btn_105);
        btn105.setOnClickListener(this);
        btn105.setOnLongClickListener(this);
        btn106 = (LinearLayout) findViewById(R.id.btn_106);
        btn106.setOnClickListener(this);
        btn106.setOnLongClickListener(this);
        btn113 = (LinearLayout) findViewById(R.id.btn_113);
        btn113.setOnClickListener(this);
        btn113.setOnLongClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_entumovil, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case R.id.action_help:
                // The help item shows one general text for the whole screen, while per-button help
                // comes from long presses.
                DialogManager.getInstance().showHelp(this,"Ayuda",getResources().getString(R.string.help_quick_etcesa));
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id; an id with no case falls through the switch and does nothing.
        switch (v.getId()) {
            case R.id.btn_recarga:
                // The amount is not sent here but from the dialog's listener below.
                DialogManager.getInstance().showInputDialog(this, "Monto de Recarga", new MaskedInputListener() {
                                    @Override
                                    public void onTextChanged(String text) {
                                        // The entered text is appended after "recarga " and sent
                                        // to 2266, so entering 20 sends "recarga 20". This happens
                                        // each time the dialog reports its text through
                                        // onTextChanged; the other three callbacks do nothing.
                                        DialManager.sendDirectSMS(EtecsaSmsServicesActivity.this, "2266", "recarga " + text);
                                    }

                                    @Override
                                    public void onValidate(String text) {

                                    }

                                    @Override
                                    public void onClear() {

                                    }

                                    @Override
                                    public void onMaskedFieldReady(MaskedEditText editText) {

                                    }

                                });
                break;
            case R.id.btn_ofertas:
                DialManager.sendDirectSMS(this, "2266", "ofertas");
                break;
            case R.id.btn_tarifas:
                DialManager.sendDirectSMS(this, "2266", "tarifas");
                break;
            case R.id.btn_config_mms:
                // Sends the first eight characters of the device id returned by LicenseManager2 to
                // 4222; substring(0, 8) throws if that id is shorter than eight characters.
                DialManager.sendDirectSMS(this, "4222", LicenseManager2.getDeviceId(this).substring(0, 8));
                break;
            case R.id.btn_atencioncliente:
                // Only when the stored dialing format equals "*+99" exactly is a plus inserted
                // after the star, dialing "*+2266". Any other format dials "*2266".
                if(Preferences.FormadeMarcado().equals("*+99"))
                    DialManager.doCall(this,"*+2266",CallMode.NORMAL);
                else
                    DialManager.doCall(this,"*2266",CallMode.NORMAL);
                break;
            // Same prefix choice as the button above: "*+666" with the "*+99" format, "*666"
            // otherwise.
            case R.id.btn_atencioncliente2:
                if(Preferences.FormadeMarcado().equals("*+99"))
                    DialManager.doCall(this,"*+666" ,CallMode.NORMAL);
                else
                    DialManager.doCall(this, "*666", CallMode.NORMAL);
                break;
            // The numbered buttons dial their number as it stands, with no prefix and whatever the
            // dialing format.
            case R.id.btn_103:
                DialManager.doCall(this, "103", CallMode.NORMAL);
                break;
            case R.id.btn_104:
                DialManager.doCall(this, "104", CallMode.NORMAL);
                break;
            case R.id.btn_105:
                DialManager.doCall(this, "105", CallMode.NORMAL);
                break;
            case R.id.btn_106:
                DialManager.doCall(this, "106", CallMode.NORMAL);
                break;
            case R.id.btn_113:
                DialManager.doCall(this, "113", CallMode.NORMAL);
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Both strings start empty, so a long press on a view whose id has no case below still
        // opens the help dialog, with a blank title and message.
        String title = "";
        String msg = "";
        switch (v.getId()) {
            // Recharge, the care lines and the numbered services take both title and text from
            // string resources. Offers, rates and MMS use fixed titles with resource text.
            case R.id.btn_recarga:
                title = getResources().getString(R.string.menu_donde_recargo);
                msg = getResources().getString(R.string.help_recarga);
                break;
            case R.id.btn_ofertas:
                title = "Ofertas";
                msg = getResources().getString(R.string.help_ofertas);;
                break;
            case R.id.btn_tarifas:
                title = "Tarifas";
                msg = getResources().getString(R.string.help_tarifas);
                break;
            case R.id.btn_config_mms:
                title = "Configuración MMS";
                msg = getResources().getString(R.string.help_configmms);
                break;
            case R.id.btn_atencioncliente:
                title = getResources().getString(R.string.menu_atencion);
                msg = getResources().getString(R.string.help_atencion);
                break;
            case R.id.btn_atencioncliente2:
                title = getResources().getString(R.string.menu_atencion2);
                msg = getResources().getString(R.string.help_atencion2);
                break;
            case R.id.btn_103:
                title = getResources().getString(R.string.menu_103);
                msg = getResources().getString(R.string.help_103);
                break;
            case R.id.btn_104:
                title = getResources().getString(R.string.menu_104);
                msg = getResources().getString(R.string.help_104);
                break;
            case R.id.btn_105:
                title = getResources().getString(R.string.menu_105);
                msg = getResources().getString(R.string.help_105);
                break;
            case R.id.btn_106:
                title = getResources().getString(R.string.menu_106);
                msg = getResources().getString(R.string.help_106);
                break;
            case R.id.btn_113:
                title = getResources().getString(R.string.menu_113);
                msg = getResources().getString(R.string.help_113);
                break;
        }
        // Returning true consumes the long press, so the button's normal click action does not
        // also run once the help dialog opens.
        DialogManager.getInstance().showHelp(this, title, msg);
        return true;
    }
}
