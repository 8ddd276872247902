/*
 * Lists saved mail accounts next to a login form and runs three IMAP jobs against a mailbox:
 * emptying the inbox, showing its message count and storage quota, and checking that a login
 * works. Every job follows the same chain: a PinDialogs.checkPin gate keyed by the user name, a
 * confirmation dialog, NetworkSwitcher.ensureConnection, and then an AsyncTask that reports back
 * through runOnUiThread. The tasks share one progressDialog, which onCreateView creates hidden and
 * each task relabels, shows and hides. They save accounts through rememberPass into
 * NautaCredentialsManager and then call populateLoginList to rebuild the list. onResume also
 * offers to resume a stored wifi session held by WifiNautaManager.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.obtetia.network.type.NetworkType;
import com.obtetia.qvacall.qvacall_core.managers.CredentialsManager;
import com.obtetia.qvacall.qvacall_core.managers.NautaCredentialsManager;
import com.obtetia.qvacall.qvacall_core.managers.WifiNautaManager;
import com.obtetia.qvacall.qvacall_core.util.AndroidUtils;
import com.obtetia.qvacall.qvacall_core.util.Credential;
import com.sun.mail.imap.IMAPStore;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.NautaTemp;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.WifiNautaConnectActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.LiveViewType;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.LiveViewManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.ThemeManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.NetworkSwitcher;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.RefreshListener;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.ViewAnimator;
import cu.obtetia.qvacall.coveretecsa.UI.adapters.dialogs.DialogManager;
import cu.obtetia.qvacall.coveretecsa.UI.adapters3.CredentialsAdapter;
import cu.obtetia.qvacall.coveretecsa.UI.callbacks.StartStopCallback;
import cu.obtetia.qvacall.coveretecsa.UI.view.QvaSwitch;
import cu.obtetia.qvacall.common.Manager.LicenseManager2;

import com.obtetia.dialog.MaterialDialogFragment;

import java.net.SocketTimeoutException;
import java.util.List;
import java.util.Properties;

import javax.mail.AuthenticationFailedException;
import javax.mail.Authenticator;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Quota;
import javax.mail.Session;
import javax.mail.Store;

/**
 * A {@link Fragment} subclass.
 * Use the {@link MailFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MailFragment extends Fragment {

    /**
     * Request code used when onResume starts WifiNautaConnectActivity. The start goes through the
     * host activity, so the result arrives in the activity's onActivityResult, not in this
     * fragment.
     */
    public static final int REQUESTWIFI = 4910;

    //Executes task

    private EmptyInboxTask nautaTask = null;

    // UI references.
    EditText username;
    EditText password;
    Button nauta_sign_in_button;
    Button portal_sign_in_button;
    Button nauta_remember_button;

    //Loading

    ProgressDialog progressDialog;
    private BroadcastReceiver receiverAP;
    /**
     * Set in onCreate from the application context; turnOnOffWifi and isOnWifi dereference it, so
     * they only work after onCreate has run.
     */
    private WifiManager wifi;
    ProgressDialog prog;

    LinearLayout email_login_form;
    ImageButton bt_toggle_login;

    //theme
    RelativeLayout main_layout;

    //List acount
    RecyclerView acountrview;
    /**
     * populateLoginList replaces this with a new instance on every call. updateLoginList pushes
     * new data into whichever instance is current, so it needs populateLoginList to have run at
     * least once.
     */
    private CredentialsAdapter newadapter;
    private String datapath;
    /**
     * Static, so it is shared by every instance. selectedCredentials sets it to the account whose
     * option was picked, just before that option runs.
     */
    public static Credential currentCredentials;

    /**
     * When these are non-null at view creation, they prefill the form and hide the remember
     * switch.
     */
    String user;
    String pass;
    NestedScrollView nested_scroll_view;
    /**
     * Its checked state becomes the remember flag of the sign-in and info flows. addOtherOccount
     * unchecks and hides it when two accounts are stored without a license.
     */
    QvaSwitch rememberme;
    FloatingActionButton btn_add_new_count;

    LayoutInflater mInflater;

    private List<NautaTemp> list;
    LinearLayout listaccount;
    Button newAccountAction;
    TextInputLayout inputLayoutUser;

    private MailListener mListener;

    public static MailFragment newInstance() {
        MailFragment fragment = new MailFragment();
        return fragment;
    }

    public MailFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The service is fetched from the application context, so the handle does not keep a
        // reference to the activity.
        wifi = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

    }

    /**
     * Static flag read by onResume when a stored session exists. True shows the resume prompt;
     * false finishes the host activity instead.
     */
    public static boolean desdeFuera = true;

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilds the account list each time the fragment returns to the foreground, so accounts
        // saved or removed meanwhile show up.
        populateLoginList();

        // A non-empty WifiNautaManager means a session is stored. The prompt below is not
        // cancelable, so the user must pick resume or discard.
        if (!WifiNautaManager.isEmpty()) {

            if (desdeFuera) {
                MaterialDialogFragment dialog = new MaterialDialogFragment();
                dialog.setActivity(getActivity());
                dialog.setTitle("Información");
                dialog.setMessage("Existe una sesión iniciada, ¿desea retomarla?");
                dialog.setPositiveButton("Sí", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), WifiNautaConnectActivity.class);
                        // Going through getActivity() routes the result to the host activity under
                        // REQUESTWIFI.
                        getActivity().startActivityForResult(intent, REQUESTWIFI);
                    }
                });
                dialog.setNegativeButton("No", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Discarding clears the stored session through WifiNautaManager.reset and
                        // confirms with a toast.
                        WifiNautaManager.reset(getContext());
                        Utils.shownToast(getActivity(), "Información eliminada.");

                    }
                });
                dialog.setCancelable(false);
                dialog.showDialog();
            } else {
                getActivity().finish();
            }


        }
    }


    MailCallback mListener1 = new MailCallback() {
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mInflater = inflater;
        View view = inflater.inflate(R.layout.fragment_mail, container, false);

        email_login_form = view.findViewById(R.id.email_login_form);
        // The login form starts collapsed; toggleSectionText animates it open, and addOtherOccount
        // shows it directly.
        email_login_form.setVisibility(View.GONE);

        username = view.findViewById(R.id.username);
        password = view.findViewById(R.id.password);
        nauta_sign_in_button = view.findViewById(R.id.nauta_sign_in_button);
        portal_sign_in_button = view.findViewById(R.id.portal_sign_in_button);
        nauta_remember_button = view.findViewById(R.id.nauta_remember_button);
        rememberme = view.findViewById(R.id.rememberme);
        main_layout = view.findViewById(R.id.main_layout);
        nested_scroll_view = view.findViewById(R.id.nested_scroll_view);

        bt_toggle_login = view.findViewById(R.id.bt_toggle_text);


        // The toggle button shows an account-add icon tinted with the theme color. Its rotation
        // also serves as the open/closed state that toggleArrow reads.
        Drawable newPostMenuIcon = new IconicsDrawable(getActivity(), CommunityMaterial.Icon.cmd_account_multiple_plus).color(ThemeManager.getThemeColor());
        bt_toggle_login.setImageDrawable(newPostMenuIcon);
        bt_toggle_login.setBackgroundColor(Color.WHITE);
        bt_toggle_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSectionText(bt_toggle_login);
            }
        });


        listaccount = view.findViewById(R.id.listaccount);
        newAccountAction = view.findViewById(R.id.newAccountAction);
        inputLayoutUser = view.findViewById(R.id.inputLayoutUser);

        acountrview = view.findViewById(R.id.acountrview);

        btn_add_new_count = view.findViewById(R.id.btn_add_new_count);

        // A prefilled user or password hides the remember switch, so such a login is not offered
        // for saving from the form.
        if (user != null) {
            username.setText(user);
            rememberme.setVisibility(View.GONE);
        }
        if (pass != null) {
            password.setText(pass);
            rememberme.setVisibility(View.GONE);
        }

        LiveViewManager.registerView(LiveViewType.BACKGROUND, this, new RefreshListener() {
            @Override
            public void refresh(String key) {

            }
        });

        // On a theme change the add button is recolored. From Lollipop on this uses a background
        // tint list; below it, the background drawable is mutated and given a SRC_ATOP color
        // filter, and mutate keeps that filter from reaching other views that share the drawable's
        // state.
        LiveViewManager.registerView(LiveViewType.THEME, this, new RefreshListener() {
            @Override
            public void refresh(String key) {


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    btn_add_new_count.setBackgroundTintList(ColorStateList.valueOf(ThemeManager.getColor()));
                    btn_add_new_count.setBackgroundTintList(ColorStateList.valueOf(ThemeManager.getColor()));
                } else {
                    Drawable background = ((FloatingActionButton) btn_add_new_count).getBackground();
                    if (background != null) {
                        background.mutate().setColorFilter(ThemeManager.getColor(), PorterDuff.Mode.SRC_ATOP);
                    }

                    Drawable background2 = ((FloatingActionButton) btn_add_new_count).getBackground();
                    if (background2 != null) {
                        background2.mutate().setColorFilter(ThemeManager.getColor(), PorterDuff.Mode.SRC_ATOP);
                    }
                }

            }
        });


        // The floating button and newAccountAction both switch the screen into new-account mode
        // through addOtherOccount.
        btn_add_new_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                addOtherOccount();
            }
        });

        btn_add_new_count.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press shows help text instead, and returning true consumes the press so
                // no click follows.
                DialogManager.getInstance().showHelp(getActivity(), "Agregar cuenta", getResources().getString(R.string.help_quick_nauta_temp));
                return true;
            }
        });


        newAccountAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                addOtherOccount();
            }
        });

        // The keyboard's login action (R.id.login) or Enter (IME_NULL) submits the same way as the
        // sign-in button and runs the empty-inbox flow. Returning false for any other action
        // leaves it to default handling.
        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    borrarbuzon(username.getText().toString(), password.getText().toString(), rememberme.isChecked());
                    return true;
                }
                return false;
            }
        });
        nauta_sign_in_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The main sign-in button empties the typed account's inbox and saves the account
                // only if the remember switch is on.
                borrarbuzon(username.getText().toString(), password.getText().toString(), rememberme.isChecked());

            }
        });

        // Runs the inbox-info flow, then calls onResume directly, which rebuilds the list and
        // repeats the stored-session check. infobuzon only opens a PIN or confirmation dialog and
        // returns, so onResume runs before any connection is made.
        portal_sign_in_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                infobuzon(username.getText().toString(), password.getText().toString(), rememberme.isChecked());
                onResume();
            }
        });

        nauta_remember_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only tests the login. ConnectionTestTask saves the account when the login
                // succeeds, whatever the switch says.
                testbuzon(username.getText().toString(), password.getText().toString());

            }
        });

        // Saved accounts scroll horizontally in a single row.
        acountrview.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        populateLoginList();

        // Without an activity the view is returned before progressDialog exists. The task-starting
        // callbacks call progressDialog directly, so they depend on this step having run.
        if (getActivity() == null)
            return view;

        // The dialog is shown and hidden at once so that a single instance exists for the tasks to
        // relabel, show and hide. It is indeterminate and cannot be canceled by the user.
        progressDialog = ProgressDialog.show(getActivity(), "Información", "Revisando ...", true, false);
        progressDialog.hide();

        return view;
    }

    /**
     * Replaces the account list with the login form. With exactly two stored accounts and no
     * license, the remember switch and remember button are hidden and the switch is unchecked, so
     * the flows run without saving a third account. For example, size 2 without a license hides
     * them; size 1, or any size with a license, shows them.
     */
    private void addOtherOccount() {
        email_login_form.setVisibility(View.VISIBLE);
        listaccount.setVisibility(View.GONE);
        btn_add_new_count.setVisibility(View.GONE);

        // The test is equality with 2, so only that exact count together with no license triggers
        // the hiding.
        if (NautaCredentialsManager.get().size() == 2 && !LicenseManager2.isLicensed(getActivity())) {
            rememberme.setVisibility(View.GONE);
            nauta_remember_button.setVisibility(View.GONE);
            rememberme.setChecked(false);
        } else {
            rememberme.setVisibility(View.VISIBLE);
            nauta_remember_button.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Builds a new CredentialsAdapter over the stored accounts and binds it to the RecyclerView,
     * replacing any previous adapter. Tapping an item opens that account's options through
     * selectedCredentials.
     */
    private void populateLoginList() {


        List<Credential> its = NautaCredentialsManager.get();

        // With no stored accounts, the login section is toggled so that the form is offered
        // straight away.
        if (its.isEmpty())
            toggleSectionText(bt_toggle_login);

        newadapter = new CredentialsAdapter(its);
        newadapter.openLoadAnimation();
        newadapter.bindToRecyclerView(acountrview);
        acountrview.setAdapter(newadapter);

        newadapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                Credential cred = (Credential) adapter.getItem(position);

                selectedCredentials(cred);

            }
        });


    }

    /**
     * Swaps new data into the existing adapter without rebuilding it or its click listener; used
     * after an account is deleted.
     */
    private void updateLoginList() {


        List<Credential> its = NautaCredentialsManager.get();


        newadapter.setNewData(its);


    }

    /**
     * Options dialog for one saved account. Item ids, not positions, select the action: 0 empties
     * the inbox, 2 shows inbox info, 1 deletes the account, and 6 (security) is added only when
     * licensed or in debug.
     */
    private void selectedCredentials(final Credential cred) {

        MaterialDialogFragment dialog = new MaterialDialogFragment();
        dialog.setActivity(getActivity());
        dialog.setCancelable(true);

        dialog.setTitle("Opciones");
        dialog.addItem("Vaciar buzón", 0L);
        dialog.addItem("Ver información", 2L);
        // Only this entry depends on the license or the debug check, so positions shift between
        // builds but the ids stay stable.
        if (LicenseManager2.isLicensed(getActivity()) || Utils.APPINDEBUG(getActivity())) {
            dialog.addItem("Seguridad", 6L);
        }
        dialog.addItem("Eliminar cuenta", 1L);


        dialog.setItems(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Recorded before dispatch, so the static field always names the last account
                // acted on, whichever option was chosen.
                currentCredentials = cred;

                switch ((int) id) {
                    case 0:
                        // The stored password is used and remember is false, because the account
                        // is already saved.
                        borrarbuzon(cred.getUsername(), cred.getPass(), false);
                        break;
                    case 1:
                        // Deletion needs no PIN; the list is then refreshed in place.
                        NautaCredentialsManager.remove(cred);
                        updateLoginList();
                        break;
                    case 2:
                        infobuzon(cred.getUsername(), cred.getPass(), false);
                        break;
                    case 6:

                        final MaterialDialogFragment dialog = new MaterialDialogFragment();
                        dialog.setActivity(getActivity());
                        dialog.setTitle("Seguridad");


                        // The security submenu depends on the PIN state. An account without a PIN
                        // only offers activation; one with a PIN offers change (1) and
                        // deactivation (2), matching the ids in the switch below.
                        if (!NautaCredentialsManager.isPinCodeEnable(cred.getUsername())) {
                            dialog.addItem("Activar PIN", 0L);
                        }
                        if (NautaCredentialsManager.isPinCodeEnable(cred.getUsername())) {
                            dialog.addItem("Cambiar PIN", 1L);
                            dialog.addItem("Desactivar PIN", 2L);
                        }


                        dialog.setItems(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {



                                switch ((int) id) {
                                    case 0:
                                        // On success the toast confirms and the list is rebuilt
                                        // from NautaCredentialsManager; on cancel or failure only
                                        // a toast shows.
                                        PinDialogs.createPin(getActivity(), cred.getUsername(), new StartStopCallback() {
                                            @Override
                                            public void onStart() {
                                                AndroidUtils.showToast(getActivity(), "Se creó el PIN.");
                                                populateLoginList();
                                            }

                                            @Override
                                            public void onStop() {
                                                AndroidUtils.showToast(getActivity(), "No se creó el PIN.");
                                            }
                                        });
                                        break;
                                    case 1:
                                        PinDialogs.changePin(getActivity(), cred.getUsername(), new StartStopCallback() {
                                            @Override
                                            public void onStart() {
                                                AndroidUtils.showToast(getActivity(), "Se cambió el PIN.");
                                                populateLoginList();
                                            }

                                            @Override
                                            public void onStop() {
                                                AndroidUtils.showToast(getActivity(), "No se cambió el PIN.");
                                            }
                                        });
                                        break;
                                    case 2:

                                        // Deactivation first asks for the current PIN through
                                        // checkPin. Only a correct PIN resets the code and
                                        // rebuilds the list; otherwise a wrong-PIN toast shows.
                                        StartStopCallback callback = new StartStopCallback() {
                                            @Override
                                            public void onStart() {

                                                NautaCredentialsManager.resetCode(cred.getUsername());
                                                populateLoginList();
                                            }

                                            @Override
                                            public void onStop() {
                                                AndroidUtils.showToast(getActivity(), "PIN incorrecto.");
                                            }
                                        };

                                        PinDialogs.checkPin(getActivity(), cred.getUsername(), callback);
                                        break;
                                }
                            }
                        });


                        dialog.showDialog();
                        break;
                }


            }
        });

        dialog.showDialog();
    }


    /**
     * Expands or collapses the login form according to toggleArrow's result. After expanding, the
     * scroll view moves to show the form, and that scroll waits for the animation's onDone so the
     * form has its final height.
     */
    private void toggleSectionText(View view) {

        boolean show = toggleArrow(view);
        if (show) {
            ViewAnimator.expandView(email_login_form, new ViewAnimator.AnimationCallback() {
                @Override
                public void onDone() {
                    ViewAnimator.scrollToView(nested_scroll_view, email_login_form);
                }
            });
        } else {
            ViewAnimator.collapseView(email_login_form);
        }
    }


    /**
     * Uses the view's rotation as a two-state flag. At 0 it animates to 360 over 200 ms and
     * returns true (open); at any other angle it animates back to 0 and returns false. For
     * example, the first call turns 0 to 360 and returns true, and the second turns 360 to 0 and
     * returns false. A call during the animation reads an in-between angle and takes the closing
     * branch.
     */
    public boolean toggleArrow(View view) {
        if (view.getRotation() == 0) {
            view.animate().setDuration(200).rotation(360);
            return true;
        } else {
            view.animate().setDuration(200).rotation(0);
            return false;
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * Login test flow: PIN gate, confirmation, connectivity, then ConnectionTestTask with the
     * typed credentials. checkPin calls onStart at once when no PIN is enabled for that user.
     */
    private void testbuzon(final String user, final String pass) {

        StartStopCallback callback = new StartStopCallback() {
            @Override
            public void onStart() {

                MaterialDialogFragment dialog = new MaterialDialogFragment();
                dialog.setActivity(getActivity());
                dialog.setTitle("Información");
                dialog.setMessage("Esta acción se conectará a su buzón y comprobara sus credenciales.");
                dialog.setPositiveButton("Sí", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // ensureConnection calls onConnected once a network is usable. Only then
                        // is the progress dialog shown and the task started, so with no network
                        // the user gets a toast and no task runs.
                        NetworkSwitcher.ensureConnection(getActivity(), new NetworkSwitcher.Callback() {
                            @Override
                            public void onConnected(NetworkType type) {

                                progressDialog.setMessage("Comprobando ...");
                                progressDialog.show();

                                // The task's fields must be set before execute, because
                                // doInBackground reads them right away.
                                ConnectionTestTask task = new ConnectionTestTask();
                                task.user = user;
                                task.pass = pass;
                                task.execute();
                            }

                            @Override
                            public void onError(final Exception pE, final String msg) {

                                Utils.shownToast(getActivity(), "Conéctese a una red wifi o de datos para poder usar esta funcionalidad.");

                            }
                        });

                    }
                });

                dialog.setNegativeButton("No", null);
                dialog.showDialog();
            }

            @Override
            public void onStop() {
                AndroidUtils.showToast(getActivity(), "PIN incorrecto.");
            }
        };

        // The PIN key is the user name as typed; every step above runs inside the callback's
        // onStart.
        PinDialogs.checkPin(getActivity(), user, callback);


    }

    /**
     * Empty-inbox flow: PIN gate, an irreversible-deletion warning, connectivity, then
     * EmptyInboxTask with the given remember flag.
     */
    private void borrarbuzon(final String user, final String pass, final boolean remember) {


        StartStopCallback callback = new StartStopCallback() {
            @Override
            public void onStart() {
                // The warning uses the dialog_info_ok layout. Its ok text view is relabeled and
                // acts as the confirm button, since no positive button is set on this dialog.
                View view = View.inflate(getActivity(), R.layout.dialog_info_ok, null);
                MaterialDialogFragment dialog = new MaterialDialogFragment();
                dialog.setActivity(getActivity());
                dialog.setTitle("Información");
                dialog.setCustomView(view);
                dialog.showDialog();

                AppCompatTextView c = (AppCompatTextView) view.findViewById(R.id.info);
                c.setText("Esta acción se conectará a su buzón y borrará todos los correos de la bandeja de entrada. Esta acción no será reversible, por lo que debe asegurarse de que sus correos fueron resguardados anteriormente.");

                AppCompatTextView action = (AppCompatTextView) view.findViewById(R.id.ok);
                action.setText("Sí");
                action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        NetworkSwitcher.ensureConnection(getActivity(), new NetworkSwitcher.Callback() {
                            @Override
                            public void onConnected(NetworkType type) {

                                progressDialog.setMessage("Revisando ...");
                                progressDialog.show();

                                // Each confirmation creates a new task; AsyncTask instances can
                                // run only once.
                                EmptyInboxTask task = new EmptyInboxTask();
                                task.user = user;
                                task.pass = pass;
                                task.remember = remember;
                                task.execute();
                            }

                            @Override
                            public void onError(final Exception pE, final String msg) {

                                Utils.shownToast(getActivity(), "Conéctese a una red wifi o de datos para poder usar esta funcionalidad.");

                            }
                        });


                    }
                });


            }

            @Override
            public void onStop() {
                AndroidUtils.showToast(getActivity(), "PIN incorrecto.");
            }
        };

        // Keyed by user name, so an account with a PIN must pass it before the warning appears.
        PinDialogs.checkPin(getActivity(), user, callback);


    }

    /**
     * Inbox-status flow, allowed only with a license or in debug. Without either, the account is
     * still saved when remember is set, a toast explains the restriction, and no connection is
     * made.
     */
    private void infobuzon(final String user, final String pass, final boolean remember) {

        StartStopCallback callback = new StartStopCallback() {
            @Override
            public void onStart() {

                if (!LicenseManager2.isLicensed(getActivity()) && !Utils.APPINDEBUG(getActivity())) {
                    rememberPass(user, pass, remember);
                    Utils.shownToast(getActivity(), "Esta función está solo disponible para usuarios con licencia.");
                } else {

                    MaterialDialogFragment dialog = new MaterialDialogFragment();
                    dialog.setActivity(getActivity());
                    dialog.setTitle("Información");
                    dialog.setMessage("Esta acción se conectará a su buzón y mostrará su estado.");
                    dialog.setPositiveButton("Sí", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            NetworkSwitcher.ensureConnection(getActivity(), new NetworkSwitcher.Callback() {
                                @Override
                                public void onConnected(NetworkType type) {

                                    progressDialog.setMessage("Revisando ...");
                                    progressDialog.show();

                                    // InboxCheckTask shows its own result dialog, which can go on
                                    // to the empty-inbox flow.
                                    InboxCheckTask task = new InboxCheckTask();
                                    task.user = user;
                                    task.pass = pass;
                                    task.remember = remember;
                                    task.execute();
                                }

                                @Override
                                public void onError(final Exception pE, final String msg) {

                                    Utils.shownToast(getActivity(), "Conéctese a una red wifi o de datos para poder usar esta funcionalidad.");

                                }
                            });


                        }
                    });

                    dialog.setNegativeButton("No", null);
                    dialog.showDialog();

                }

            }

            @Override
            public void onStop() {
                AndroidUtils.showToast(getActivity(), "PIN incorrecto.");
            }
        };

        // The same PIN gate as the other flows; the license check runs only after a correct PIN.
        PinDialogs.checkPin(getActivity(), user, callback);


    }


    /**
     * Background job that logs in over IMAP and deletes every message in INBOX. user, pass and
     * remember must be set before execute. It always returns 0, and the outcome reaches the user
     * only through progressDialog and toasts posted to the UI thread.
     */
    public class EmptyInboxTask extends AsyncTask<Void, Void, Integer> {

        /**
         * Taken from the nauta.imap.host system property, with a fixed default; the port likewise
         * comes from nauta.imap.port.
         */
        private String host = System.getProperty("nauta.imap.host", "imap.nauta.cu");

        public String user;
        public String pass;
        public boolean remember;


        @Override
        protected Integer doInBackground(Void... params) {

            // A bare user name gets the mail domain suffix appended, and an address that already
            // ends with it is left alone. The field itself changes, so rememberPass and the toasts
            // later see the full address.
            if (!user.endsWith("@nauta.cu"))
                user += "@nauta.cu";

            // System.getProperties returns the live JVM-wide property set. These puts therefore
            // last beyond this task and are shared with the other tasks, and the session is built
            // from that same object.
            Properties props = System.getProperties();

            props.put("mail.transport.protocol", "smtp");
            props.put("mail.host", host);
            props.put("mail.user", user);
            props.put("mail.password", pass);
            // Turns on STARTTLS for IMAP and sets 30000 ms IMAP read and connect timeouts. The
            // SMTP keys are not read by the IMAP store used below.
            props.put("mail.imap.starttls.enable", "true");
            props.put("mail.smtp.timeout", "30000");
            props.put("mail.smtp.connectiontimeout", "30000");
            props.put("mail.imap.timeout", "30000");
            props.put("mail.imap.connectiontimeout", "30000");

            props.put("mail.smtps.timeout", 30000);
            props.put("mail.smtps.connectiontimeout", 30000);

            // The Authenticator returns the same pair that is passed to connect, for any password
            // lookup the session makes.
            Session session = Session.getInstance(props, new Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication(user, pass);
                }
            });
            Folder inbox = null;
            Store store = null;
            try {
                Log.i("Email Conection", "Conectando " + host + ":143");

                store = session.getStore("imap");
                // Integer.getInteger reads an integer system property and falls back to 143, the
                // standard IMAP port. A rejected login throws here and ends in the catch block.
                store.connect(host, Integer.getInteger("nauta.imap.port", 143), user, pass);


                Log.i("Email Conection", "Obteniendo INBOX");

                inbox = store.getFolder("INBOX");
                if (inbox == null) {
                    throw new Exception("Can't get INBOX");
                }

                // The account is saved on the UI thread right after a successful login and before
                // the folder is opened, so it is kept even if the deletion fails later.
                if (remember) {

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            rememberPass(user, pass, remember);
                        }
                    });


                }
                // Write access is required to set the deleted flag on messages.
                inbox.open(Folder.READ_WRITE);


                // The count is captured once and made final so the UI runnables can read it. A
                // count of 1 selects the singular label; 0 or 5 select the plural.
                final int count = inbox.getMessageCount();

                Message[] messages1 = inbox.getMessages();


                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (count == 1)
                            progressDialog.setMessage("Eliminando " + count + " correo.");
                        else
                            progressDialog.setMessage("Eliminando " + count + " correos.");

                    }
                });

                Log.i("Email Conection", "Count: " + messages1.length);

                // Marks every fetched message DELETED in one call. They are only removed when the
                // folder is closed with expunge, below.
                Flags deleted = new Flags();
                deleted.add(Flags.Flag.DELETED);
                inbox.setFlags(messages1, deleted, true);

                // The success runnable is posted before the folder closes; it rebuilds the list so
                // a newly saved account appears.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {


                        progressDialog.setMessage("Completado");
                        progressDialog.hide();

                        if (count == 1)
                            Utils.shownToast(getActivity(), "Buzón de correo vacío. Se eliminó " + count + " mensaje.");
                        else
                            Utils.shownToast(getActivity(), "Buzón de correo vacío. Se eliminaron " + count + " mensajes.");

                        populateLoginList();
                    }
                });

                // close(true) expunges the flagged messages, and this is what actually empties the
                // inbox. The success toast is already posted, so a failure here reaches the catch
                // and also posts an error toast.
                inbox.close(true);
                store.close();

            } catch (Exception mex) {
                mex.printStackTrace();
                Log.i("Email Conection", "Cerrando");

                // The error path also closes with expunge, so messages that were already flagged
                // are removed anyway.
                try {
                    if (inbox != null)
                        inbox.close(true);

                    if (store != null)
                        store.close();
                } catch (MessagingException e) {
                    Log.e("Email Conection", e.getLocalizedMessage());
                }


                // getActivity() returns null once the fragment is detached; the surrounding try
                // catches the resulting exception so it does not escape the task.
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.setMessage("Completado");
                            progressDialog.hide();
                            Utils.shownToast(getActivity(), "Error al vaciar el buzón.");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            Log.i("Email Conection", "Finalizado");
            return 0;
        }


    }

    /**
     * Background job that logs in, reads the INBOX storage quota and message count, and shows them
     * in a dialog that offers to empty the mailbox. It has the same field preconditions and
     * suffixing as EmptyInboxTask, always returns 0 and reports everything through the UI thread.
     */
    public class InboxCheckTask extends AsyncTask<Void, Void, Integer> {

        private String host = System.getProperty("nauta.imap.host", "imap.nauta.cu");

        public String user;
        public String pass;
        public boolean remember;

        @Override
        protected Integer doInBackground(Void... params) {

            if (!user.endsWith("@nauta.cu"))
                user += "@nauta.cu";

            Properties props = System.getProperties();

            props.put("mail.transport.protocol", "smtp");
            props.put("mail.host", host);
            props.put("mail.user", user);
            props.put("mail.password", pass);

            // The next pair of puts replaces these string values with Integer objects under the
            // same keys.
            props.put("mail.imap.timeout", "30000");
            props.put("mail.imap.connectiontimeout", "30000");

            //TIME OUT
            props.put("mail.imap.timeout", 30000);
            props.put("mail.imap.connectiontimeout", 30000);

            props.put("mail.imap.starttls.enable", "true");

            Session session = Session.getInstance(props, new Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication(user, pass);
                }
            });
            Folder inbox = null;
            Store store = null;
            try {
                Log.i("Email Conection", "Conectando " + host + ":143");

                store = session.getStore("imap");
                store.connect(host, Integer.getInteger("nauta.imap.port", 143), user, pass);

                Log.i("Email Conection", "QUOTA INBOX");

                long usage = 0;
                long limit = 0;

                // getQuota belongs to the IMAP-specific store, hence the cast of the store
                // returned for "imap". It queries the quota roots that apply to INBOX.
                IMAPStore storeq = (IMAPStore) store;
                Quota[] quotas = storeq.getQuota("INBOX");
                // Only the STORAGE resource is read. If several roots report it, the last one
                // wins; if none does, usage and limit stay 0.
                for (Quota quota : quotas) {
                    System.out.println(String.format("quotaRoot:'%s'", quota.quotaRoot));
                    for (Quota.Resource r : quota.resources) {
                        if (r.name.equals("STORAGE")) {
                            limit = r.limit;
                            usage = r.usage;
                            System.out.println(String.format("name:'%s', limit:'%s', usage:'%s'", r.name, r.limit, r.usage));
                        }
                    }
                }


                Log.i("Email Conection", "Obteniendo INBOX");

                inbox = store.getFolder("INBOX");
                if (inbox == null) {
                    throw new Exception("Can't get INBOX");
                }


                // As in EmptyInboxTask, the account is saved right after login and before the
                // folder is opened.
                if (remember) {

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            rememberPass(user, pass, remember);
                        }
                    });


                }
                // The folder is opened read-write but closed without expunge below, so the mailbox
                // is left unchanged.
                inbox.open(Folder.READ_WRITE);


                final int count = inbox.getMessageCount();


                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {


                        if (count == 1)
                            progressDialog.setMessage("Detectado " + count + " correo.");
                        else
                            progressDialog.setMessage("Detectados " + count + " correos.");

                    }
                });


                // Final copies let the UI runnable read the quota values found in the loop.
                final long finalUsage = usage;
                final long finalLimit = limit;

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        progressDialog.setMessage("Completado");
                        progressDialog.hide();

                        MaterialDialogFragment dialog = new MaterialDialogFragment();
                        dialog.setActivity(getActivity());
                        dialog.setTitle("Información");

                        dialog.setPositiveButton("Vaciar", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // Vaciar passes the suffixed address and the same password to
                                // borrarbuzon, which asks for the PIN again under that key.
                                borrarbuzon(user, pass, remember);

                            }
                        });
                        dialog.setNegativeButton("Cerrar", null);


                        // Shows user, count, storage and percentage. IMAP QUOTA counts STORAGE in
                        // units of 1024 octets, so toMb yields megabytes: usage 51200 and limit
                        // 102400 show "50.00/100.0" and "50.00% completado". When limit is 0, the
                        // double division does not throw and prints NaN or Infinity.
                        dialog.setDualItems(new String[]{"Usuario", "Cantidad de mensajes", "Estado", "Porcentaje"}, new String[]{user, count + "", String.format("%.2f", toMb(finalUsage)) + "/" + toMb(finalLimit), String.format("%.2f", finalUsage * 100.0 / finalLimit) + "% completado"}, null);

                        dialog.showDialog();

                        populateLoginList();
                    }
                });

                // close(false) skips expunge; nothing was flagged in this task.
                inbox.close(false);
                store.close();

            } catch (AuthenticationFailedException mex) {
                // Rejected credentials: the connection is closed, then a wrong-user-or-password
                // toast shows. The activity is null-checked because the fragment may have detached
                // while the task ran.
                mex.printStackTrace();

                Log.i("Email Conection", "Cerrando");

                try {
                    if (inbox != null)
                        inbox.close(true);

                    if (store != null)
                        store.close();
                } catch (MessagingException e) {
                    Log.e("Email Conection", e.getLocalizedMessage());
                }


                Activity activity = getActivity();
                if (activity != null) activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.setMessage("error");
                        progressDialog.hide();
                        Utils.shownToast(getActivity(), "Usuario o clave incorrectos.");
                    }
                });

            } catch (SocketTimeoutException mex) {
                // Timeout branch: same cleanup, with a toast saying the mail server could not be
                // reached in time.
                mex.printStackTrace();

                Log.i("Email Conection", "Cerrando");

                try {
                    if (inbox != null)
                        inbox.close(true);

                    if (store != null)
                        store.close();
                } catch (MessagingException e) {
                    Log.e("Email Conection", e.getLocalizedMessage());
                }


                Activity activity = getActivity();
                if (activity != null) activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.setMessage("Completado");
                        progressDialog.hide();
                        Utils.shownToast(getActivity(), "Ha terminado el tiempo de espera y no se pudo contactar al servidor de correo.");
                    }
                });

            } catch (Exception mex) {
                // Any other failure, including a missing INBOX, gets the same cleanup and a
                // generic error toast.
                mex.printStackTrace();

                Log.i("Email Conection", "Cerrando");

                try {
                    if (inbox != null)
                        inbox.close(true);

                    if (store != null)
                        store.close();
                } catch (MessagingException e) {
                    Log.e("Email Conection", e.getLocalizedMessage());
                }


                Activity activity = getActivity();
                if (activity != null) activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.setMessage("Completado");
                        progressDialog.hide();
                        Utils.shownToast(getActivity(), "Error al revisar el buzón.");
                    }
                });


            }

            Log.i("Email Conection", "Finalizado");
            return 0;
        }


        /**
         * Divides by 1024 in float arithmetic, turning the quota's kilobyte units into megabytes;
         * for example 2048 becomes 2.0.
         */
        private float toMb(long value) {
            return value / 1024.0F;
        }


    }

    /**
     * Login check only. It connects, closes at once, and on success saves the credentials and
     * rebuilds the list. user and pass must be set before execute; it always returns 0.
     */
    public class ConnectionTestTask extends AsyncTask<Void, Void, Integer> {

        private String host = System.getProperty("nauta.imap.host", "imap.nauta.cu");

        public String user;
        public String pass;

        @Override
        protected Integer doInBackground(Void... params) {

            if (!user.endsWith("@nauta.cu"))
                user += "@nauta.cu";

            Properties props = System.getProperties();

            // Writes to the same shared system properties as the other tasks. Only SMTP timeouts
            // are set here, so the IMAP timeouts are whatever an earlier task left in the JVM-wide
            // properties.
            props.put("mail.transport.protocol", "smtp");
            props.put("mail.host", host);
            props.put("mail.user", user);
            props.put("mail.password", pass);
            props.put("mail.imap.starttls.enable", "true");
            props.put("mail.smtp.timeout", "30000");
            props.put("mail.smtp.connectiontimeout", "30000");

            props.put("mail.smtps.timeout", 30000);
            props.put("mail.smtps.connectiontimeout", 30000);

            Session session = Session.getInstance(props, new Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication(user, pass);
                }
            });
            Store store = null;
            try {
                Log.i("Email Conection", "Conectando " + host + ":143");

                store = session.getStore("imap");
                store.connect(host, Integer.getInteger("nauta.imap.port", 143), user, pass);
                // Closed immediately, because a successful connect is the whole test.
                store.close();

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // remember is passed as true, so a working login is always stored.
                        rememberPass(user, pass, true);
                    }
                });


                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        progressDialog.setMessage("Completado");
                        progressDialog.hide();


                        populateLoginList();


                    }
                });


            } catch (Exception mex) {
                mex.printStackTrace();

                Log.i("Email Conection", "Cerrando");

                try {

                    if (store != null)
                        store.close();
                } catch (MessagingException e) {
                    Log.e("Email Conection", e.getLocalizedMessage());
                }


                // Guarded like EmptyInboxTask, because getActivity() may be null after detach.
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.setMessage("Completado");
                            progressDialog.hide();
                            Utils.shownToast(getActivity(), "Error comprobar el buzón.");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Log.i("Email Conection", "Finalizado");
            return 0;
        }


    }


    /**
     * Switches wifi on or off through the WifiManager obtained in onCreate.
     */
    public void turnOnOffWifi(Context contex, boolean tuenOn) {

        wifi.setWifiEnabled(tuenOn);
    }

    /**
     * True only in the fully enabled state; enabling, disabling and unknown states all give false.
     */
    public boolean isOnWifi(Context contex) {

        return wifi.getWifiState() == WifiManager.WIFI_STATE_ENABLED;
    }


    public interface MailListener {


    }


    public interface MailCallback {


    }


    /**
     * Stores the pair only when remember is true. The tasks and infobuzon save accounts only
     * through this method.
     */
    private void rememberPass(String user, String pass, boolean remember) {

        if (remember)
            NautaCredentialsManager.add(user, pass);

    }


    /**
     * Static helpers that gate actions behind a per-account PIN kept in NautaCredentialsManager.
     * Each reports through StartStopCallback, with onStart for success and onStop for failure or
     * cancel, and accepts a null callback. Positive buttons keep the dialog open, so a validation
     * toast leaves it showing; only a completed attempt dismisses it.
     */
    public static class PinDialogs {

        /**
         * With no PIN enabled for key, onStart runs at once and no dialog appears. With one, blank
         * input or fewer than 4 characters keeps the dialog open; otherwise the parsed PIN is
         * checked and onStart or onStop fires before dismissal. For example, "123" shows a toast
         * and waits, while a wrong "1234" calls onStop and closes.
         */
        public static void checkPin(final Activity activity, final String key, final StartStopCallback callback) {

            if (NautaCredentialsManager.isPinCodeEnable(key)) {
                final MaterialDialogFragment dialog = new MaterialDialogFragment();
                dialog.setActivity(activity);
                dialog.setTitle("Pin");
                View view = View.inflate(activity, R.layout.pincoderequest, null);

                final EditText pinText = (EditText) view.findViewById(R.id.pass_text);

                dialog.setCustomView(view);

                dialog.setPositiveButtonKeepOpen("Aceptar", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (pinText.getText().toString().equals("")) {
                            AndroidUtils.showToast(activity, "Debe escribir un PIN.");
                            return;
                        }

                        if (pinText.getText().toString().length() < 4) {
                            AndroidUtils.showToast(activity, "El PIN debe tener al menos 4 dígitos.");
                            return;
                        }

                        // parsePin returning null counts as a wrong PIN, the same as a mismatch.
                        Integer pin = AndroidUtils.parsePin(pinText.getText().toString());
                        if (pin != null && NautaCredentialsManager.checkPinCode(key, pin)) {
                            if (callback != null)
                                callback.onStart();
                        } else {
                            if (callback != null)
                                callback.onStop();
                        }

                        dialog.dismiss();

                    }
                });

                dialog.setNegativeButton("Cancelar", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel also reports onStop, so the callers in this fragment show their
                        // wrong-PIN toast on cancel as well.
                        if (callback != null)
                            callback.onStop();
                    }
                });

                dialog.showDialog();
            } else {
                if (callback != null)
                    callback.onStart();
            }


        }

        /**
         * Sets a first PIN; if one already exists it reports onStop without a dialog. The shared
         * pincodechange layout is reused with the middle field hidden, so pinText holds the new
         * PIN and confirmpass its confirmation.
         */
        public static void createPin(final Activity activity, final String key, final StartStopCallback callback) {

            if (!NautaCredentialsManager.isPinCodeEnable(key)) {
                final MaterialDialogFragment dialog = new MaterialDialogFragment();
                dialog.setActivity(activity);
                dialog.setTitle("Activar PIN");
                View view = View.inflate(activity, R.layout.pincodechange, null);

                final EditText pinText = (EditText) view.findViewById(R.id.pass_text);
                final EditText pinText2 = (EditText) view.findViewById(R.id.pass2text);
                final EditText confirmpass = (EditText) view.findViewById(R.id.confirmpasstext);

                pinText2.setVisibility(View.GONE);

                dialog.setCustomView(view);

                dialog.setPositiveButtonKeepOpen("Aceptar", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The checks run in order and stop at the first failure, focusing that
                        // field: entry present, at least 4 characters, confirmation present, at
                        // least 4 characters, both equal, and accepted by parsePin.
                        if (pinText.getText().toString().equals("")) {
                            AndroidUtils.showToast(activity, "Debe escribir un PIN.");
                            pinText.requestFocus();
                            return;
                        }

                        if (pinText.getText().toString().length() < 4) {
                            AndroidUtils.showToast(activity, "El PIN debe tener al menos 4 dígitos.");
                            pinText.requestFocus();
                            return;
                        }

                        if (confirmpass.getText().toString().equals("")) {
                            AndroidUtils.showToast(activity, "Debe escribir confirmar el PIN.");
                            confirmpass.requestFocus();
                            return;
                        }

                        if (confirmpass.getText().toString().length() < 4) {
                            AndroidUtils.showToast(activity, "La confirmación del PIN debe tener al menos 4 dígitos.");
                            confirmpass.requestFocus();
                            return;
                        }


                        if (!confirmpass.getText().toString().equals(pinText.getText().toString())) {
                            AndroidUtils.showToast(activity, "El PIN y su confirmación no son iguales..");
                            pinText.requestFocus();
                            return;
                        }

                        Integer pin = AndroidUtils.parsePin(pinText.getText().toString());
                        if (pin == null) {
                            AndroidUtils.showToast(activity, "El PIN no es válido.");
                            pinText.requestFocus();
                            return;
                        }
                        // The PIN is stored before onStart, so callers that rebuild the list
                        // already see it.
                        NautaCredentialsManager.setPinCode(key, pin);

                        if (callback != null)
                            callback.onStart();

                        dialog.dismiss();

                    }
                });

                dialog.setNegativeButton("Cancelar", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null)
                            callback.onStop();
                    }
                });

                dialog.showDialog();
            } else {
                if (callback != null)
                    callback.onStop();
            }


        }

        /**
         * Replaces an existing PIN; without one it reports onStop at once. pinText holds the
         * current PIN, pinText2 the new one, and confirmpass its confirmation.
         */
        public static void changePin(final Activity activity, final String key, final StartStopCallback callback) {

            if (NautaCredentialsManager.isPinCodeEnable(key)) {
                final MaterialDialogFragment dialog = new MaterialDialogFragment();
                dialog.setActivity(activity);
                dialog.setTitle("Cambiar PIN");
                View view = View.inflate(activity, R.layout.pincodechange, null);

                final EditText pinText = (EditText) view.findViewById(R.id.pass_text);
                final EditText pinText2 = (EditText) view.findViewById(R.id.pass2text);
                final EditText confirmpass = (EditText) view.findViewById(R.id.confirmpasstext);

                pinText.setHint("PIN actual");


                dialog.setCustomView(view);

                dialog.setPositiveButtonKeepOpen("Aceptar", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (pinText.getText().toString().equals("")) {
                            AndroidUtils.showToast(activity, "Debe escribir un PIN.");
                            pinText.requestFocus();
                            return;
                        }

                        if (pinText.getText().toString().length() < 4) {
                            AndroidUtils.showToast(activity, "El PIN debe tener al menos 4 dígitos.");
                            pinText.requestFocus();
                            return;
                        }

                        if (pinText2.getText().toString().equals("")) {
                            AndroidUtils.showToast(activity, "Debe escribir un PIN nuevo.");
                            pinText2.requestFocus();
                            return;
                        }

                        if (pinText2.getText().toString().length() < 4) {
                            AndroidUtils.showToast(activity, "El PIN nuevo debe tener al menos 4 dígitos.");
                            pinText2.requestFocus();
                            return;
                        }

                        if (confirmpass.getText().toString().equals("")) {
                            AndroidUtils.showToast(activity, "Debe escribir confirmar el PIN.");
                            confirmpass.requestFocus();
                            return;
                        }

                        if (confirmpass.getText().toString().length() < 4) {
                            AndroidUtils.showToast(activity, "La confirmación del PIN debe tener al menos 4 dígitos.");
                            confirmpass.requestFocus();
                            return;
                        }

                        // The current PIN is verified before the new pair is compared, so a wrong
                        // current PIN is reported first even if the new entries differ. The dialog
                        // stays open for another try.
                        Integer current = AndroidUtils.parsePin(pinText.getText().toString());
                        if (current == null || !NautaCredentialsManager.checkPinCode(key, current)) {
                            AndroidUtils.showToast(activity, "El PIN actual no es válido.");
                            pinText.requestFocus();
                            return;
                        }

                        if (!confirmpass.getText().toString().equals(pinText2.getText().toString())) {
                            AndroidUtils.showToast(activity, "El PIN y su confirmación no son iguales.");
                            pinText2.requestFocus();
                            return;
                        }

                        Integer pin = AndroidUtils.parsePin(pinText2.getText().toString());
                        if (pin == null) {
                            AndroidUtils.showToast(activity, "El PIN nuevo no es válido.");
                            pinText2.requestFocus();
                            return;
                        }
                        // The new PIN is stored before onStart, which rebuilds the list in the
                        // fragment's caller.
                        NautaCredentialsManager.setPinCode(key, pin);

                        if (callback != null)
                            callback.onStart();

                        dialog.dismiss();

                    }
                });

                dialog.setNegativeButton("Cancelar", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callback != null)
                            callback.onStop();
                    }
                });

                dialog.showDialog();
            } else {
                if (callback != null)
                    callback.onStop();
            }


        }


    }


}
