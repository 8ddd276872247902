/*
 * Presents a sign-in screen for a phone-number account portal, with a horizontal list of saved
 * accounts and an optional PIN per account. onViewCreated first checks a terms flag in the
 * activity's private preferences. Until the user accepts the terms dialog, nothing else is built;
 * after that, initViews wires the form and loadAccounts fills the list. A successful login, run by
 * MiCubacelLoginTask, can save the credential through MiCubacelCredentialsManager and refresh the
 * list. Tapping a saved account opens an options menu whose session actions consult
 * MiCubacelOfertasManager, while PinDialogHelper runs the dialogs that set, change, check or clear
 * a PIN.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.obtetia.dialog.MaterialDialogFragment;
import com.obtetia.qvacall.qvacall_core.managers.MiCubacelCredentialsManager;
import com.obtetia.qvacall.qvacall_core.managers.MiCubacelOfertasManager;
import com.obtetia.qvacall.qvacall_core.managers.WifiNautaManager;
import com.obtetia.qvacall.qvacall_core.util.AndroidUtils;
import com.obtetia.qvacall.qvacall_core.util.Credential;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.common.Manager.LicenseManager2;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.PortalMiCubacelActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Services.IDMFloatingWindowService;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.BalanceFloatingWindow;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.ThemeManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.ViewAnimator;
import cu.obtetia.qvacall.coveretecsa.UI.adapters3.CredentialsAdapter;
import cu.obtetia.qvacall.coveretecsa.UI.callbacks.LoginCallback;
import cu.obtetia.qvacall.coveretecsa.UI.callbacks.StartStopCallback;
import cu.obtetia.qvacall.coveretecsa.UI.view.QvaButton;
import cu.obtetia.qvacall.coveretecsa.UI.view.QvaSwitch;
import cu.obtetia.qvacall.coveretecsa.etecsa.tasks.MiCubacelLoginTask;

import java.util.HashMap;
import java.util.List;

/**
 * Holds the username and password of the latest login attempt in fields that both the sign-in
 * button and the account menu write. The view fields are filled only by initViews, so they stay
 * null until the terms have been accepted.
 */
public class MiCubacelFragment extends Fragment {
    /**
     * Filled in onCreate from the arguments set by newInstance; they stay null when the fragment
     * was created without arguments.
     */
    private String firstParam;
    private String secondParam;

    /**
     * Created by loadAccounts and replaced each time it runs; refreshAccounts reuses it, so
     * refreshAccounts must not run before loadAccounts.
     */
    private CredentialsAdapter accountsAdapter;
    RecyclerView accountsList;
    NestedScrollView scrollView;
    LinearLayout loginForm;
    ImageButton toggleButton;
    /**
     * Set from the form or from a saved credential just before a login task starts; the login
     * callbacks read these fields back when the task reports its status.
     */
    private String username;
    private String password;

    QvaSwitch rememberMeSwitch;

    /**
     * The host activity, set in onAttach and cleared in onDetach; the terms dialog sends it
     * "finish" when the user declines.
     */
    private OnMiCubacelInteractionListener interactionListener;
    private ImageView captchaImage;
    private EditText phoneNumberInput, passwordInput;
    private QvaButton signInButton;

    /**
     * The host activity must implement this; the fragment only ever sends the action string
     * "finish", from the terms dialog.
     */
    public interface OnMiCubacelInteractionListener {
        void onAction(String action);
    }

    /**
     * Stores both values in the arguments bundle under param1 and param2. The framework restores
     * that bundle when it recreates the fragment through the empty constructor, so the values
     * survive recreation.
     */
    public static MiCubacelFragment newInstance(String param1, String param2) {
        MiCubacelFragment fragment = new MiCubacelFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    public MiCubacelFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment was built with the plain constructor instead of
        // newInstance, and both params then stay null.
        if (getArguments() != null) {
            firstParam = getArguments().getString("param1");
            secondParam = getArguments().getString("param2");
        }
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_mi_cubacel, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Mode 0 is the private mode, and getPreferences opens a file that belongs to the host
        // activity class, so acceptance is remembered per activity class rather than app-wide.
        SharedPreferences mPrefs = getActivity().getPreferences(0);
        boolean licenseAccepted = mPrefs.getBoolean("micubacel.license.accepted",false);

        // Until the flag is true, no views are wired and no accounts load; initViews runs only
        // after acceptance, either right here or later from the dialog's accept button.
        if(!licenseAccepted){
            showTermsDialog();
        } else {
            onLicenseAccepted();
        }

    }

    /**
     * The single entry point for everything that needs the terms accepted; both the stored-flag
     * path and the accept button come through here.
     */
    private void onLicenseAccepted(){
        initViews();
    }

    /**
     * Looks views up through the host activity's view tree, so the fragment layout must already be
     * part of it. Wires the sign-in and toggle buttons, hides the login form, then loads the saved
     * accounts, which may reopen the form when there are none.
     */
    private void initViews(){
        captchaImage = (ImageView) getActivity().findViewById(R.id.captchaImg);
        phoneNumberInput = (EditText) getActivity().findViewById(R.id.phone_number);
        passwordInput = (EditText) getActivity().findViewById(R.id.password);
        rememberMeSwitch = (QvaSwitch) getActivity().findViewById(R.id.rememberme);
        accountsList = (RecyclerView) getActivity().findViewById(R.id.acountrview);

        signInButton = (QvaButton) getActivity().findViewById(R.id.micubacel_sign_in_button);
        signInButton.setOnClickListener(v -> {
            // Both fields must hold text; otherwise a toast asks the user to check the user and
            // password, and no task starts.
            if (!(phoneNumberInput.getText().toString().isEmpty()) && !(passwordInput.getText().toString().isEmpty())) {
                username = phoneNumberInput.getText().toString();
                password =  passwordInput.getText().toString();

                MiCubacelLoginTask task = new MiCubacelLoginTask(username,
                        password, getActivity(), new LoginCallback() {
                    @Override
                    public void onLoginStatus(WifiNautaManager.LOGINSTATUS status) {
                        // Only CONNECTED counts as success; any other status leaves the saved list
                        // untouched and shows nothing here.
                        if (status == WifiNautaManager.LOGINSTATUS.CONNECTED) {
                            Utils.shownToast(getActivity(), "Se ha authenticado correctamente en Mi cubacel " +
                                    "ahora podrá usar estas credenciales para" +
                                    " actualizar sos widget de saldo,etc");
                            // Saving needs both a successful login and the remember-me switch, so
                            // a failed login is never stored even when the switch is on.
                            if(rememberMeSwitch.isChecked()){
                                Credential credential = new Credential();
                                credential.setUsername(username);
                                credential.setPass(password);
                                // The alias comes from the data the ofertas manager holds after
                                // login; when get returns null, the credential is saved without an
                                // alias.
                                MiCubacelOfertasManager.MapSaveClass mapSaveClass = MiCubacelOfertasManager.get();
                                if(mapSaveClass != null){
                                    credential.setAlias(mapSaveClass.getFirsName());
                                }
                                MiCubacelCredentialsManager.add(credential);
                                // Reloads the stored list into the existing adapter so the new
                                // account appears at once.
                                refreshAccounts();
                            }
                        }
                    }

                    @Override
                    public void onMessage(String message) {

                    }
                });
                // The login runs asynchronously; the callback above fires later, when the task
                // reports a status.
                task.execute();
            } else Utils.shownToast(getActivity(), "Compruebe usuario y contraseña");
        });

        scrollView = (NestedScrollView) getActivity().findViewById(R.id.nested_scroll_view);
        loginForm = (LinearLayout) getActivity().findViewById(R.id.login_form);
        // The form starts hidden; the toggle button, or loadAccounts finding an empty list,
        // expands it.
        loginForm.setVisibility(View.GONE);

        toggleButton = getActivity().findViewById(R.id.bt_toggle_text);
        toggleButton.setImageDrawable(new com.mikepenz.iconics.IconicsDrawable(getActivity(), CommunityMaterial.Icon.cmd_account_multiple_plus).color(ThemeManager.getThemeColor()));
        toggleButton.setBackgroundColor(Color.WHITE);
        // Passes the button itself to onToggleClicked, whose current rotation decides whether the
        // form opens or closes.
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onToggleClicked(toggleButton);
            }
        });

        // Accounts sit side by side in a single row that scrolls horizontally, in normal (not
        // reversed) order.
        accountsList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));


        // Must run after toggleButton and loginForm are set, because an empty account list
        // triggers onToggleClicked on them.
        loadAccounts();

    }

    /**
     * Builds a modal terms dialog. Accepting stores the flag and builds the screen; declining or
     * pressing back cancels the dialog and asks the host to finish.
     */
    private void showTermsDialog(){

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle("Términos de uso básico");
        builder.setNegativeButton("No acepto", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.cancel();
                // interactionListener is non-null only while the fragment is attached, since
                // onDetach clears it.
                interactionListener.onAction("finish");
            }
        });
        builder.setPositiveButton("Acepto", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                dialogInterface.dismiss();
                SharedPreferences mPrefs = getActivity().getPreferences(0);
                SharedPreferences.Editor mEditor = mPrefs.edit();
                mEditor.putBoolean("micubacel.license.accepted",true);
                // commit writes synchronously, so the flag is saved before the views are built,
                // and the next onViewCreated skips the dialog.
                mEditor.commit();
                onLicenseAccepted();
            }
        });
        addTermsText(builder);
        // The listener returns true for every key, so the dialog consumes all key presses; back
        // also cancels the dialog and asks the host to finish.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_BACK){
                    dialogInterface.cancel();
                    interactionListener.onAction("finish");
                }
                return true;
            }

        });
        // Not cancelable, so touching outside does not close it; the only ways out are the two
        // buttons and the back key handled above.
        builder.setCancelable(false);
        builder.create();
        builder.show();

    }

    /**
     * The button's rotation decides the direction: at 0 degrees the form counts as closed, so it
     * expands and, once the expand animation finishes, scrolls to the form.
     */
    private void onToggleClicked(View view) {
        final boolean isExpanded = animateRotation(view);

        if (isExpanded) {
            ViewAnimator.expandView(loginForm, new ViewAnimator.AnimationCallback() {
                @Override
                public void onDone() {
                    ViewAnimator.scrollToView(scrollView, loginForm);
                }
            });

        } else {
            ViewAnimator.collapseView(loginForm);
        }
    }

    /**
     * Reads the rotation before animating, so the result reflects the state at the moment of the
     * tap. Example: at 0 it spins to 360 and returns true; a later tap sees 360, spins back to 0
     * and returns false. A tap during the 200 ms spin sees a value in between and also returns
     * false.
     */
    public boolean animateRotation(View view) {
        if (view.getRotation() == 0f) {
            view.animate().setDuration(200).rotation(360);
            return true;
        } else {
            view.animate().setDuration(200).rotation(0);
            return false;
        }
    }

    /**
     * Puts the terms in a scrolling TextView so long text fits inside the dialog. The autolink
     * mask turns web addresses and email addresses in the text into tappable links.
     */
    private void addTermsText(android.support.v7.app.AlertDialog.Builder alert) {
        ScrollView sv = new ScrollView(getActivity());
        TextView textView = new TextView(getActivity());

        sv.addView(textView);
        sv.setPadding(0, 0, 2, 0);
        textView.setTextColor(textView.getTextColors().getDefaultColor());
        textView.setPadding(5, 0, 5, 0);
        textView.setTextSize(15);
        textView.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);

        StringBuilder sb = new StringBuilder();
        sb.append("1- El contenido de este Acuerdo implica:\n");
        sb.append("a) El programa informático compilado (Ejecutable para Android), NO EL CÓDIGO FUENTE DEL MISMO.");
        sb.append("\n\n2- Instalación\n");
        sb.append("El Usuario debe instalar la aplicación en un dispositivo adecuado y correctamente configurado." +
                " Ningún otro software que pueda afectar desfavorablemente al software puede estar instalado en el mismo equipo" +
                " (ejemplo: ocasionalmente GO SMS). El Autor no distribuye ninguna base de datos, en ninguna de sus variantes como parte del paquete" +
                " en el que se podría distribuir el software.");
        sb.append("\n\n3- Licencias\n");
        sb.append("Al adquirir el software se le entregará una Licencia (o la solicitará en caso de descarga gratis) " +
                "no exclusiva o transferible para ser usada en un solo dispositivo. Una vez entregada la Licencia el Usuario " +
                "será responsable por su conservación, eximiendo así al Autor por pérdidas o modificaciones que la misma pueda sufrir.");

        textView.setText(sb.toString());
        alert.setView(sv);


    }

    /**
     * Builds a fresh adapter from the stored credentials on each call. With an empty list it
     * toggles the login form, which expands it while the toggle is still at rest. The item click
     * handler opens the options menu for the tapped credential.
     */
    private void loadAccounts(){
        List<Credential> credentials = MiCubacelCredentialsManager.get();
        if(credentials.isEmpty()) onToggleClicked(toggleButton);
        accountsAdapter = new CredentialsAdapter(credentials);
        accountsAdapter.openLoadAnimation();
        accountsAdapter.bindToRecyclerView(accountsList);
        accountsList.setAdapter(accountsAdapter);

        accountsAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Credential nc = (Credential) adapter.getItem(position);
                showAccountOptions(nc);
            }
        });
    }

    /**
     * Replaces the adapter's data with a fresh read from the credentials manager; loadAccounts
     * must have created the adapter first, or accountsAdapter is null.
     */
    private void refreshAccounts(){
        List<Credential> credentials = MiCubacelCredentialsManager.get();
        accountsAdapter.setNewData(credentials);
    }

    /**
     * Menu items carry numeric ids that the switch below handles: 0 logs in, 1 deletes, 2 opens
     * the portal screen, 3 ends the session, 4 shows the floating balance and 6 opens the security
     * menu. Which items appear depends on whether this credential owns the current session, on
     * network state and on the license.
     */
    private void showAccountOptions(Credential credential) {
        MaterialDialogFragment dialog = new MaterialDialogFragment();
        dialog.setActivity(getActivity());
        dialog.setCancelable(true);
        dialog.setTitle("Opciones");

        // The account of the current session gets the session actions; any other account can only
        // log in, which goes through the same id 0 path.
        if (MiCubacelOfertasManager.isThisUser(credential.getUsername())) {
            dialog.addItem("Renovar sesión", 0);
            dialog.addItem("Ver información", 2);
            dialog.addItem("Descartar sesión", 3);
            // The floating window option is offered only while the device is online.
            if(Utils.isOnline(getActivity())) {
                dialog.addItem("Forzar mostrar flotante", 4);
            }
        }else {
            dialog.addItem("Loguearse", 0);
        }

        // The security submenu needs a license or a debug build; deleting the account is always
        // offered.
        if(LicenseManager2.isLicensed(getActivity()) || Utils.APPINDEBUG(getActivity()))
            dialog.addItem("Seguridad", 6);
        dialog.addItem("Eliminar cuenta", 1);

        dialog.setItems(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, final long id) {

                // The cast narrows the long id to int so it can match the ids given to addItem
                // above.
                switch ((int) id) {


                    case 0:

                        // Logs in with the saved credential; on success only the list is refreshed
                        // and nothing new is stored.
                        username = credential.getUsername();
                        password = credential.getPass();

                        MiCubacelLoginTask task = new MiCubacelLoginTask(username,
                                password, getActivity(), new LoginCallback() {
                            @Override
                            public void onLoginStatus(WifiNautaManager.LOGINSTATUS status) {
                                if (status == WifiNautaManager.LOGINSTATUS.CONNECTED) {
                                    Utils.shownToast(getActivity(), "Se ha authenticado correctamente en Mi cubacel " +
                                            "ahora podrá usar estas credenciales para" +
                                            " actualizar sus widget de saldo,etc");
                                    refreshAccounts();
                                }
                            }

                            @Override
                            public void onMessage(String message) {


                            }
                        });
                        task.execute();

                        break;

                    case 1:
                        // Removes the credential first; if it belonged to the active session, the
                        // session data is reset too.
                        MiCubacelCredentialsManager.remove(credential);
                        if (MiCubacelOfertasManager.isThisUser(credential.getUsername())) {
                            MiCubacelOfertasManager.reset();
                        }

                        refreshAccounts();

                        break;

                    case 2:
                        Intent intent = new Intent(getActivity(), PortalMiCubacelActivity.class);
                        startActivity(intent);
                        break;

                    case 3:

                        // Ending the session closes the floating balance window, when one exists,
                        // before the session data is reset; the account itself stays saved.
                        if (BalanceFloatingWindow.instance != null) BalanceFloatingWindow.instance.removeFromWindow();
                        MiCubacelOfertasManager.reset();
                        refreshAccounts();

                        break;

                    case 4:
                        // Starts the floating window service only when none is running. On API 26
                        // and later it uses startForegroundService, and the service must then call
                        // startForeground itself.
                        if(IDMFloatingWindowService.current == null) {
                            Intent serviceIntent = new Intent(getActivity(), IDMFloatingWindowService.class);
                            serviceIntent.setAction("ACTION_START_FOREGROUND_SERVICE");
                            if (Build.VERSION.SDK_INT >= 26) {
                                getActivity().startForegroundService(serviceIntent);
                            } else {
                                getActivity().startService(serviceIntent);
                            }
                        }

                        if(BalanceFloatingWindow.instance != null) BalanceFloatingWindow.instance.showPanel(true);

                        break;
                    case 6:

                        MaterialDialogFragment dialogSec = new MaterialDialogFragment();
                        dialogSec.setActivity(getActivity());
                        dialogSec.setTitle("Seguridad");

                        // The two checks are opposites, so the submenu offers either activation
                        // alone, or change and disable together.
                        if (!MiCubacelCredentialsManager.isPinCodeEnable(credential.getUsername())) {
                            dialogSec.addItem("Activar PIN", 0);
                        }

                        if (MiCubacelCredentialsManager.isPinCodeEnable(credential.getUsername())) {
                            dialogSec.addItem("Cambiar PIN", 1);
                            dialogSec.addItem("Desactivar PIN", 2);
                        }

                        dialogSec.setItems(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, final long id) {

                                switch ((int) id) {

                                    // After a PIN is created, and likewise after it is changed,
                                    // loadAccounts rebuilds the list with a new adapter.
                                    case 0 : PinDialogHelper.createPin(getActivity(), credential.getUsername(), new StartStopCallback() {
                                        @Override
                                        public void onStart() {
                                            AndroidUtils.showToast(getActivity(), "Se creó el PIN.");
                                            loadAccounts();
                                        }

                                        @Override
                                        public void onStop() {
                                            AndroidUtils.showToast(getActivity(), "No se creó el PIN.");
                                        }
                                    });
                                        break;

                                    case 1 : PinDialogHelper.changePin(getActivity(), credential.getUsername(), new StartStopCallback() {
                                        @Override
                                        public void onStart() {
                                            AndroidUtils.showToast(getActivity(), "Se cambió el PIN.");
                                            loadAccounts();
                                        }

                                        @Override
                                        public void onStop() {
                                            AndroidUtils.showToast(getActivity(), "No se cambió el PIN.");
                                        }

                                    });
                                        break;

                                    case 2:
                                        // Disabling needs the current PIN: verifyPin calls onStart
                                        // on a match, and only then is the code reset and the list
                                        // rebuilt.
                                        StartStopCallback asccall = new StartStopCallback() {
                                            @Override
                                            public void onStart() {
                                                MiCubacelCredentialsManager.resetCode(credential.getUsername());
                                                loadAccounts();
                                            }

                                            @Override
                                            public void onStop() {
                                                AndroidUtils.showToast(getActivity(), "PIN incorrecto.");
                                            }
                                        };

                                        PinDialogHelper.verifyPin(getActivity(), credential.getUsername(), asccall);

                                        break;
                                }
                            }
                        });

                        dialogSec.showDialog();

                        break;
                }
            }
        });

        dialog.showDialog();
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        // Any context that does not implement the listener fails here with a RuntimeException at
        // attach time, not later in the terms dialog.
        if (context instanceof OnMiCubacelInteractionListener) {
            interactionListener = (OnMiCubacelInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnMiCubacelInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to a detached activity.
        interactionListener = null;
    }

    /**
     * Static dialogs that check, set and replace the PIN the credentials manager keeps per
     * username. Each method reports through a StartStopCallback: onStart for success, onStop for
     * failure, cancel or a state that does not allow the action. A null callback is allowed and
     * simply skipped.
     */
    public static class PinDialogHelper {

        /**
         * Text that parseInt cannot read, such as a PIN above 2147483647, counts as a wrong PIN.
         */
        private static boolean checkPin(String username, String pin) {
            // The null check runs first, so checkPinCode only ever receives a parsed int.
            Integer value = AndroidUtils.parsePin(pin);
            return value != null && MiCubacelCredentialsManager.checkPinCode(username, value);
        }

        /**
         * With no PIN set, the callback gets onStart at once and no dialog appears. Otherwise the
         * dialog stays open on empty or short input; a complete entry is checked once, and the
         * dialog then closes on both match and mismatch, so one wrong PIN ends the attempt. Cancel
         * reports onStop.
         */
        public static void verifyPin(Activity activity, String username, StartStopCallback callback) {

            if (MiCubacelCredentialsManager.isPinCodeEnable(username)) {

                MaterialDialogFragment dialog = new MaterialDialogFragment();
                dialog.setActivity(activity);
                dialog.setTitle("Pin");
                View view = View.inflate(activity, R.layout.pincoderequest, null);
                final EditText passText = (EditText) view.findViewById(R.id.pass_text);
                dialog.setCustomView(view);
                dialog.setPositiveButtonKeepOpen("Aceptar", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (passText.getText().toString().equals("")) {
                            AndroidUtils.showToast(activity, "Debe escribir un PIN.");
                            return;
                        } else if (passText.getText().toString().length() < 4) {
                            AndroidUtils.showToast(activity, "El PIN debe tener al menos 4 dígitos.");
                            return;
                        } else {

                            // The PIN is compared as an int, so "0123" and "00123" both become 123
                            // and match each other. Text that is not a decimal int, or is above
                            // 2147483647, counts as a wrong PIN.
                            if (checkPin(username, passText.getText().toString())) {
                                if (callback != null) {
                                    callback.onStart();
                                }
                            } else {
                                if (callback != null) {
                                    callback.onStop();
                                }
                            }
                            dialog.dismiss();
                        }
                    }
                });
                dialog.setNegativeButton("Cancelar", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) {
                            callback.onStop();
                        }
                    }
                });
                dialog.showDialog();
            } else {
                if (callback != null) {
                    // No pin set for account, so calling start code of call back
                    callback.onStart();
                }
            }
        }

        /**
         * Works only for a username without a PIN; otherwise it reports onStop and shows no
         * dialog. It reuses the change layout with the middle field hidden, so the user types the
         * PIN and its confirmation.
         */
        public static void createPin(Activity activity, String username, StartStopCallback callback) {
            if (!MiCubacelCredentialsManager.isPinCodeEnable(username)) {
                MaterialDialogFragment dialog = new MaterialDialogFragment();
                dialog.setActivity(activity);
                dialog.setTitle("Activar PIN");
                View view = View.inflate(activity, R.layout.pincodechange, null);
                final EditText passText = (EditText) view.findViewById(R.id.pass_text);
                final EditText pass2Text = (EditText) view.findViewById(R.id.pass2text);
                final EditText confirmText = (EditText) view.findViewById(R.id.confirmpasstext);
                pass2Text.setVisibility(View.GONE);
                dialog.setCustomView(view);
                dialog.setPositiveButtonKeepOpen("Aceptar", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (passText.getText().toString().equals("")) {
                            AndroidUtils.showToast(activity, "Debe escribir un PIN.");
                            passText.requestFocus();
                            return;
                        } else if (passText.getText().toString().length() < 4) {
                            AndroidUtils.showToast(activity, "El PIN debe tener al menos 4 dígitos.");
                            passText.requestFocus();
                            return;
                        } else if (confirmText.getText().toString().equals("")) {
                            AndroidUtils.showToast(activity, "Debe escribir confirmar el PIN.");
                            confirmText.requestFocus();
                            return;
                        } else if (confirmText.getText().toString().length() < 4) {
                            AndroidUtils.showToast(activity, "La confirmación del PIN debe tener al menos 4 dígitos.");
                            confirmText.requestFocus();
                            return;
                        } else if (!confirmText.getText().toString().equals(passText.getText().toString())) {
                            AndroidUtils.showToast(activity, "El PIN y su confirmación no son iguales..");
                            passText.requestFocus();
                            return;
                        } else {
                            // A null result means the text is not a readable PIN; nothing is
                            // stored and the dialog stays open.
                            Integer pin = AndroidUtils.parsePin(passText.getText().toString());
                            if (pin == null) {
                                AndroidUtils.showToast(activity, "El PIN no es válido.");
                                passText.requestFocus();
                                return;
                            }
                            // Stored before onStart, so the caller's loadAccounts already sees the
                            // new PIN state.
                            MiCubacelCredentialsManager.setPinCode(username, pin);
                            if (callback != null) {
                                callback.onStart();
                            }
                            dialog.dismiss();

                        }
                    }

                });
                dialog.setNegativeButton("Cancelar", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) {
                            callback.onStop();
                        }
                    }
                });
                dialog.showDialog();
            } else {
                if (callback != null) {
                    // Pin already set for account, so calling stop code of call back
                    callback.onStop();
                }
            }
        }

        /**
         * Needs an existing PIN; without one it reports onStop. The first field takes the current
         * PIN, the second the new one and the third its confirmation.
         */
        public static void changePin(Activity activity, String username, StartStopCallback callback) {
            if (MiCubacelCredentialsManager.isPinCodeEnable(username)) {
                MaterialDialogFragment dialog = new MaterialDialogFragment();
                dialog.setActivity(activity);
                dialog.setTitle("Cambiar PIN");
                View view = View.inflate(activity, R.layout.pincodechange, null);
                final EditText passText = (EditText) view.findViewById(R.id.pass_text);
                final EditText pass2Text = (EditText) view.findViewById(R.id.pass2text);
                final EditText confirmText = (EditText) view.findViewById(R.id.confirmpasstext);
                passText.setHint("PIN actual");
                dialog.setCustomView(view);
                dialog.setPositiveButtonKeepOpen("Aceptar", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (passText.getText().toString().equals("")) {
                            AndroidUtils.showToast(activity, "Debe escribir un PIN.");
                            passText.requestFocus();
                            return;
                        } else if (passText.getText().toString().length() < 4) {
                            AndroidUtils.showToast(activity, "El PIN debe tener al menos 4 dígitos.");
                            passText.requestFocus();
                            return;
                        } else if (pass2Text.getText().toString().equals("")) {
                            AndroidUtils.showToast(activity, "Debe escribir un PIN nuevo.");
                            pass2Text.requestFocus();
                            return;
                        } else if (pass2Text.getText().toString().length() < 4) {
                            AndroidUtils.showToast(activity, "El PIN nuevo debe tener al menos 4 dígitos.");
                            pass2Text.requestFocus();
                            return;
                        } else if (confirmText.getText().toString().equals("")) {
                            AndroidUtils.showToast(activity, "Debe escribir confirmar el PIN.");
                            confirmText.requestFocus();
                            return;
                        } else if (confirmText.getText().toString().length() < 4) {
                            AndroidUtils.showToast(activity, "La confirmación del PIN debe tener al menos 4 dígitos.");
                            confirmText.requestFocus();
                            return;
                        } else if (checkPin(username, passText.getText().toString())) {
                            // Example: the current PIN 1234 is correct, but the new value 5678 and
                            // the confirmation 5679 differ, so the PIN stays 1234 and focus moves
                            // to the new field.
                            if (!confirmText.getText().toString().equals(pass2Text.getText().toString())) {
                                AndroidUtils.showToast(activity, "El PIN y su confirmación no son iguales.");
                                pass2Text.requestFocus();
                                return;
                            } else {
                                Integer pin = AndroidUtils.parsePin(pass2Text.getText().toString());
                                if (pin == null) {
                                    AndroidUtils.showToast(activity, "El PIN nuevo no es válido.");
                                    pass2Text.requestFocus();
                                    return;
                                }
                                // Overwrites the old code with the same call createPin uses.
                                MiCubacelCredentialsManager.setPinCode(username, pin);
                                // Calling start code of call back
                                if (callback != null) {
                                    callback.onStart();
                                }
                                dialog.dismiss();
                            }
                        } else {
                            AndroidUtils.showToast(activity, "El PIN actual no es válido.");
                            passText.requestFocus();
                            return;
                        }
                    }

                });
                dialog.setNegativeButton("Cancelar", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null) {
                            callback.onStop();
                        }
                    }
                });
                dialog.showDialog();
            } else {
                if (callback != null) {
                    // No pin set for account, so calling stop code of call back
                    callback.onStop();
                }
            }
        }
    }

    /**
     * Lists only the fields that are non-null, each under a Spanish label, in a two-column dialog
     * titled with parseHtml. Example: with only credit and phoneNumber set, the dialog shows two
     * rows.
     */
    public static void showAccountInfo(Activity activity, MiCubacelOfertasManager.AccountData accountData, String parseHtml) {

        // HashMap keeps no insertion order, so the rows appear in hash order rather than in the
        // order of the puts below.
        HashMap<String, String> map = new HashMap<String, String>();

        if(accountData.credit != null) map.put("Crédito",accountData.credit);

        if(accountData.phoneNumber != null) map.put("Número",accountData.phoneNumber);

        if(accountData.expiraAccount != null) map.put("Expira Cuenta",accountData.expiraAccount);

        if(accountData.navegacionNacional != null) map.put("Datos Nacionales",accountData.navegacionNacional);

        if(accountData.navegacionNacionalExpira != null) map.put("Datos Nacionales Expira",accountData.navegacionNacionalExpira);

        if(accountData.vozpack != null) map.put("Voz",accountData.vozpack);

        if(accountData.vozpackExpira != null) map.put("Voz Expira",accountData.vozpackExpira);

        if(accountData.smspack != null) map.put("SMS",accountData.smspack);

        if(accountData.smspackExpira != null) map.put("SMS Expira",accountData.smspackExpira);

        if(accountData.bolsapack != null) map.put("Bolsa",accountData.bolsapack);

        if(accountData.bolsapackExpira != null) map.put("Bolsa Expira",accountData.bolsapackExpira);

        if(accountData.datapack != null) map.put("Internet",accountData.datapack);

        if(accountData.datapackExpira != null) map.put("Internet Expira",accountData.datapackExpira);

        String[] keys = new String[]{};
        // Passing an empty array makes toArray allocate one of the right size. Keys and values
        // come from the same unchanged map, so the i-th key sits beside the i-th value.
        keys = map.keySet().toArray(keys);

        String[] values = new String[]{};
        values = map.values().toArray(values);

        MaterialDialogFragment dialog = new MaterialDialogFragment();
        dialog.setActivity(activity);
        dialog.setTitle(parseHtml);
        dialog.setDualItems(keys, values, null);
        dialog.setPositiveButton("Cerrar",null);
        dialog.showDialog();

    }

}
