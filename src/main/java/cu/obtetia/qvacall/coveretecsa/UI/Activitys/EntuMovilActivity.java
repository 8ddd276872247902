/*
 * Offers a grid of services that each request information by sending an SMS keyword to a short
 * number. onCreate loads the saved style before super.onCreate and then tints the status bar and
 * toolbar with the style color. Every button uses this activity as both click and long-click
 * listener. A click first asks for confirmation and, only on OK, branches on the view id: it
 * either sends a fixed keyword or opens a second dialog that builds the message from the user's
 * choice or typed text. A long click shows a help dialog for that button. zodiacIndex is the state
 * shared between the two callbacks of the zodiac dialog.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Activitys;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.DialManager;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.Widgets.MaskedEditText;
import cu.obtetia.qvacall.coveretecsa.UI.adapters.dialogs.DialogManager;
import cu.obtetia.qvacall.coveretecsa.UI.adapters2.NewsSourceAdapter;
import cu.obtetia.qvacall.coveretecsa.UI.adapters2.ZodiacAdapter;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.ClickDismissListener;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.DialogInputListener;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.IntSelectListener;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.MaskedInputListener;

public class EntuMovilActivity extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener {
    ActionBar actionBar;
    private LinearLayout btnZodiaco;
    private LinearLayout btnTiempo;
    private LinearLayout btnMusica;
    private LinearLayout btnCine;
    private LinearLayout btnTeatro;
    private LinearLayout btnFutbol;
    private LinearLayout btnPelota;
    private LinearLayout btnTituales;
    private LinearLayout btnEgrem;
    private LinearLayout btnCambio;
    private LinearLayout btnMlb;
    private LinearLayout btnSuscribe;
    private LinearLayout btnVuelo;
    private LinearLayout btnBuzon;
    private LinearLayout btnReceta;
    private LinearLayout btnDhl;
    private Toolbar toolbar;
    /**
     * Set by the zodiac dialog's onSelect and appended as a number after the sign name in
     * onSelectWithDialog. It is 0 until onSelect runs, and it is never reset, so a value from an
     * earlier dialog carries over.
     */
    public int zodiacIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Preferences are initialised before the style is read, and setTheme is called before
        // super.onCreate so the chosen theme is in place when the layout is inflated.
        Preferences.Init(this);
        setTheme(Preferences.getStyle());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entumovil);

        // Tints the status bar with the same style color that is used for the toolbar below.
        com.readystatesoftware.systembartint.SystemBarTintManager mTintManager = new com.readystatesoftware.systembartint.SystemBarTintManager(this);
        mTintManager.setStatusBarTintEnabled(true);
        mTintManager.setTintColor(getResources().getColor(Preferences.getStyleColor()));

        bindButtons();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(getResources().getColor(Preferences.getStyleColor()));
        // Enabling home-as-up makes the toolbar arrow deliver android.R.id.home, which
        // onOptionsItemSelected handles by finishing the activity.
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * Looks up each of the sixteen layouts and attaches this activity as both click and long-click
     * listener. A new button also needs a case in onClick, or confirming it does nothing, and a
     * case in onLongClick, or its help dialog opens with an empty title and message.
     */
    private void bindButtons() {
        btnBuzon = (LinearLayout) findViewById(R.id.btn_buzon);
        btnBuzon.setOnClickListener(this);
        btnBuzon.setOnLongClickListener(this);

        btnDhl = (LinearLayout) findViewById(R.id.btn_dhl);
        btnDhl.setOnClickListener(this);
        btnDhl.setOnLongClickListener(this);

        btnTiempo = (LinearLayout) findViewById(R.id.btn_tiempo);
        btnTiempo.setOnClickListener(this);
        btnTiempo.setOnLongClickListener(this);

        btnZodiaco = (LinearLayout) findViewById(R.id.btn_zodiaco);
        btnZodiaco.setOnClickListener(this);
        btnZodiaco.setOnLongClickListener(this);

        btnMusica = (LinearLayout) findViewById(R.id.btn_musica);
        btnMusica.setOnClickListener(this);
        btnMusica.setOnLongClickListener(this);

        btnCine = (LinearLayout) findViewById(R.id.btn_cine);
        btnCine.setOnClickListener(this);
        btnCine.setOnLongClickListener(this);

        btnTeatro = (LinearLayout) findViewById(R.id.btn_teatro);
        btnTeatro.setOnClickListener(this);
        btnTeatro.setOnLongClickListener(this);

        btnFutbol = (LinearLayout) findViewById(R.id.btn_futbol);
        btnFutbol.setOnClickListener(this);
        btnFutbol.setOnLongClickListener(this);

        btnPelota = (LinearLayout) findViewById(R.id.btn_pelota);
        btnPelota.setOnClickListener(this);
        btnPelota.setOnLongClickListener(this);

        btnEgrem = (LinearLayout) findViewById(R.id.btn_egrem);
        btnEgrem.setOnClickListener(this);
        btnEgrem.setOnLongClickListener(this);

        btnTituales = (LinearLayout) findViewById(R.id.btn_tituales);
        btnTituales.setOnClickListener(this);
        btnTituales.setOnLongClickListener(this);

        btnCambio = (LinearLayout) findViewById(R.id.btn_cambio);
        btnCambio.setOnClickListener(this);
        btnCambio.setOnLongClickListener(this);

        btnMlb = (LinearLayout) findViewById(R.id.btn_mlb);
        btnMlb.setOnClickListener(this);
        btnMlb.setOnLongClickListener(this);

        btnSuscribe = (LinearLayout) findViewById(R.id.btn_suscribe);
        btnSuscribe.setOnClickListener(this);
        btnSuscribe.setOnLongClickListener(this);

        btnVuelo = (LinearLayout) findViewById(R.id.btn_vuelo);
        btnVuelo.setOnClickListener(this);
        btnVuelo.setOnLongClickListener(this);

        btnReceta = (LinearLayout) findViewById(R.id.btn_receta);
        btnReceta.setOnClickListener(this);
        btnReceta.setOnLongClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_entumovil, menu);
        // Returning true makes the inflated menu, including the help item, visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_help:
                // Shows the general help for the screen, with "entuMovil" as its title.
                DialogManager.getInstance().showHelp(this, "entuMovil", getResources().getString(R.string.help_entumovil));
                break;
            default:
                // Items not handled here are passed on to the framework's default handling.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Every button goes through this confirmation first. The view v is captured, and the
        // switch on its id runs only later, when the dialog reports which button was pressed.
        DialogManager.getInstance().showConfirmDialog(this, getResources().getString(R.string.confirm_entumovil_request), new ClickDismissListener() {
            @Override
            public void onClick(int button) {
                // Any button value other than R.integer.btn_ok skips the whole switch, so
                // cancelling sends nothing.
                if (button == R.integer.btn_ok)
                    switch (v.getId()) {
                        case R.id.btn_tiempo:
                            // Buttons with a fixed keyword send it straight to 8888 with no
                            // further input, for example "TIEMPO" from the weather button.
                            DialManager.sendDirectSMS(EntuMovilActivity.this, "8888", "TIEMPO");
                            break;
                        case R.id.btn_vuelo:
                            // The flight dialog opens with an empty initial value; the request
                            // itself is built inside DialogManager, not in this activity.
                            DialogManager.getInstance().showFlyDialog(EntuMovilActivity.this, "");
                            break;
                        case R.id.btn_zodiaco:
                            // The zodiac dialog reports values through two callbacks. onSelect
                            // stores an index in zodiacIndex, and onSelectWithDialog maps the
                            // chosen position, 0 to 11, to a sign name and appends zodiacIndex.
                            // For example, if onSelect reported 2 and the user then picks position
                            // 4, the message sent to 8888 is "LEO 2". Any position outside 0 to 11
                            // sends nothing.
                            DialogManager.getInstance().showZodiacDialog(EntuMovilActivity.this, new ZodiacAdapter(EntuMovilActivity.this, true), new IntSelectListener() {
                                @Override
                                public void onSelectWithDialog(int position, com.orhanobut.dialogplus.DialogPlus holder) {
                                    switch (position) {
                                        case 0:
                                            DialManager.sendDirectSMS(EntuMovilActivity.this, "8888", "ARIES " + zodiacIndex);
                                            break;
                                        case 1:
                                            DialManager.sendDirectSMS(EntuMovilActivity.this, "8888", "TAURO " + zodiacIndex);
                                            break;
                                        case 2:
                                            DialManager.sendDirectSMS(EntuMovilActivity.this, "8888", "GEMINIS " + zodiacIndex);
                                            break;
                                        case 3:
                                            DialManager.sendDirectSMS(EntuMovilActivity.this, "8888", "CANCER " + zodiacIndex);
                                            break;
                                        case 4:
                                            DialManager.sendDirectSMS(EntuMovilActivity.this, "8888", "LEO " + zodiacIndex);
                                            break;
                                        case 5:
                                            DialManager.sendDirectSMS(EntuMovilActivity.this, "8888", "VIRGO " + zodiacIndex);
                                            break;
                                        case 6:
                                            DialManager.sendDirectSMS(EntuMovilActivity.this, "8888", "LIBRA " + zodiacIndex);
                                            break;
                                        case 7:
                                            DialManager.sendDirectSMS(EntuMovilActivity.this, "8888", "ESCORPION " + zodiacIndex);
                                            break;
                                        case 8:
                                            DialManager.sendDirectSMS(EntuMovilActivity.this, "8888", "SAGITARIO " + zodiacIndex);
                                            break;
                                        case 9:
                                            DialManager.sendDirectSMS(EntuMovilActivity.this, "8888", "CAPRICORNIO " + zodiacIndex);
                                            break;
                                        case 10:
                                            DialManager.sendDirectSMS(EntuMovilActivity.this, "8888", "ACUARIO " + zodiacIndex);
                                            break;
                                        case 11:
                                            DialManager.sendDirectSMS(EntuMovilActivity.this, "8888", "PISCIS " + zodiacIndex);
                                            break;
                                    }
                                }

                                @Override
                                public void onSelect(int index) {
                                    // Only records the index; nothing is sent until
                                    // onSelectWithDialog fires.
                                    zodiacIndex = index;
                                }
                            });
                            break;
                        case R.id.btn_musica:
                            DialManager.sendDirectSMS(EntuMovilActivity.this, "8888", "CARTELERA MUSICA");
                            break;
                        case R.id.btn_cine:
                            DialManager.sendDirectSMS(EntuMovilActivity.this, "8888", "CARTELERA CINE");
                            break;
                        case R.id.btn_teatro:
                            DialManager.sendDirectSMS(EntuMovilActivity.this, "8888", "CARTELERA TEATRO");
                            break;
                        case R.id.btn_pelota:
                            DialManager.sendDirectSMS(EntuMovilActivity.this, "8888", "PELOTA");
                            break;
                        case R.id.btn_futbol:
                            DialManager.sendDirectSMS(EntuMovilActivity.this, "8888", "FUTBOL");
                            break;
                        case R.id.btn_egrem:
                            DialManager.sendDirectSMS(EntuMovilActivity.this, "8888", "CARTELERA EGREM");
                            break;
                        case R.id.btn_tituales:
                            DialManager.sendDirectSMS(EntuMovilActivity.this, "8888", "TITULARES");
                            break;
                        case R.id.btn_cambio:
                            DialManager.sendDirectSMS(EntuMovilActivity.this, "8888", "CAMBIO");
                            break;
                        case R.id.btn_mlb:
                            DialManager.sendDirectSMS(EntuMovilActivity.this, "8888", "MLB");
                            break;
                        case R.id.btn_suscribe:
                            // The subscription dialog maps positions 0 to 2 to news-source
                            // keywords. Unlike the other services, these go to 8100 rather than
                            // 8888. Any other position sends nothing, and the onConfirm and
                            // onEditTextReady callbacks are left empty.
                            DialogManager.getInstance().showSubscribeToDialog(EntuMovilActivity.this, new NewsSourceAdapter(EntuMovilActivity.this, true), new DialogInputListener() {
                                @Override
                                public void onItemSelect(int position, com.orhanobut.dialogplus.DialogPlus holder) {
                                    switch (position) {
                                        case 0:
                                            DialManager.sendDirectSMS(EntuMovilActivity.this, "8100", "CUBADEBATE");
                                            break;
                                        case 1:
                                            DialManager.sendDirectSMS(EntuMovilActivity.this, "8100", "PL");
                                            break;
                                        case 2:
                                            DialManager.sendDirectSMS(EntuMovilActivity.this, "8100", "GRANMA");
                                            break;
                                    }
                                }

                                @Override
                                public void onConfirm() {


                                }

                                @Override
                                public void onEditTextReady(EditText et) {

                                }
                            });
                            break;
                        case R.id.btn_buzon:
                            // Sends "BUZON " followed by the reported text each time the dialog
                            // calls onTextChanged, so an empty value still sends "BUZON " with
                            // nothing after it. The other callbacks are left empty.
                            DialogManager.getInstance().showInputDialog(EntuMovilActivity.this, "Nombre del Buzón", new MaskedInputListener() {
                                @Override
                                public void onClear() {

                                }

                                @Override
                                public void onTextChanged(String value) {
                                    DialManager.sendDirectSMS(EntuMovilActivity.this, "8888", "BUZON " + value);
                                }

                                @Override
                                public void onMaskedFieldReady(MaskedEditText editText) {

                                }

                                @Override
                                public void onValidate(String value) {

                                }
                            });
                            break;
                        case R.id.btn_dhl:
                            // Works like the mailbox case, sending "DHL " followed by the reported
                            // text to 8888.
                            DialogManager.getInstance().showInputDialog(EntuMovilActivity.this, "Código Dhl", new MaskedInputListener() {
                                @Override
                                public void onClear() {

                                }

                                @Override
                                public void onTextChanged(String value) {
                                    DialManager.sendDirectSMS(EntuMovilActivity.this, "8888", "DHL " + value);
                                }

                                @Override
                                public void onMaskedFieldReady(MaskedEditText editText) {

                                }

                                @Override
                                public void onValidate(String value) {

                                }
                            });
                            break;
                        case R.id.btn_receta:
                            // The recipe dialog sends "RECETA " followed by the value it reports
                            // through onTextChanged. As the last case, it needs no break to end
                            // the switch.
                            DialogManager.getInstance().showRecetaDialog(EntuMovilActivity.this, "Seleccione la Receta", new MaskedInputListener() {
                                @Override
                                public void onClear() {

                                }

                                @Override
                                public void onTextChanged(String value) {
                                    DialManager.sendDirectSMS(EntuMovilActivity.this, "8888", "RECETA " + value);
                                }

                                @Override
                                public void onMaskedFieldReady(MaskedEditText editText) {

                                }

                                @Override
                                public void onValidate(String value) {

                                }
                            });

                    }
            }

            // Dismissing the confirmation without choosing a button does nothing.
            @Override
            public void onDissmis() {

            }
        });
    }

    /**
     * Picks a fixed title and a help string resource for the pressed button, and returns true so
     * the long press is consumed and the click confirmation does not also open.
     */
    @Override
    public boolean onLongClick(View v) {
        // An id with no case keeps these empty strings, and showHelp is still called with them.
        String title = "";
        String message = "";
        switch (v.getId()) {
            case R.id.btn_tiempo:
                title = "El tiempo";
                message = getResources().getString(R.string.help_entumovil_tiempo);
                break;
            case R.id.btn_vuelo:
                title = "Vuelos";
                message = getResources().getString(R.string.help_entumovil_vuelo);
                break;
            case R.id.btn_zodiaco:
                title = "Horóscopo";
                message = getResources().getString(R.string.help_entumovil_zodiaco);
                break;
            case R.id.btn_musica:
                title = "Cartelera Musical";
                message = getResources().getString(R.string.help_entumovil_carteleramusical);
                break;
            case R.id.btn_cine:
                title = "Cartelera Cine";
                message = getResources().getString(R.string.help_entumovil_carteleracine);
                break;
            case R.id.btn_teatro:
                title = "Cartelera Teatro";
                message = getResources().getString(R.string.help_entumovil_cartelerateatro);
                break;
            case R.id.btn_pelota:
                title = "Resultados Pelota";
                message = getResources().getString(R.string.help_entumovil_pelota);
                break;
            case R.id.btn_futbol:
                title = "Resultados Fútbol";
                message = getResources().getString(R.string.help_entumovil_futbol);
                break;
            case R.id.btn_egrem:
                title = "Cartelera Egrem";
                message = getResources().getString(R.string.help_entumovil_carteleraegrem);
                break;
            case R.id.btn_tituales:
                title = "Titulares, Noticias";
                message = getResources().getString(R.string.help_entumovil_noticia);
                break;
            case R.id.btn_cambio:
                title = "Cambio de Mondedas";
                message = getResources().getString(R.string.help_entumovil_cambio);
                break;
            case R.id.btn_mlb:
                title = "Resultados MLB";
                message = getResources().getString(R.string.help_entumovil_mlb);
                break;
            case R.id.btn_suscribe:
                title = "Suscríbete";
                message = getResources().getString(R.string.help_entumovil_suscripcion);
                break;
            case R.id.btn_buzon:
                title = "Buzón";
                message = getResources().getString(R.string.help_entumovil_buzon);
                break;
            case R.id.btn_dhl:
                title = "Dhl";
                message = getResources().getString(R.string.help_dhl);
                break;
            case R.id.btn_receta:
                title = "Receta";
                message = getResources().getString(R.string.help_receta);
                break;
        }
        // Called after the switch for every id, including ones that matched no case.
        DialogManager.getInstance().showHelp(this, title, message);
        return true;
    }
}
