/*
 * Offers a screen of text-message requests: a list built from every MainMenuItem value and a set
 * of fixed buttons. Once the user confirms, each composes a command and sends it with
 * DialManager.sendDirectSMS to 8888, or to 8100 for news subscriptions. Button taps go through
 * onClick, which dispatches on the view id. List rows go through openItem, which dispatches on the
 * enum value. Both first show DialogManager's confirm dialog and act only when the answer equals
 * R.integer.btn_ok. Requests that need more input chain further dialogs whose callbacks build the
 * final text, and long presses on buttons or rows show help instead of sending.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mikepenz.iconics.IconicsDrawable;
import com.orhanobut.dialogplus.DialogPlus;
import com.obtetia.dialog.MaterialDialogFragment;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.DialManager;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.EMEventsDetailsActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.LiveViewType;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.LiveViewManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.ThemeManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.RefreshListener;
import cu.obtetia.qvacall.coveretecsa.UI.Widgets.MaskedEditText;
import cu.obtetia.qvacall.coveretecsa.UI.adapters.dialogs.DialogManager;
import cu.obtetia.qvacall.coveretecsa.UI.adapters2.NewsSourceAdapter;
import cu.obtetia.qvacall.coveretecsa.UI.adapters2.ZodiacAdapter;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.ClickDismissListener;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.DialogInputListener;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.IntSelectListener;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.MaskedInputListener;
import cu.obtetia.qvacall.coveretecsa.UI.menu.MainMenuItem;
import cu.obtetia.qvacall.coveretecsa.UI.view.QvaButton;

/**
 * The fragment itself is the click and long-click listener for every button, so both handlers must
 * switch on the view id. An id without a case sends nothing on a tap after confirmation. On a long
 * press it shows help with an empty title and message.
 */
public class EntumovilFragment extends Fragment implements View.OnClickListener,View.OnLongClickListener {
    /**
     * Written by the zodiac dialog's onSelect callback and read when onSelectWithDialog builds the
     * message. It starts at 0 and is never reset, so it keeps the last stored index across later
     * zodiac dialogs, whether they were opened from the button or from the list.
     */
    public int selectedSign;
    private View rootView;
    /**
     * Button containers from activity_entumovil. Each one is looked up in initViews and wired to
     * this fragment for both tap and long press. None of them is read again after wiring, because
     * the handlers work from the view id.
     */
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
    private boolean loaded = false;

    /**
     * This field is public and mutable. Any code can replace or clear the object that getInstance
     * hands out, and a cleared field makes the next call build a new fragment.
     */
    public static EntumovilFragment instance;
    /**
     * Creates the fragment on the first call and returns that same object on later calls as long
     * as the field stays non-null. The returned object keeps its fields, such as selectedSign,
     * between uses.
     */
    public static EntumovilFragment getInstance(){
        if (instance==null){
            instance=new EntumovilFragment();
        }
        return instance;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews reads every widget through rootView, so rootView must be assigned before that
        // call. The layout is inflated with attachToRoot false because the fragment framework adds
        // the returned view to the container itself.
        rootView=inflater.inflate(R.layout.activity_entumovil,container,false);
        initViews();
        return rootView;
    }

    /**
     * The list of menu entries. It and its adapter are created again on every onCreateView, so a
     * recreated view gets a fresh adapter over the same enum values.
     */
    private RecyclerView recyclerView;
    EntumovilAdapter adapter;
    /**
     * Must run after rootView is inflated. It sets up the list first and then the buttons, and
     * each findViewById is cast directly. A layout missing one of these ids would therefore fail
     * here with a null view.
     */
    private void initViews() {
        recyclerView=(RecyclerView)rootView.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter gets every MainMenuItem value in declaration order. Its row callback
        // forwards to openItem, so list rows and fixed buttons reach many of the same requests
        // through two separate dispatchers.
        adapter=new EntumovilAdapter(getActivity(), MainMenuItem.values(), new ItemClickListener() {
            @Override
            public void onClick(MainMenuItem item) {
                openItem(item);
            }
        });
        recyclerView.setAdapter(adapter);
        // Every button gets the same two listeners. A tap goes to onClick and sends a request only
        // after confirmation. A long press goes to onLongClick and only shows help text, never
        // sending anything.
        btnBuzon = (LinearLayout) rootView.findViewById(R.id.btn_buzon);
        btnBuzon.setOnClickListener(this);
        btnBuzon.setOnLongClickListener(this);
        btnDhl = (LinearLayout) rootView.findViewById(R.id.btn_dhl);
        btnDhl.setOnClickListener(this);
        btnDhl.setOnLongClickListener(this);
        btnTiempo = (LinearLayout) rootView.findViewById(R.id.btn_tiempo);
        btnTiempo.setOnClickListener(this);
        btnTiempo.setOnLongClickListener(this);
        btnZodiaco = (LinearLayout) rootView.findViewById(R.id.btn_zodiaco);
        btnZodiaco.setOnClickListener(this);
        btnZodiaco.setOnLongClickListener(this);
        btnMusica = (LinearLayout) rootView.findViewById(R.id.btn_musica);
        btnMusica.setOnClickListener(this);
        btnMusica.setOnLongClickListener(this);
        btnCine = (LinearLayout) rootView.findViewById(R.id.btn_cine);
        btnCine.setOnClickListener(this);
        btnCine.setOnLongClickListener(this);
        btnTeatro = (LinearLayout) rootView.findViewById(R.id.btn_teatro);
        btnTeatro.setOnClickListener(this);
        btnTeatro.setOnLongClickListener(this);
        btnFutbol = (LinearLayout) rootView.findViewById(R.id.btn_futbol);
        btnFutbol.setOnClickListener(this);
        btnFutbol.setOnLongClickListener(this);
        btnPelota = (LinearLayout) rootView.findViewById(R.id.btn_pelota);
        btnPelota.setOnClickListener(this);
        btnPelota.setOnLongClickListener(this);
        btnEgrem = (LinearLayout) rootView.findViewById(R.id.btn_egrem);
        btnEgrem.setOnClickListener(this);
        btnEgrem.setOnLongClickListener(this);
        btnTituales = (LinearLayout) rootView.findViewById(R.id.btn_tituales);
        btnTituales.setOnClickListener(this);
        btnTituales.setOnLongClickListener(this);
        btnCambio = (LinearLayout) rootView.findViewById(R.id.btn_cambio);
        btnCambio.setOnClickListener(this);
        btnCambio.setOnLongClickListener(this);
        btnMlb = (LinearLayout) rootView.findViewById(R.id.btn_mlb);
        btnMlb.setOnClickListener(this);
        btnMlb.setOnLongClickListener(this);
        btnSuscribe = (LinearLayout) rootView.findViewById(R.id.btn_suscribe);
        btnSuscribe.setOnClickListener(this);
        btnSuscribe.setOnLongClickListener(this);
        btnVuelo = (LinearLayout) rootView.findViewById(R.id.btn_vuelo);
        btnVuelo.setOnClickListener(this);
        btnVuelo.setOnLongClickListener(this);
        btnReceta = (LinearLayout) rootView.findViewById(R.id.btn_receta);
        btnReceta.setOnClickListener(this);
        btnReceta.setOnLongClickListener(this);
    }

    @Override
    public void onClick(final View view) {
        DialogManager.getInstance().showConfirmDialog(getActivity(), getResources().getString(R.string.confirm_entumovil_request), new ClickDismissListener() {
            @Override
            public void onClick(int btnClicked) {
                // Only the button code equal to R.integer.btn_ok leads to the switch. Any other
                // code ends the callback without sending, and ids not listed below also fall
                // through silently.
                if (btnClicked == R.integer.btn_ok) {
                    switch (view.getId()){
                        case R.id.btn_buzon:
                            // The mailbox name comes from DialogManager's input dialog. The
                            // message is sent from onTextChanged, so every time that callback runs
                            // with text, "casa" for example, "BUZON casa" goes to 8888. The other
                            // three callbacks are left empty and do not affect sending.
                            DialogManager.getInstance().showInputDialog(getActivity(), "Nombre del Buzón", new MaskedInputListener() {
                                @Override
                                public void onMaskedFieldReady(MaskedEditText field) {
                                }

                                @Override
                                public void onValidate(String path) {
                                }

                                @Override
                                public void onTextChanged(String text) {
                                    DialManager.sendDirectSMS(getActivity(), "8888", "BUZON " + text);
                                }

                                @Override
                                public void onClear() {
                                }
                            });
                            break;
                        case R.id.btn_cambio:
                            // Fixed commands need no extra input and go straight to 8888 once
                            // confirmed. The same strings are repeated in openItem, where the
                            // matching enum cases send identical text.
                            DialManager.sendDirectSMS(getActivity(), "8888", "CAMBIO");
                            break;
                        case R.id.btn_cine:
                            DialManager.sendDirectSMS(getActivity(), "8888", "CARTELERA CINE");
                            break;
                        case R.id.btn_dhl:
                            // Same pattern as the mailbox case. Whatever text onTextChanged
                            // delivers is appended after "DHL " and sent to 8888, and the other
                            // listener methods are empty.
                            DialogManager.getInstance().showInputDialog(getActivity(), "Código Dhl", new MaskedInputListener() {
                                @Override
                                public void onMaskedFieldReady(MaskedEditText field) {
                                }

                                @Override
                                public void onValidate(String path) {
                                }

                                @Override
                                public void onTextChanged(String text) {
                                    DialManager.sendDirectSMS(getActivity(), "8888", "DHL " + text);
                                }

                                @Override
                                public void onClear() {
                                }
                            });
                            break;
                        case R.id.btn_egrem:
                            DialManager.sendDirectSMS(getActivity(), "8888", "CARTELERA EGREM");
                            break;
                        case R.id.btn_futbol:
                            DialManager.sendDirectSMS(getActivity(), "8888", "FUTBOL");
                            break;
                        case R.id.btn_mlb:
                            DialManager.sendDirectSMS(getActivity(), "8888", "MLB");
                            break;
                        case R.id.btn_musica:
                            DialManager.sendDirectSMS(getActivity(), "8888", "CARTELERA MUSICA");
                            break;
                        case R.id.btn_pelota:
                            DialManager.sendDirectSMS(getActivity(), "8888", "PELOTA");
                            break;
                        case R.id.btn_receta:
                            // The recipe is chosen inside DialogManager.showRecetaDialog. Whatever
                            // text it passes to onTextChanged follows "RECETA " in the message, so
                            // the format of that text is set by the dialog, not here.
                            DialogManager.getInstance().showRecetaDialog(getActivity(), "Seleccione la Receta", new MaskedInputListener() {
                                @Override
                                public void onMaskedFieldReady(MaskedEditText field) {
                                }

                                @Override
                                public void onValidate(String path) {
                                }

                                @Override
                                public void onTextChanged(String text) {
                                    DialManager.sendDirectSMS(getActivity(), "8888", "RECETA " + text);
                                }

                                @Override
                                public void onClear() {
                                }
                            });
                            break;
                        case R.id.btn_suscribe:
                            // Subscriptions go to 8100 rather than 8888. The index is the row
                            // chosen from the NewsSourceAdapter list. Only indices 0, 1 and 2 map
                            // to a command, and every other index reaches the default branch and
                            // sends nothing. onEditTextReady and onConfirm are empty, so selection
                            // alone triggers the message.
                            DialogManager.getInstance().showSubscribeToDialog(getActivity(), new NewsSourceAdapter(getActivity(),true), new DialogInputListener() {

                                @Override
                                public void onItemSelect(int index, DialogPlus holder) {
                                    switch (index) {
                                        case 0:
                                            DialManager.sendDirectSMS(getActivity(), "8100", "CUBADEBATE");
                                            break;
                                        case 1:
                                            DialManager.sendDirectSMS(getActivity(), "8100", "PL");
                                            break;
                                        case 2:
                                            DialManager.sendDirectSMS(getActivity(), "8100", "GRANMA");
                                            break;
                                        default:
                                            break;
                                    }
                                }

                                @Override
                                public void onEditTextReady(EditText editText) {
                                }

                                @Override
                                public void onConfirm() {
                                }
                            });
                            break;
                        case R.id.btn_teatro:
                            DialManager.sendDirectSMS(getActivity(), "8888", "CARTELERA TEATRO");
                            break;
                        case R.id.btn_tiempo:
                            // Weather takes two levels. The region list either sends a fixed
                            // regional command at once or, for its first row, opens a second
                            // dialog where a place name is typed.
                            MaterialDialogFragment dialMun = new MaterialDialogFragment();
                            dialMun.setActivity(getActivity());
                            dialMun.setTitle("Seleccione una región");
                            // The switch below keys on the clicked row's position, so these rows
                            // must stay in this order for positions 0 to 3 to match their
                            // commands. Adding a row without a matching case would make that row
                            // do nothing.
                            dialMun.addItem("Provincia o localidad", 0);
                            dialMun.addItem("Occidente", 1);
                            dialMun.addItem("Centro", 2);
                            dialMun.addItem("Oriente", 3);
                            dialMun.setItems(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                    switch (position) {
                                        case 0:
                                            // Takes the text field and accept button from a
                                            // freshly inflated dialog_input view. The click
                                            // listener is attached after showDialog, and each
                                            // press sends "TIEMPO " plus the current text, for
                                            // example "TIEMPO Matanzas".
                                            final View view1 = View.inflate(getActivity(), R.layout.dialog_input, null);
                                            final EditText et = (EditText) view1.findViewById(R.id.etinput);
                                            QvaButton btn = (QvaButton) view1.findViewById(R.id.btn_acept);
                                            MaterialDialogFragment dialMun = new MaterialDialogFragment();
                                            dialMun.setActivity(getActivity());
                                            dialMun.setTitle("Escriba nombre de Provincia o localidad");
                                            dialMun.setCustomView(view1);
                                            dialMun.showDialog();
                                            btn.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    DialManager.sendDirectSMS(getActivity(), "8888", "TIEMPO " + et.getText().toString());
                                                }
                                            });
                                            break;
                                        case 1:
                                            // Regions 1 to 3 send fixed short codes without asking
                                            // for more input. These must match the same three
                                            // cases in openItem's weather flow.
                                            DialManager.sendDirectSMS(getActivity(), "8888", "TIEMPO OCC");
                                            break;
                                        case 2:
                                            DialManager.sendDirectSMS(getActivity(), "8888", "TIEMPO CEN");
                                            break;
                                        case 3:
                                            DialManager.sendDirectSMS(getActivity(), "8888", "TIEMPO ORI");
                                            break;
                                    }
                                }
                            });
                            dialMun.showDialog();
                            break;
                        case R.id.btn_tituales:
                            DialManager.sendDirectSMS(getActivity(), "8888", "TITULARES");
                            break;
                        case R.id.btn_vuelo:
                            // Flight requests are composed entirely inside
                            // DialogManager.showFlyDialog. This fragment passes only the activity
                            // and the second argument shown.
                            DialogManager.getInstance().showFlyDialog(getActivity(),"");
                            break;
                        case R.id.btn_zodiaco:
                            // Two callbacks of one listener work together here. onSelect stores an
                            // index in selectedSign, and onSelectWithDialog maps its own index to
                            // a sign name and appends the stored value. For example, onSelect(2)
                            // followed by onSelectWithDialog(4) sends "LEO 2". An index outside 0
                            // to 11 matches no case and sends nothing.
                            DialogManager.getInstance().showZodiacDialog(getActivity(), new ZodiacAdapter(getActivity(),true),
                                    new IntSelectListener() {
                                        @Override
                                        public void onSelectWithDialog(int index, DialogPlus holder) {
                                            // Cases 0 to 11 run from ARIES to PISCIS in the usual
                                            // order of the signs. This order must agree with the
                                            // openItem horoscope switch, which uses the same
                                            // mapping.
                                            switch (index){
                                                case 0:
                                                    DialManager.sendDirectSMS(getActivity(),"8888","ARIES " + selectedSign);
                                                    break;
                                                case 1:
                                                    DialManager.sendDirectSMS(getActivity(),"8888","TAURO " + selectedSign);
                                                    break;
                                                case 2:
                                                    DialManager.sendDirectSMS(getActivity(),"8888","GEMINIS " + selectedSign);
                                                    break;
                                                case 3:
                                                    DialManager.sendDirectSMS(getActivity(),"8888","CANCER " + selectedSign);
                                                    break;
                                                case 4:
                                                    DialManager.sendDirectSMS(getActivity(),"8888","LEO " + selectedSign);
                                                    break;
                                                case 5:
                                                    DialManager.sendDirectSMS(getActivity(),"8888","VIRGO " + selectedSign);
                                                    break;
                                                case 6:
                                                    DialManager.sendDirectSMS(getActivity(),"8888","LIBRA " + selectedSign);
                                                    break;
                                                case 7:
                                                    DialManager.sendDirectSMS(getActivity(),"8888","ESCORPION " + selectedSign);
                                                    break;
                                                case 8:
                                                    DialManager.sendDirectSMS(getActivity(),"8888","SAGITARIO " + selectedSign);
                                                    break;
                                                case 9:
                                                    DialManager.sendDirectSMS(getActivity(),"8888","CAPRICORNIO " + selectedSign);
                                                    break;
                                                case 10:
                                                    DialManager.sendDirectSMS(getActivity(),"8888","ACUARIO " + selectedSign);
                                                    break;
                                                case 11:
                                                    DialManager.sendDirectSMS(getActivity(),"8888","PISCIS " + selectedSign);
                                                    break;
                                            }
                                        }

                                        // Remembers the index chosen in the dialog; it is appended to the sign request
                                        @Override
                                        public void onSelect(int index) {
                                            selectedSign = index;
                                        }
                                    });
                            break;
                    }
                }
            }

            @Override
            public void onDissmis() {

            }
        });
    }
    /**
     * Handles a row tap passed from the adapter, and item must be non-null because equals is
     * called on it. EVENTOS opens EMEventsDetailsActivity directly, with no confirmation and no
     * message. Every other item first needs the same confirmation as the buttons, then dispatches
     * on its enum value. An item with no case in the switch does nothing after confirmation.
     */
    public void openItem(final MainMenuItem item) {
        if (item.equals(MainMenuItem.EVENTOS)){
            startActivity(new Intent(getActivity(),EMEventsDetailsActivity.class));
        }else{
            DialogManager.getInstance().showConfirmDialog(getActivity(), getResources().getString(R.string.confirm_entumovil_request), new ClickDismissListener() {
                @Override
                public void onClick(int btnClicked) {
                    if (btnClicked == R.integer.btn_ok) {
                        // Several cases repeat the button handlers in onClick with identical
                        // messages. A command change has to be made in both places, or the list
                        // and the buttons will send different text for the same request.
                        switch (item) {
                            case FRASES:
                                // Phrase types form a one-level list. Rows 0 to 4 send a fixed
                                // word, and the sixth row asks for a custom type in a follow-up
                                // dialog.
                                MaterialDialogFragment dialFrases = new MaterialDialogFragment();
                                dialFrases.setActivity(getActivity());
                                dialFrases.setTitle("Seleccione tipo de frase: ");
                                dialFrases.addItem("Cumpleaños", 0);
                                dialFrases.addItem("Amistad", 1);
                                dialFrases.addItem("Suerte", 2);
                                dialFrases.addItem("Piropos", 3);
                                dialFrases.addItem("Humor", 4);
                                dialFrases.addItem("Otro", 4);
                                dialFrases.setItems(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                        // The switch uses the clicked row's position, not the
                                        // number passed to addItem, so the sixth row, "Otro", is
                                        // handled by case 5 because of where it sits in the list.
                                        switch (position) {
                                            case 0:
                                                DialManager.sendDirectSMS(getActivity(), "8888", "CUMPLEAÑOS");
                                                break;
                                            case 1:
                                                DialManager.sendDirectSMS(getActivity(), "8888", "AMISTAD");
                                                break;
                                            case 2:
                                                DialManager.sendDirectSMS(getActivity(), "8888", "SUERTE");
                                                break;
                                            case 3:
                                                DialManager.sendDirectSMS(getActivity(), "8888", "PIROPOS");
                                                break;
                                            case 4:
                                                DialManager.sendDirectSMS(getActivity(), "8888", "HUMOR");
                                                break;
                                            case 5:
                                                // The custom phrase type is sent upper-cased and
                                                // without any prefix, so typing "boda" sends "BODA"
                                                // to 8888. The accept button's listener is attached
                                                // after the dialog is shown, as in the weather flow.
                                                final View view1 = View.inflate(getActivity(), R.layout.dialog_input, null);
                                                final EditText et = (EditText) view1.findViewById(R.id.etinput);
                                                QvaButton btn = (QvaButton) view1.findViewById(R.id.btn_acept);
                                                MaterialDialogFragment dialMun = new MaterialDialogFragment();
                                                dialMun.setActivity(getActivity());
                                                dialMun.setTitle("Escriba el tipo de frase: ");
                                                dialMun.setCustomView(view1);
                                                dialMun.showDialog();
                                                btn.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        DialManager.sendDirectSMS(getActivity(), "8888", et.getText().toString().toUpperCase());
                                                    }
                                                });
                                                break;
                                        }
                                    }
                                });
                                dialFrases.showDialog();
                                break;
                            case TARIFAE:
                                // A local declared in one case is in scope for the rest of the
                                // switch block. That is why the embassy case below uses different
                                // names (view2, etPais, btnGoPais, dialPais) instead of reusing
                                // these.
                                final View view1 = View.inflate(getActivity(), R.layout.dialog_input, null);
                                final EditText et = (EditText) view1.findViewById(R.id.etinput);
                                QvaButton btn = (QvaButton) view1.findViewById(R.id.btn_acept);
                                MaterialDialogFragment dialMun = new MaterialDialogFragment();
                                dialMun.setActivity(getActivity());
                                dialMun.setTitle("Escriba consumo: ");
                                dialMun.setCustomView(view1);
                                dialMun.showDialog();
                                btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The typed consumption follows "ELECTRICA ", so entering
                                        // 250 sends "ELECTRICA 250". The text is sent as typed,
                                        // with no parsing or range check here.
                                        DialManager.sendDirectSMS(getActivity(), "8888", "ELECTRICA " + et.getText().toString());
                                    }
                                });
                                break;
                            case EMBAJADA:
                                // Same single-input pattern as the consumption case, with
                                // "EMBAJADA " as prefix. Typing "Canada", for example, sends
                                // "EMBAJADA Canada".
                                final View view2 = View.inflate(getActivity(), R.layout.dialog_input, null);
                                final EditText etPais = (EditText) view2.findViewById(R.id.etinput);
                                QvaButton btnGoPais = (QvaButton) view2.findViewById(R.id.btn_acept);
                                MaterialDialogFragment dialPais = new MaterialDialogFragment();
                                dialPais.setActivity(getActivity());
                                dialPais.setTitle("Escriba nombre del país: ");
                                dialPais.setCustomView(view2);
                                dialPais.showDialog();
                                btnGoPais.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        DialManager.sendDirectSMS(getActivity(), "8888", "EMBAJADA " + etPais.getText().toString());
                                    }
                                });
                                break;
                            case BIBLIA:
                                DialManager.sendDirectSMS(getActivity(), "8888", "BIBLIA");
                                break;
                            case TIEMPO:
                                // Same region flow and messages as the weather button in onClick.
                                // A new dialog is built each time, so no selection state carries
                                // over between openings.
                                MaterialDialogFragment dialTiempo = new MaterialDialogFragment();
                                dialTiempo.setActivity(getActivity());
                                dialTiempo.setTitle("Seleccione una región");
                                dialTiempo.addItem("Provincia o localidad", 0);
                                dialTiempo.addItem("Occidente", 1);
                                dialTiempo.addItem("Centro", 2);
                                dialTiempo.addItem("Oriente", 3);
                                dialTiempo.setItems(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                        switch (position) {
                                            case 0:
                                                // Row 0 opens a free-text dialog for a place name,
                                                // and its accept button sends "TIEMPO " followed by
                                                // that text, just like the button path.
                                                final View view1 = View.inflate(getActivity(), R.layout.dialog_input, null);
                                                final EditText et = (EditText) view1.findViewById(R.id.etinput);
                                                QvaButton btn = (QvaButton) view1.findViewById(R.id.btn_acept);
                                                MaterialDialogFragment dialMun = new MaterialDialogFragment();
                                                dialMun.setActivity(getActivity());
                                                dialMun.setTitle("Escriba nombre de Provincia o localidad");
                                                dialMun.setCustomView(view1);
                                                dialMun.showDialog();
                                                btn.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        DialManager.sendDirectSMS(getActivity(), "8888", "TIEMPO " + et.getText().toString());
                                                    }
                                                });
                                                break;
                                            case 1:
                                                DialManager.sendDirectSMS(getActivity(), "8888", "TIEMPO OCC");
                                                break;
                                            case 2:
                                                DialManager.sendDirectSMS(getActivity(), "8888", "TIEMPO CEN");
                                                break;
                                            case 3:
                                                DialManager.sendDirectSMS(getActivity(), "8888", "TIEMPO ORI");
                                                break;
                                        }
                                    }
                                });
                                dialTiempo.showDialog();
                                break;
                            case VUELOS:
                                // Delegates to the same flight dialog the button uses, with the
                                // same arguments.
                                DialogManager.getInstance().showFlyDialog(getActivity(), "");
                                break;
                            case SUSCRIPCIONES:
                                // Same subscription mapping as the button path. Indices 0 to 2
                                // send to 8100, and any other index sends nothing.
                                DialogManager.getInstance().showSubscribeToDialog(getActivity(), new NewsSourceAdapter(getActivity(), true), new DialogInputListener() {

                                    @Override
                                    public void onItemSelect(int index, DialogPlus holder) {
                                        switch (index) {
                                            case 0:
                                                DialManager.sendDirectSMS(getActivity(), "8100", "CUBADEBATE");
                                                break;
                                            case 1:
                                                DialManager.sendDirectSMS(getActivity(), "8100", "PL");
                                                break;
                                            case 2:
                                                DialManager.sendDirectSMS(getActivity(), "8100", "GRANMA");
                                                break;
                                            default:
                                                break;
                                        }
                                    }

                                    @Override
                                    public void onEditTextReady(EditText editText) {
                                    }

                                    @Override
                                    public void onConfirm() {
                                    }
                                });
                                break;
                            case HOROSCOPO:
                                // Same two-callback zodiac flow as the button. selectedSign is the
                                // fragment's field, so an index stored during a dialog opened from
                                // the button is still used here until onSelect overwrites it.
                                DialogManager.getInstance().showZodiacDialog(getActivity(), new ZodiacAdapter(getActivity(), true),
                                        new IntSelectListener() {
                                            @Override
                                            public void onSelectWithDialog(int index, DialogPlus holder) {
                                                switch (index) {
                                                    case 0:
                                                        DialManager.sendDirectSMS(getActivity(), "8888", "ARIES " + selectedSign);
                                                        break;
                                                    case 1:
                                                        DialManager.sendDirectSMS(getActivity(), "8888", "TAURO " + selectedSign);
                                                        break;
                                                    case 2:
                                                        DialManager.sendDirectSMS(getActivity(), "8888", "GEMINIS " + selectedSign);
                                                        break;
                                                    case 3:
                                                        DialManager.sendDirectSMS(getActivity(), "8888", "CANCER " + selectedSign);
                                                        break;
                                                    case 4:
                                                        DialManager.sendDirectSMS(getActivity(), "8888", "LEO " + selectedSign);
                                                        break;
                                                    case 5:
                                                        DialManager.sendDirectSMS(getActivity(), "8888", "VIRGO " + selectedSign);
                                                        break;
                                                    case 6:
                                                        DialManager.sendDirectSMS(getActivity(), "8888", "LIBRA " + selectedSign);
                                                        break;
                                                    case 7:
                                                        DialManager.sendDirectSMS(getActivity(), "8888", "ESCORPION " + selectedSign);
                                                        break;
                                                    case 8:
                                                        DialManager.sendDirectSMS(getActivity(), "8888", "SAGITARIO " + selectedSign);
                                                        break;
                                                    case 9:
                                                        DialManager.sendDirectSMS(getActivity(), "8888", "CAPRICORNIO " + selectedSign);
                                                        break;
                                                    case 10:
                                                        DialManager.sendDirectSMS(getActivity(), "8888", "ACUARIO " + selectedSign);
                                                        break;
                                                    case 11:
                                                        DialManager.sendDirectSMS(getActivity(), "8888", "PISCIS " + selectedSign);
                                                        break;
                                                }
                                            }

                                            @Override
                                            public void onSelect(int index) {
                                                selectedSign = index;
                                            }
                                        });
                                break;
                            case CARTELERAMUSICAL:
                                DialManager.sendDirectSMS(getActivity(), "8888", "CARTELERA MUSICA");
                                break;
                            case CARTELERACINE:
                                DialManager.sendDirectSMS(getActivity(), "8888", "CARTELERA CINE");
                                break;
                            case CARTELERATEATRO:
                                DialManager.sendDirectSMS(getActivity(), "8888", "CARTELERA TEATRO");
                                break;
                            case FUTBOL:
                                // Football takes two choices. The league list sets cmd, then a
                                // second list chooses the report, and the message is the league, a
                                // space and the report suffix. For example, Premier followed by
                                // "Tabla de posiciones" sends "PREMIER POS". "Resultados partidos"
                                // adds an empty suffix and sends "PREMIER " with the space kept.
                                MaterialDialogFragment dialFutbol = new MaterialDialogFragment();
                                dialFutbol.setActivity(getActivity());
                                dialFutbol.setTitle("Seleccione: ");
                                dialFutbol.addItem("Bundesliga", 0);
                                dialFutbol.addItem("Champion", 1);
                                dialFutbol.addItem("Copa del Rey", 2);
                                dialFutbol.addItem("Liga 1", 3);
                                dialFutbol.addItem("Premier", 4);
                                dialFutbol.addItem("Serie A", 5);
                                dialFutbol.setItems(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> adapterView, View viewaux, int position, long id) {
                                        // cmd starts empty, so a position outside 0 to 5 still
                                        // gives a defined string. In that case the message would
                                        // be only the space and the suffix.
                                        String cmd = "";
                                        switch (position) {
                                            case 0:
                                                cmd = "BUNDESLIGA";
                                                break;
                                            case 1:
                                                cmd = "CHAMPION";
                                                break;
                                            case 2:
                                                cmd = "REY";
                                                break;
                                            case 3:
                                                cmd = "LIGA1";
                                                break;
                                            case 4:
                                                cmd = "PREMIER";
                                                break;
                                            case 5:
                                                cmd = "SerieA";
                                                break;
                                        }
                                        // cmd is reassigned in the switch, so it is not
                                        // effectively final and the inner anonymous listener
                                        // cannot capture it. The copy into finalCmd gives that
                                        // listener a value it can read.
                                        String finalCmd = cmd;
                                        MaterialDialogFragment dialItem = new MaterialDialogFragment();
                                        dialItem.setActivity(getActivity());
                                        dialItem.setTitle("Seleccione: ");
                                        dialItem.addItem("Resultados partidos", 0);
                                        dialItem.addItem("Tabla de posiciones", 1);
                                        dialItem.addItem("Líderes goleadores", 2);
                                        dialItem.setItems(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                                // Each report choice builds its own suffix. Position
                                                // 0 leaves it empty, so result requests carry only
                                                // the league word followed by the separating space.
                                                String cmdItem = "";
                                                switch (position) {
                                                    case 0:
                                                        cmdItem = "";
                                                        break;
                                                    case 1:
                                                        cmdItem = "POS";
                                                        break;
                                                    case 2:
                                                        cmdItem = "GOL";
                                                        break;
                                                }
                                                DialManager.sendDirectSMS(getActivity(), "8888", finalCmd + " " + cmdItem);
                                            }
                                        });
                                        dialItem.showDialog();
                                    }
                                });
                                dialFutbol.showDialog();
                                break;
                            case PELOTA:
                                DialManager.sendDirectSMS(getActivity(), "8888", "PELOTA");
                                break;
                            case MLB:
                                DialManager.sendDirectSMS(getActivity(), "8888", "MLB");
                                break;
                            case EGREM:
                                DialManager.sendDirectSMS(getActivity(), "8888", "CARTELERA EGREM");
                                break;
                            case NOTICIAS:
                                DialManager.sendDirectSMS(getActivity(), "8888", "TITULARES");
                                break;
                            case CMONEDA:
                                DialManager.sendDirectSMS(getActivity(), "8888", "CAMBIO");
                                break;
                            case BUZON:
                                // Same mailbox input flow as the button. Text delivered to
                                // onTextChanged follows "BUZON ".
                                DialogManager.getInstance().showInputDialog(getActivity(), "Nombre del Buzón", new MaskedInputListener() {
                                    @Override
                                    public void onMaskedFieldReady(MaskedEditText field) {
                                    }

                                    @Override
                                    public void onValidate(String path) {
                                    }

                                    @Override
                                    public void onTextChanged(String text) {
                                        DialManager.sendDirectSMS(getActivity(), "8888", "BUZON " + text);
                                    }

                                    @Override
                                    public void onClear() {
                                    }
                                });
                                break;
                            case DHL:
                                // Same tracking-code flow as the button. Text delivered to
                                // onTextChanged follows "DHL ".
                                DialogManager.getInstance().showInputDialog(getActivity(), "Código Dhl", new MaskedInputListener() {
                                    @Override
                                    public void onMaskedFieldReady(MaskedEditText field) {
                                    }

                                    @Override
                                    public void onValidate(String path) {
                                    }

                                    @Override
                                    public void onTextChanged(String text) {
                                        DialManager.sendDirectSMS(getActivity(), "8888", "DHL " + text);
                                    }

                                    @Override
                                    public void onClear() {
                                    }
                                });
                                break;
                            case RECETAS:
                                // Same recipe dialog as the button. The text it reports follows
                                // "RECETA ".
                                DialogManager.getInstance().showRecetaDialog(getActivity(), "Seleccione la Receta", new MaskedInputListener() {
                                    @Override
                                    public void onMaskedFieldReady(MaskedEditText field) {
                                    }

                                    @Override
                                    public void onValidate(String path) {
                                    }

                                    @Override
                                    public void onTextChanged(String text) {
                                        DialManager.sendDirectSMS(getActivity(), "8888", "RECETA " + text);
                                    }

                                    @Override
                                    public void onClear() {
                                    }
                                });
                                break;
                        }
                    }
                }

                @Override
                public void onDissmis() {

                }
            });
        }
    }

    /**
     * Shows help for the pressed button and returns true, so Android treats the long press as
     * consumed and does not deliver it as a tap to onClick as well. Titles are literal text and
     * messages come from string resources. An id without a case leaves both as empty strings and
     * still opens the help dialog.
     */
    @Override
    public boolean onLongClick(final View view) {
        String title = "", message = "";
        switch (view.getId()) {
            case R.id.btn_buzon:
                title = "Buzón";
                message = getResources().getString(R.string.help_entumovil_buzon);
                break;
            case R.id.btn_cambio:
                title = "Cambio de Mondedas";
                message = getResources().getString(R.string.help_entumovil_cambio);
                break;
            case R.id.btn_cine:
                title = "Cartelera Cine";
                message = getResources().getString(R.string.help_entumovil_carteleracine);
                break;
            case R.id.btn_dhl:
                title = "Dhl";
                message = getResources().getString(R.string.help_dhl);
                break;
            case R.id.btn_egrem:
                title = "Cartelera Egrem";
                message = getResources().getString(R.string.help_entumovil_carteleraegrem);
                break;
            case R.id.btn_futbol:
                title = "Resultados Fútbol";
                message = getResources().getString(R.string.help_entumovil_futbol);
                break;
            case R.id.btn_mlb:
                title = "Resultados MLB";
                message = getResources().getString(R.string.help_entumovil_mlb);
                break;
            case R.id.btn_musica:
                title = "Cartelera Musical";
                message = getResources().getString(R.string.help_entumovil_carteleramusical);
                break;
            case R.id.btn_pelota:
                title = "Resultados Pelota";
                message = getResources().getString(R.string.help_entumovil_pelota);
                break;
            case R.id.btn_receta:
                title = "Receta";
                message = getResources().getString(R.string.help_receta);
                break;
            case R.id.btn_suscribe:
                title = "Suscríbete";
                message = getResources().getString(R.string.help_entumovil_suscripcion);
                break;
            case R.id.btn_teatro:
                title = "Cartelera Teatro";
                message = getResources().getString(R.string.help_entumovil_cartelerateatro);
                break;
            case R.id.btn_tiempo:
                title = "El tiempo";
                message = getResources().getString(R.string.help_entumovil_tiempo);
                break;
            case R.id.btn_tituales:
                title = "Titulares, Noticias";
                message = getResources().getString(R.string.help_entumovil_noticia);
                break;
            case R.id.btn_vuelo:
                title = "Vuelos";
                message = getResources().getString(R.string.help_entumovil_vuelo);
                break;
            case R.id.btn_zodiaco:
                title = "Horóscopo";
                message = getResources().getString(R.string.help_entumovil_zodiaco);
                break;
        }
        // Runs for every id, including unmatched ones, so the help dialog always appears after a
        // long press.
        DialogManager.getInstance().showHelp(getActivity(), title, message);
        return true;
    }
    /**
     * Lets adapter rows report a tap back to the fragment. It passes the row's menu item rather
     * than its position, so the receiver never has to index the array itself.
     */
    public interface ItemClickListener{
        void onClick(MainMenuItem item);
    }
    /**
     * A non-static inner class, so it can call the fragment's getActivity in the long-click help.
     * It also keeps its own activity reference for icons and resources, and that reference is what
     * bindItem uses for drawables.
     */
    public class EntumovilAdapter extends RecyclerView.Adapter<EntumovilAdapter.ItemViewHolder> {

        /**
         * The backing array is set once in the constructor, and positions index straight into it.
         * getItemCount reports its length, so every adapter position stays within the array.
         */
        private final MainMenuItem[] items;
        Activity activity;
        ItemClickListener listener;
        public EntumovilAdapter(Activity activity,MainMenuItem[]items,ItemClickListener listener){
            this.items=items;
            this.activity=activity;
            this.listener=listener;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Both overrides delegate to public methods, so the inflate and bind logic can also be
            // called directly with the same parameters.
            return inflateHolder(parent,viewType);
        }

        @Override
        public void onBindViewHolder(final ItemViewHolder holder, int position) {
            bindItem(holder,position);
        }

        public ItemViewHolder inflateHolder(ViewGroup parent, int viewType) {
            // Each row uses list_item_image, inflated against parent so it gets the right layout
            // params but not attached, because RecyclerView attaches rows itself.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_image, parent, false);
            return new ItemViewHolder(view);
        }

        /**
         * RecyclerView calls this for each position as rows are reused. It therefore resets the
         * holder's item, text, icon, theme callback and both listeners every time instead of
         * relying on what an earlier binding left behind.
         */
        public void bindItem(final ItemViewHolder holder, int position) {
            holder.item = items[position];
            holder.nameText.setText(holder.item.getTitleRes());
            // -1 means the item has no drawable resource and uses an icon font glyph instead
            if (holder.item.getIconRes() == -1) {
                holder.iconView.setImageDrawable(
                        new IconicsDrawable(activity)
                                .icon(holder.item.getIconicIcon())
                                .color(ThemeManager.getColor())
                                .sizeDp(36)
                );
            } else {
                // Drawable resources are loaded through the adapter's activity. The refresh
                // callback tints them later.
                holder.iconView.setImageDrawable(
                        activity.getResources().getDrawable(holder.item.getIconRes())
                );
            }
            // Registers a refresh callback under the THEME type, using this adapter as the owner
            // object. When LiveViewManager fires it, the row's border and icon take ThemeManager's
            // current color. The callback captures this holder, so it recolors whatever row the
            // holder shows at that moment.
            LiveViewManager.registerView(LiveViewType.THEME, EntumovilAdapter.this,
                    new RefreshListener() {

                        @Override
                        public void refresh(String data) {

                            holder.borderView.setBackgroundColor(ThemeManager.getColor());
                            Drawable icon = holder.iconView.getDrawable();
                            if (icon != null) {
                                // mutate gives this drawable its own state, so the color filter
                                // does not spread to other drawables that share state with it.
                                // SRC_ATOP paints the color only over pixels the icon already
                                // covers, keeping its shape and transparency.
                                icon.mutate().setColorFilter(ThemeManager.getColor(), PorterDuff.Mode.SRC_ATOP);
                            }
                        }
                    });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If no listener was supplied, taps on rows do nothing. The item is read from
                    // the holder when the tap happens, so a rebound row reports its current item.
                    if (listener != null) {
                        listener.onClick(holder.item);
                    }
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press shows the item's help string under a fixed title and returns
                    // true, so the tap listener does not also run.
                    DialogManager.getInstance().showHelp(getActivity(), "Ayuda", activity.getResources().getString(holder.item.getHelpRes()));
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            // Equals the length of the array given to the constructor, so the list always shows
            // every MainMenuItem passed in.
            return items.length;
        }

        /**
         * Looks up the row's child views once, when the holder is created, so binding only sets
         * values on them. item is the only field that changes when the holder is rebound.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder {
            public MainMenuItem item;
            /**
             * Holds the same view passed to super, which keeps it in a field with the same name.
             * Declaring it here hides that inherited field without changing which view it refers
             * to.
             */
            public final View itemView;
            public final TextView nameText;
            public final ImageView iconView;
            public final View borderView;

            public ItemViewHolder(View view) {
                super(view);
                itemView=view;
                nameText = (TextView) view.findViewById(R.id.name);
                iconView = (ImageView) view.findViewById(R.id.img);
                borderView = view.findViewById(R.id.border);
            }

            @Override
            public String toString() {
                // Adds the row's current title to the default description, which helps tell
                // holders apart in logs and debugging output.
                return super.toString() + " '" + nameText.getText() + "'";
            }
        }
    }
}
