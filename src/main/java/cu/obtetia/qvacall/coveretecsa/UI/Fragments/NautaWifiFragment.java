/*
 * Drives the Nauta Wi-Fi screen. It shows whether the current Wi-Fi network is trusted, lists the
 * saved credentials, and starts either a Wi-Fi login or a portal login with them. A connectivity
 * receiver, registered in onResume and removed in onPause, refreshes the status card and starts or
 * stops GPS radar updates. Both login paths share one flow: loginNauta or loginPortal first asks
 * PinDialogs.verifyPin. They then check that Wi-Fi is on and trusted before handing off to
 * startNautaLogin or startPortalLogin. Those methods normalise the username, save it if asked, and
 * run the matching task. Much of the work is routed through the static
 * InternetProtectedActivity.instance rather than this fragment's own activity, and the view fields
 * must be bound in onCreateView before onResume reads them.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.orangegangsters.lollipin.lib.managers.LockManager;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.obtetia.dialog.MaterialDialogFragment;
import com.obtetia.qvacall.qvacall_core.managers.CredentialsManager;
import com.obtetia.qvacall.qvacall_core.managers.WifiNautaManager;
import com.obtetia.qvacall.qvacall_core.util.AndroidUtils;
import com.obtetia.qvacall.qvacall_core.util.Credential;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.common.Manager.LicenseManager;
import cu.obtetia.qvacall.common.Manager.LicenseManager2;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.NautaTemp;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.WifiTrusted;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.BaseActivity2;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.InternetProtectedActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.PortalWifiActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.PrivateActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.RadarActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.WidgetReciverEventActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.WifiNautaConnectActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.LiveViewManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.ThemeManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.LiveViewType;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.RefreshListener;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.ViewAnimator;
import cu.obtetia.qvacall.coveretecsa.UI.Widgets.MaskedEditText;
import cu.obtetia.qvacall.coveretecsa.UI.adapters.dialogs.DialogManager;
import cu.obtetia.qvacall.coveretecsa.UI.adapters3.CredentialsAdapter;
import cu.obtetia.qvacall.coveretecsa.UI.callbacks.LoginCallback;
import cu.obtetia.qvacall.coveretecsa.UI.callbacks.StartStopCallback;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.MaskedInputListener;
import cu.obtetia.qvacall.coveretecsa.UI.view.QvaSwitch;
import cu.obtetia.qvacall.coveretecsa.etecsa.commands.NotificationHelper;
import cu.obtetia.qvacall.coveretecsa.etecsa.tasks.PortalLoginTask;
import cu.obtetia.qvacall.coveretecsa.etecsa.tasks.WifiLoginTask;

import java.util.List;

/**
 * Keeps its state in plain fields and in a few statics. selectedAccount, isPortal and
 * locationListener are static, so they are shared by every instance of this fragment in the
 * process.
 */
public class NautaWifiFragment extends Fragment {
    /**
     * Set to the tapped credential at the start of every option handled in showAccountOptions,
     * before the chosen action runs. Being static, it keeps the last account picked from any
     * instance of this fragment.
     */
    public static Credential selectedAccount;
    public static boolean autoConnect = true;
    /**
     * Overwritten in onCreate from the "isportal" argument when arguments exist. onResume reads it
     * to choose between a portal login and a Wi-Fi login for credentials passed to newInstance.
     */
    public static boolean isPortal = false;
    static LocationListener locationListener;
    /**
     * Application-context WifiManager obtained in onCreate. Every Wi-Fi state check, trust check
     * and enable/connect call in this class goes through it, so it must be set before the receiver
     * or any click handler runs.
     */
    private WifiManager wifi;
    /**
     * Non-null only while a receiver is registered with the current activity. onPause unregisters
     * it and nulls it, and registerNetworkReceiver replaces it, so the same receiver is never
     * registered twice.
     */
    private BroadcastReceiver networkReceiver;
    /**
     * Filled from NautaTemp.GetAll() 300 ms after the view is created, and only in the full
     * version. showAccountPicker looks entries up in it by index.
     */
    private List<NautaTemp> tempAccounts;
    private CredentialsAdapter accountAdapter;
    private TextView accountCount;
    NestedScrollView nestedScrollView;
    ImageButton toggleButton;
    ImageView icImage;
    TextView wifiName, wifiDesc, wifiMac;
    CardView cardWifiStatus;
    LinearLayout loginForm;
    EditText usernameField, passwordField;
    Button nautaSignInButton, portalSignInButton;
    QvaSwitch rememberMe;
    RelativeLayout mainLayout;
    FloatingActionButton btnAddTempFromPrivate;
    FloatingActionButton btnAddNewCount;
    LinearLayout listaccount;
    Button newAccountAction;
    TextInputLayout inputLayoutUser;
    RecyclerView acountlist;
    LayoutInflater _inflater;
    /**
     * Set only by newInstance. onCreateView copies them into the text fields, and onResume clears
     * them so the automatic login they trigger happens once.
     */
    String _username, _password;
    private WifiLoginTask loginTask = null;
    private PortalLoginTask portalTask = null;
    /**
     * Chooses what follows a successful portal login in startPortalLogin. While false,
     * PortalWifiActivity is opened. Otherwise InternetProtectedActivity.instance is finished.
     */
    private boolean finishOnLogin = false;
    /**
     * Holder reused for the network currently shown on the status card. updateWifiStatus fills it,
     * and the card's add/remove dialog passes it to WifiTrusted.
     */
    private WifiTrusted validWifi = new WifiTrusted();
    /**
     * Trust result from the last updateWifiStatus call that got past the not-connected check. The
     * card dialog uses it to decide whether its button removes the network from the trusted list
     * or adds it.
     */
    private Boolean isValidWifi = false;

    /**
     * First GPS fix seen by the radar listener. After it is set, later fixes are measured from
     * this point and never from the previous fix.
     */
    Location lastLocation = null;

    LocationManager locationManager = null;

    /**
     * Only isPortal goes into the arguments bundle that onCreate reads. The username and password
     * are kept in plain fields, so a fragment rebuilt from its arguments alone has no credentials
     * and goes to loadAccountList in onResume.
     */
    public static NautaWifiFragment newInstance(String username, String password, Boolean isPortal) {
        NautaWifiFragment n = new NautaWifiFragment();
        n._username = username;
        n._password = password;
        Bundle args = new Bundle();
        args.putBoolean("isportal", isPortal);
        n.setArguments(args);
        return n;
    }

    /**
     * Called when the Fragment is first created
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The WifiManager is taken from the application context rather than the activity, so the
        // manager is not tied to the activity that hosts the fragment.
        wifi = (WifiManager) getActivity().getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);
        // A fragment built with the constructor instead of newInstance has no arguments, so the
        // static isPortal keeps whatever value an earlier instance left in it.
        if (getArguments() != null) {
            isPortal = getArguments().getBoolean("isportal");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering on every resume makes the card reflect the network state as it is now,
        // because the connectivity broadcast is delivered again to a new receiver.
        registerNetworkReceiver();

        // Automatic login runs only when both username and password were given to newInstance. It
        // reads the text fields that onCreateView filled from them, not the cleared fields.
        // Clearing them first means a later resume falls through to loadAccountList instead of
        // logging in again. If only one of the two was supplied, the account list is loaded.
        if (_username != null && _password != null) {
            _username = null;
            _password = null;
            if (isPortal) {
                loginPortal(usernameField.getText().toString(), passwordField.getText().toString(), rememberMe.isChecked());
                com.quatatec.captivate.d.CaptiveLog.d("PORTAL", "PORTALLLLLLLLLLLLLLLL");
                com.quatatec.captivate.d.CaptiveLog.d("PORTAL", "PORTALLLLLLLLLLLLLLLL");
                com.quatatec.captivate.d.CaptiveLog.d("PORTAL", "PORTALLLLLLLLLLLLLLLL");
            } else
                loginNauta(usernameField.getText().toString(), passwordField.getText().toString(), rememberMe.isChecked());
        } else
            loadAccountList();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering must match the registration made in onResume, and nulling the field stops
        // registerNetworkReceiver from unregistering the same receiver a second time.
        if (networkReceiver != null) {
            getActivity().unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
        // GPS updates stop here as on a disconnect. On resume the receiver gets the sticky Wi-Fi
        // state again and restarts the radar with a new listener.
        if (locationListener != null && locationManager != null) {
            locationManager.removeUpdates(locationListener);
            locationManager = null;
        }
        locationListener = null;
    }

    /**
     * Any existing receiver is dropped before a new one is made. That lets the card dialog call
     * this again after a trust change: the fresh registration gets the current connectivity state
     * again and updateWifiStatus reruns with the new trusted list.
     */
    private void registerNetworkReceiver() {
        if (networkReceiver != null)
            getActivity().unregisterReceiver(networkReceiver);
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                // The filter holds only CONNECTIVITY_ACTION, so this check passes for every
                // broadcast this receiver gets.
                if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    NetworkInfo info = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager
                            .EXTRA_NETWORK_INFO);

                    // A CONNECTED Wi-Fi network starts the radar and recomputes trust. A CONNECTED
                    // non-Wi-Fi network, such as mobile data, leaves the card and the GPS as they
                    // are. Any state other than CONNECTED marks the card untrusted and stops GPS
                    // updates.
                    if (info != null && info.getDetailedState().equals(NetworkInfo
                            .DetailedState.CONNECTED)) {
                        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                            startLocationRadar();

                            // Trust is decided by WifiNautaManager.checkOnWIFISafe against every
                            // BSSID stored by WifiTrusted, and the result only chooses the colour
                            // and text of the card.
                            if (WifiNautaManager.checkOnWIFISafe(context, wifi, WifiTrusted.GetAllBssid())) {
                                updateWifiStatus(wifi, true);
                            } else {
                                updateWifiStatus(wifi, false);
                            }
                        }
                    } else {
                        updateWifiStatus(wifi, false);
                        // Updates stop, but the static listener is kept, so the next CONNECTED
                        // broadcast reuses it in startLocationRadar. Only onPause clears the
                        // listener itself.
                        if (locationListener != null && locationManager != null) {
                            locationManager.removeUpdates(locationListener);
                            locationManager = null;
                        }
                    }

                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.setPriority(12345);

        getActivity().registerReceiver(networkReceiver, intentFilter);
    }

    /**
     * A null BSSID means the device is not associated with any network. The card then shows "not
     * connected", its click tries connectToEtecsaWifi, and isValid is ignored, so isValidWifi
     * keeps its previous value.
     */
    private void updateWifiStatus(WifiManager wifi, boolean isValid) {
        if (wifi != null && wifi.getConnectionInfo().getBSSID() == null) {
            wifiDesc.setText("Presione para intentar conectar a WIFI_ETECSA");
            wifiMac.setText("");
            icImage.setColorFilter(getResources().getColor(R.color.md_black_1000), PorterDuff.Mode.SRC_IN);
            wifiName.setText("NO CONECTADO");
            return;
        }

        isValidWifi = isValid;
        // getSSID from WifiInfo usually returns the name wrapped in double quotes, and that quoted
        // text is what the card shows and what is stored. The BSSID comes from
        // WifiNautaManager.latestMac, while warnUntrustedNetwork takes it from the connection info
        // instead.
        validWifi.setSsid(wifi.getConnectionInfo().getSSID());
        validWifi.setBssid(WifiNautaManager.latestMac);

        wifiName.setText(validWifi.getSsid());

        // Green marks a trusted network and offers removal. Red marks an untrusted one and offers
        // to add it. The card click handler reads the same isValidWifi to pick its dialog.
        if (isValid) {
            wifiDesc.setText("Usted se encuentra conectado a una wifi que es segura y  está en la lista de redes de confianza");
            wifiMac.setText("Presione para eliminarla");

            icImage.setColorFilter(getResources().getColor(R.color.md_green_600), PorterDuff.Mode.SRC_IN);
        } else {
            wifiDesc.setText("Usted se encuentra conectado a una wifi que NO es segura y está expuesto a riesgos");
            wifiMac.setText("Presione para añadirlaa su sus redes de confianza");

            icImage.setColorFilter(getResources().getColor(R.color.md_red_600), PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * A radar level of 0 turns the feature off and hides the radar button. Otherwise the button is
     * shown, and GPS updates are requested with a minimum time and distance of 0, so every fix
     * reaches the listener.
     */
    private void startLocationRadar() {
        if (Preferences.getRadarLevels(getActivity()) == 0) {
            btnAddNewCount.setVisibility(View.GONE);
            return;
        }
        btnAddNewCount.setVisibility(View.VISIBLE);

        // The GPS radar is set up only while Wi-Fi is enabled. The button is shown whenever the
        // radar level is not 0, even if Wi-Fi is off.
        if (isWifiEnabled(getActivity())) {
            locationManager =
                    (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

            // locationListener is static. It is created once per resume, since onPause clears it,
            // and reads the lastLocation of the fragment instance that created it.
            if (locationListener == null)
                locationListener = new LocationListener() {

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                    }

                    @Override
                    public void onLocationChanged(Location location) {
                        // The first fix is stored and nothing more happens. Later fixes are
                        // compared with that stored fix. For example, fixes 3 m and then 7 m from
                        // the first one produce a notification only for the second, and every
                        // later fix more than 5 m away repeats it while the device is online.
                        if (lastLocation == null) {
                            lastLocation = location;
                        } else {
                            Float distance = location.distanceTo(lastLocation);

                            // When getActivity() is null, the shared InternetProtectedActivity
                            // instance is used, and with neither available no notification is shown.
                            FragmentActivity context = null;
                            if (getActivity() != null)
                                context = getActivity();
                            else if (InternetProtectedActivity.instance != null)
                                context = InternetProtectedActivity.instance;

                            // distanceTo returns metres, so the threshold is 5 metres from the
                            // first fix. No notification is shown when no context is available or
                            // when Utils.isOnline reports offline.
                            if (context != null
                                    && distance > 5
                                    && Utils.isOnline(context))
                                NotificationHelper.showRadarNotification(context);
                        }
                    }
                };

            // Updates are requested only when both fine and coarse location are granted. Otherwise
            // both permissions are asked for through Utils.checkpermitions and no updates start
            // for now. The next CONNECTED Wi-Fi broadcast calls startLocationRadar again and
            // retries.
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                if (locationManager != null)
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
            } else {
                Utils.checkpermitions(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION, "Para utilizar el radar de búsqueda de señal debe dar el permiso de ubicación siguiente");
                Utils.checkpermitions(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION, "Para utilizar el radar de búsqueda de señal debe dar el permiso de ubicación siguiente");
            }
        }
    }

    /**
     * Lists the temporary accounts with their index in tempAccounts as the item id, and the click
     * handler uses that id, not the list position, to fetch the account. Picking one fills the
     * login form, hides the remember switch and replaces the account list with the form.
     */
    private void showAccountPicker() {
        final MaterialDialogFragment dialog = new MaterialDialogFragment();
        dialog.setActivity(getActivity());
        dialog.setTitle("Elija cuenta");
        dialog.allowCancel(true);

        int i = 0;
        for (NautaTemp temp : tempAccounts) {
            dialog.addItem(temp.getUsername(), i);
            i++;
        }
        dialog.setItems(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                NautaTemp temp = tempAccounts.get((int) l);

                usernameField.setText(temp.getUsername());
                rememberMe.setVisibility(View.GONE);
                passwordField.setText(temp.getPass());
                loginForm.setVisibility(View.VISIBLE);
                listaccount.setVisibility(View.GONE);
            }
        });

        dialog.showDialog();

    }

    /**
     * Binds every view this fragment uses, wires the click handlers and shows the terms dialog
     * when needed. It ends with loadAccountList. onResume relies on these fields being set, since
     * its automatic login reads the text fields and the remember switch.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _inflater = inflater;

        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_wifi, container, false);

        icImage = (ImageView) view.findViewById(R.id.icImage);
        wifiName = (TextView) view.findViewById(R.id.wifi_name);
        wifiDesc = (TextView) view.findViewById(R.id.wifi_desc);
        wifiMac = (TextView) view.findViewById(R.id.wifi_mac);
        cardWifiStatus = (CardView) view.findViewById(R.id.car_wifi_status);
        nestedScrollView = (NestedScrollView) view.findViewById(R.id.nested_scroll_view);
        toggleButton = (ImageButton) view.findViewById(R.id.bt_toggle_text);

        // The toggle button's icon is tinted with the theme colour on a white background. Its
        // rotation doubles as the open/closed state of the login form.
        Drawable icon_account = new IconicsDrawable(getActivity(), CommunityMaterial.Icon.cmd_account_multiple_plus)
                .color(ThemeManager.getThemeColor());

        toggleButton.setImageDrawable(icon_account);
        toggleButton.setBackgroundColor(Color.WHITE);

        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLoginForm(toggleButton);
            }
        });

        // When the device is not associated with any network, tapping the card tries to join the
        // ETECSA network. Otherwise it offers to add or remove the current network, using the
        // values stored by the last updateWifiStatus call.
        cardWifiStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (wifi != null && wifi.getConnectionInfo().getBSSID() == null) {
                    connectToEtecsaWifi();
                    return;
                }

                final MaterialDialogFragment dialog = new MaterialDialogFragment();
                dialog.setActivity(getActivity());
                dialog.setTitle("Elija una opción");
                dialog.setMessage((isValidWifi ?
                        "Desea borrar la wifi de confianza: " :
                        "Desea añadir a las wifi de confianza: ") + validWifi.getSsid());
                dialog.allowCancel(true);

                dialog.setPositiveButton(isValidWifi ? "Eliminar" : "Añadir", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The trusted list is changed first and the receiver is registered again
                        // afterwards, so the card is recomputed with the new list.
                        if (isValidWifi)
                            WifiTrusted.Remove(validWifi);
                        else
                            WifiTrusted.Add(getActivity(), validWifi);

                        registerNetworkReceiver();
                    }
                });

                dialog.setNegativeButton("Cancelar", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });

                dialog.showDialog();
            }
        });

        // Login form and account list views
        loginForm = (LinearLayout) view.findViewById(R.id.email_login_form);
        // The form starts hidden and is opened by toggleLoginForm, showLoginForm or
        // showAccountPicker.
        loginForm.setVisibility(View.GONE);
        usernameField = (EditText) view.findViewById(R.id.username);
        passwordField = (EditText) view.findViewById(R.id.password);
        nautaSignInButton = (Button) view.findViewById(R.id.nauta_sign_in_button);
        portalSignInButton = (Button) view.findViewById(R.id.portal_sign_in_button);
        rememberMe = (QvaSwitch) view.findViewById(R.id.rememberme);
        mainLayout = (RelativeLayout) view.findViewById(R.id.main_layout);
        btnAddTempFromPrivate = (FloatingActionButton) view.findViewById(R.id.btn_add_temp_from_private);
        btnAddNewCount = (FloatingActionButton) view.findViewById(R.id.btn_add_new_count);
        listaccount = (LinearLayout) view.findViewById(R.id.listaccount);
        newAccountAction = (Button) view.findViewById(R.id.newAccountAction);
        inputLayoutUser = (TextInputLayout) view.findViewById(R.id.inputLayoutUser);
        acountlist = (RecyclerView) view.findViewById(R.id.acountrview);
        accountCount = (TextView) view.findViewById(R.id.count);

        // The count label is hidden when there are two saved credentials or fewer. loadAccountList
        // and refreshAccountList repeat this check after each change.
        if (CredentialsManager.get().size() <= 2)
            accountCount.setVisibility(View.GONE);

        // The terms dialog appears every time the view is created until it is accepted, since only
        // "Acepto" records acceptance. "No acepto" finishes the activity that hosts the fragment.
        if (!Preferences.getWifiAdvertance(getActivity())) {
            final MaterialDialogFragment dialog = new MaterialDialogFragment();
            dialog.setActivity(getActivity());
            dialog.setTitle("Términos");
            dialog.setMessage("El uso de esta sección es bajo su propia responsabilidad, qvacall no " +
                    "se hace responsable de pérdidas de su información o del saldo de sus cuentas por un mal " +
                    "uso de esta o fallos en la red. Qvacall envía la información proporcionada solo a los " +
                    "servidores de Etecsa que respondan en la red wifi a la que usted esté conectado, por " +
                    "lo que cuaquier ataque que sufra no es responsabilidad de la aplicación. ");
            dialog.setPositiveButton("Acepto", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Preferences.setWifiAdvertance(getActivity());
                }
            });
            dialog.setNegativeButton("No acepto", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().finish();
                }
            });
            dialog.showDialog();
        }


        // Credentials passed to newInstance prefill the form, and the remember switch is hidden
        // for them.
        if (_username != null) {
            usernameField.setText(_username);
            rememberMe.setVisibility(View.GONE);
        }
        if (_password != null) {
            passwordField.setText(_password);
            rememberMe.setVisibility(View.GONE);
        }

        // The background listener does nothing. The theme listener retints the radar button with
        // the current theme colour. Before Lollipop it tints the background drawable instead of
        // setting a tint list, and mutate keeps that colour filter off other views that share the
        // same drawable state.
        LiveViewManager.registerView(LiveViewType.BACKGROUND, this, new RefreshListener() {
            @Override
            public void refresh(String key) {
            }
        });

        LiveViewManager.registerView(LiveViewType.THEME, this, new RefreshListener() {
            @SuppressLint("RestrictedApi")
            @Override
            public void refresh(String key) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    btnAddNewCount.setBackgroundTintList(ColorStateList.valueOf(ThemeManager.getColor()));
                } else {
                    Drawable bg = btnAddNewCount.getBackground();
                    if (bg != null)
                        bg.mutate().setColorFilter(ThemeManager.getColor(), PorterDuff.Mode.SRC_ATOP);
                }
            }
        });

        btnAddNewCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), RadarActivity.class);
                getActivity().startActivity(i);
            }
        });

        // Returning true consumes the long press, so it triggers nothing else.
        btnAddNewCount.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });

        // The temporary-account button is set up only for the full version. Without a full licence
        // it is made INVISIBLE, which keeps its layout space but hides it.
        if (LicenseManager2.isFullVersion(getActivity())) {
            // Show Add user button if at least one temp account exists
            Handler handler = new Handler();
            // The temporary accounts are loaded and the button's visibility is decided 300 ms
            // after view creation. This also fills tempAccounts, which showAccountPicker needs.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tempAccounts = NautaTemp.GetAll();
                    if (NautaTemp.GetAll().size() == 0)
                        btnAddTempFromPrivate.setVisibility(View.GONE);
                    else
                        btnAddTempFromPrivate.setVisibility(View.VISIBLE);
                }
            }, 300);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                btnAddTempFromPrivate.setBackgroundTintList(ColorStateList.valueOf(ThemeManager.getColor()));
            } else {
                Drawable bg = btnAddTempFromPrivate.getBackground();
                if (bg != null)
                    bg.mutate().setColorFilter(ThemeManager.getColor(), PorterDuff.Mode.SRC_ATOP);
            }

            btnAddTempFromPrivate.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    DialogManager.getInstance().showHelp(getActivity(), "Cuenta Nauta temporal", getResources().getString(R.string.help_quick_nauta_temp));
                    return true;
                }
            });

            btnAddTempFromPrivate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The licence is checked again at click time, even though the button is only
                    // wired up in the full version.
                    if (!LicenseManager2.isFullVersion(getActivity())) {
                        Utils.shownToast(getActivity(), "Sólo disponible con versión completa.");
                        return;
                    }

                    final LockManager lockManager = LockManager.getInstance();

                    // With an app passcode set, the picker opens only after the typed text passes
                    // checkPasscode. Each onTextChanged call checks the current text and shows a
                    // toast for a match or a mismatch. Without a passcode the picker opens at
                    // once.
                    if (lockManager.getAppLock().isPasscodeSet()) {
                        DialogManager.getInstance().showPasswordDialog(getActivity(),
                                "Clave privada", true,
                                new MaskedInputListener() {
                                    @Override
                                    public void onValidate(String password) {
                                    }

                                    @Override
                                    public void onMaskedFieldReady(MaskedEditText element) {
                                    }

                                    @Override
                                    public void onTextChanged(String password) {
                                        if (lockManager.getAppLock().checkPasscode(password)) {
                                            showAccountPicker();
                                            Utils.shownToast(getActivity(), "Clave aceptada.");
                                        } else {
                                            Utils.shownToast(getActivity(), "Clave incorrecta.");
                                        }
                                    }

                                    @Override
                                    public void onClear() {
                                        Utils.hideKeyboard(getActivity(), btnAddTempFromPrivate.getWindowToken());
                                    }
                                });
                    } else {
                        showAccountPicker();
                    }
                }
            });
        } else {
            btnAddTempFromPrivate.setVisibility(View.INVISIBLE);
        }

        newAccountAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoginForm();
            }
        });

        // Set up the login form.
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // The keyboard's login action, or the Enter key (IME_NULL), calls startNautaLogin
                // directly. This skips the PIN check and the Wi-Fi checks that the sign-in button
                // gets through loginNauta.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    startNautaLogin(usernameField.getText().toString(),
                            passwordField.getText().toString(), rememberMe.isChecked());
                    return true;
                }
                return false;
            }
        });

        // The sign-in buttons go through loginNauta and loginPortal, which check the PIN and the
        // Wi-Fi state before any network task starts.
        nautaSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginNauta(usernameField.getText().toString(),
                        passwordField.getText().toString(), rememberMe.isChecked());
            }
        });

        portalSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginPortal(usernameField.getText().toString(),
                        passwordField.getText().toString(), rememberMe.isChecked());
            }
        });

        // The saved credentials scroll horizontally.
        acountlist.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        loadAccountList();

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
    }

    /**
     * In the free version, with exactly two saved accounts, the remember switch is hidden and
     * unchecked, because saveAccountIfRequested would refuse a third account anyway. With any
     * other count, or in the full version, the switch is shown.
     */
    @SuppressLint("RestrictedApi")
    private void showLoginForm() {
        loginForm.setVisibility(View.VISIBLE);
        listaccount.setVisibility(View.GONE);
        btnAddNewCount.setVisibility(View.GONE);

        int accounts = CredentialsManager.get().size();
        if (accounts == 2 && !LicenseManager2.isFullVersion(getActivity())) {
            rememberMe.setVisibility(View.GONE);
            rememberMe.setChecked(false);
        } else
            rememberMe.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a new adapter from CredentialsManager on every call, which also replays the load
     * animation. An empty list calls toggleLoginForm. That toggles the form rather than forcing it
     * open: if the form is already open, the arrow is at 360 and the call collapses it.
     */
    private void loadAccountList() {
        List<Credential> items = CredentialsManager.get();
        if (items.isEmpty())
            toggleLoginForm(toggleButton);

        accountAdapter = new CredentialsAdapter(items);
        accountAdapter.openLoadAnimation();
        accountAdapter.bindToRecyclerView(acountlist);

        acountlist.setAdapter(accountAdapter);
        if (CredentialsManager.get().size() <= 2)
            accountCount.setVisibility(View.GONE);

        // Tapping a saved credential opens showAccountOptions for the item at that position in the
        // current adapter.
        accountAdapter.setOnItemClickListener(new com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
                final Credential account = (Credential) adapter.getItem(position);
                showAccountOptions(account);
            }
        });
    }

    /**
     * The form opens and scrolls into view after the expand animation when rotateArrow reports it
     * as shown. Otherwise the form collapses.
     */
    private void toggleLoginForm(View btn) {
        boolean isShown = rotateArrow(btn);

        if (isShown) {
            ViewAnimator.expandView(loginForm, new ViewAnimator.AnimationCallback() {
                @Override
                public void onDone() {
                    ViewAnimator.scrollToView(nestedScrollView, loginForm);
                }
            });
        } else {
            ViewAnimator.collapseView(loginForm);
        }
    }

    /**
     * Uses the view's rotation as a two-state flag. At 0 it animates to 360, a full turn that ends
     * looking unchanged, and returns true for open. At any other value, including part-way through
     * an animation, it goes back to 0 and returns false.
     */
    public boolean rotateArrow(View btn) {
        if (btn.getRotation() == 0f) {
            btn.animate()
                    .setDuration(200)
                    .rotation(360);

            return true;
        } else {
            btn.animate()
                    .setDuration(200)
                    .rotation(0f);

            return false;
        }

    }

    /**
     * The item ids are action codes for the switch below, not positions. With no stored session
     * the menu offers "Acceder Nauta". With a session owned by this user it offers resume, discard
     * and close. With another user's session none of these appear. Security and remote connection
     * are offered only when the session is not this user's, and security also needs the full
     * version or a debug build.
     */
    private void showAccountOptions(final Credential account) {
        final MaterialDialogFragment dialog = new MaterialDialogFragment();
        dialog.setActivity(getActivity());
        dialog.setCancelable(true);
        dialog.setTitle("Opciones");

        if (WifiNautaManager.isEmpty())
            dialog.addItem("Acceder Nauta", 0);
        else {
            if (WifiNautaManager.isThisUser(getActivity(), account.getUsername())) {
                dialog.addItem("Retomar sesión", 7);
                dialog.addItem("Descartar sesión", 8);
                dialog.addItem("Cerrar sesión", 9);
            }
        }

        dialog.addItem("Portal Nauta", 1);

        dialog.addItem("Eliminar cuenta", 3);

        if (!WifiNautaManager.isThisUser(getActivity(), account.getUsername())) {
            if (LicenseManager2.isFullVersion(getActivity()) || Utils.APPINDEBUG(getActivity()))
                dialog.addItem("Seguridad", 6);
            dialog.addItem("Conexión remota", 4);
        }

        // The default-account entry switches between set and remove by comparing the stored
        // default with this username.
        if (Preferences.getDefaultWifiAccount(getActivity()).equals(account.getUsername()))
            dialog.addItem("Remover cuenta por defecto", 11);
        else
            dialog.addItem("Establecer cuenta por defecto", 10);

        final NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(getActivity());
        // NFC sharing needs an adapter that is present and enabled, API 16 or later, and NDEF push
        // turned on. The SDK check comes before isNdefPushEnabled, so that API 16 method is never
        // reached on older releases.
        if (nfcAdapter != null && nfcAdapter.isEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && nfcAdapter.isNdefPushEnabled())
            dialog.addItem("Compartir usando NFC", 5);

        dialog.setItems(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                selectedAccount = account;
                switch ((int) l) {
                    case 0:
                        // Saved credentials are logged in with remember set to false, so
                        // saveAccountIfRequested does not add them again.
                        loginNauta(account.getUsername(), account.getPass(), false);
                        break;
                    case 1:
                        loginPortal(account.getUsername(), account.getPass(), false);
                        break;
                    case 2:
                        saveAccountOnly(account.getUsername(), account.getPass(), false);
                        break;
                    // Deleting an account is gated by verifyPin. For an account with no PIN,
                    // verifyPin calls onStart at once, so the account is deleted without a prompt.
                    case 3:
                        StartStopCallback callback = new StartStopCallback() {
                            @Override
                            public void onStart() {
                                CredentialsManager.remove(account);
                                refreshAccountList();
                            }

                            @Override
                            public void onStop() {
                                AndroidUtils.showToast(getActivity(), "Pin incorrecto.");
                            }
                        };
                        PinDialogs.verifyPin(getActivity(), account.getUsername(), callback);
                        break;
                    case 4:
                        if (!LicenseManager2.isFullVersion(getActivity())) {
                            Utils.shownToast(getActivity(), "Sólo disponible con versión completa.");
                            return;
                        }

                        // The QR payload is "nautatemp:-" followed by the username and password
                        // joined with "-", encrypted with LicenseManager2.encrypt and the bytes of
                        // LicenseManager.passkey(). If encryption fails, the stack trace is
                        // printed and nothing is shown.
                        try {
                            PrivateActivity.showQrCode(getActivity(), "nautatemp:-" + LicenseManager2.encrypt(account.getUsername() + "-" + account.getPass(), LicenseManager.passkey().getBytes()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    case 5:
                        if (!LicenseManager2.isFullVersion(getActivity())) {
                            Utils.shownToast(getActivity(), "Sólo disponible con versión completa.");
                            return;
                        }
                        // NFC sharing builds the same encrypted payload as the QR option and
                        // passes it to Utils.MarkNFCMessage.
                        try {
                            Utils.MarkNFCMessage(getActivity(), "nautatemp:-" + LicenseManager2.encrypt(account.getUsername() + "-" + account.getPass(), LicenseManager.passkey().getBytes()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    case 6:
                        final MaterialDialogFragment dialog1 = new MaterialDialogFragment();
                        dialog1.setActivity(getActivity());
                        dialog1.setTitle("Seguridad");

                        // The security submenu offers "Activar PIN" only when the account has no
                        // PIN, and change or deactivate only when it has one. Deactivating asks
                        // verifyPin first, then clears the PIN with resetCode.
                        if (!CredentialsManager.isPinCodeEnable(account.getUsername()))
                            dialog1.addItem("Activar PIN", 0);

                        if (CredentialsManager.isPinCodeEnable(account.getUsername())) {
                            dialog1.addItem("Cambiar PIN", 1);
                            dialog1.addItem("Desactivar PIN", 2);
                        }

                        dialog1.setItems(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                                switch ((int) l) {
                                    case 0:
                                        StartStopCallback callback = new StartStopCallback() {
                                            @Override
                                            public void onStart() {
                                                AndroidUtils.showToast(getActivity(), "Se creó el PIN.");
                                                // loadAccountList rebuilds the adapter so the list
                                                // shows the new PIN state.
                                                loadAccountList();
                                            }

                                            @Override
                                            public void onStop() {
                                                AndroidUtils.showToast(getActivity(), "No se creó el PIN.");
                                            }
                                        };
                                        PinDialogs.createPin(getActivity(), account.getUsername(), callback);
                                        break;
                                    case 1:
                                        callback = new StartStopCallback() {
                                            @Override
                                            public void onStart() {
                                                AndroidUtils.showToast(getActivity(), "Se cambió el PIN.");
                                                loadAccountList();
                                            }

                                            @Override
                                            public void onStop() {
                                                AndroidUtils.showToast(getActivity(), "No se cambió el PIN.");
                                            }
                                        };
                                        PinDialogs.changePin(getActivity(), account.getUsername(), callback);
                                        break;
                                    case 2:
                                        callback = new StartStopCallback() {
                                            @Override
                                            public void onStart() {
                                                CredentialsManager.resetCode(account.getUsername());
                                                loadAccountList();
                                            }

                                            @Override
                                            public void onStop() {
                                                AndroidUtils.showToast(getActivity(), "PIN incorrecto.");
                                            }
                                        };
                                        PinDialogs.verifyPin(getActivity(), account.getUsername(), callback);
                                        break;
                                }
                            }
                        });

                        dialog1.showDialog();
                        break;
                    case 7:
                        // startActivityForResult is called on the activity, so request code 4910
                        // returns to the hosting activity's onActivityResult and not to this
                        // fragment.
                        Intent i_intent7 = new Intent(getActivity(), WifiNautaConnectActivity.class);
                        getActivity().startActivityForResult(i_intent7, 4910);
                        break;
                    case 8:
                        // Clears the stored session through WifiNautaManager.reset and refreshes
                        // the list, so the menu goes back to offering "Acceder Nauta".
                        WifiNautaManager.reset(getActivity());
                        refreshAccountList();
                        break;
                    case 9:
                        // Opens the same connect activity as option 7, but with the "close" extra
                        // set to true.
                        Intent i_close_intent9 = new Intent(getActivity(), WifiNautaConnectActivity.class);
                        i_close_intent9.putExtra("close", true);
                        getActivity().startActivityForResult(i_close_intent9, 4910);
                        break;
                    case 10:
                        Preferences.setDefaultWifiAccount(getActivity(), account.getUsername());
                        refreshAccountList();
                        break;
                    case 11:
                        // Removing the default stores an empty string in place of the username.
                        Preferences.setDefaultWifiAccount(getActivity(), "");
                        refreshAccountList();
                        break;
                }
            }
        });

        dialog.showDialog();
    }

    /**
     * Unlike loadAccountList, this keeps the existing adapter and swaps its data with setNewData,
     * so no new adapter is built and the click listener stays attached.
     */
    private void refreshAccountList() {
        List<Credential> items = CredentialsManager.get();
        accountAdapter.setNewData(items);
        if (items.isEmpty())
            toggleLoginForm(toggleButton);
        if (items.size() <= 2)
            accountCount.setVisibility(View.GONE);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    Marker emptyListener = new Marker() {
    };
    Bitmap icon = null;
    ImageView iconView = null;
    MaterialDialogFragment dialogBuilder = null;

    /**
     * The PIN is checked first, on InternetProtectedActivity.instance. With Wi-Fi off, a dialog
     * offers "Wifi", which registers a one-shot receiver and then turns Wi-Fi on, "Datos", which
     * goes straight to the portal login over mobile data, or "Cancelar". With Wi-Fi on, a trusted
     * network leads to the portal login and an untrusted one only shows showNotOnEtecsaWarning,
     * which gives no way to continue.
     */
    private void loginPortal(final String username, final String password, final boolean remember) {
        StartStopCallback callback = new StartStopCallback() {
            @Override
            public void onStart() {
                if (!isWifiEnabled(getActivity())) {

                    new AlertDialog.Builder(InternetProtectedActivity.instance)
                            .setTitle("Información")
                            .setMessage("No tiene la conexión wifi activa, ¿desea que la habilitemos por usted?. Puede también usar los datos móviles para acceder " +
                                    "al portal Nauta. Si contesta Datos se usará la conexión de datos, sino se cancelará el login. Es importante que los " +
                                    "datos móviles estén encendidos y que tengan buena señal para que funcione el login en el portal.")
                            .setPositiveButton("Wifi", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The receiver is registered before Wi-Fi is switched on, so
                                    // the later CONNECTED broadcast starts the portal login. It is
                                    // registered on InternetProtectedActivity.instance rather than
                                    // this fragment's activity, and it unregisters itself on the
                                    // first Wi-Fi CONNECTED broadcast.
                                    BroadcastReceiver loginReceiver = new BroadcastReceiver() {
                                        @Override
                                        public void onReceive(Context context, Intent intent) {
                                            String action = intent.getAction();

                                            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                                                NetworkInfo info = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager
                                                        .EXTRA_NETWORK_INFO);

                                                if (info != null && info.getDetailedState().equals(NetworkInfo
                                                        .DetailedState.CONNECTED)) {
                                                    if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                                                        context.unregisterReceiver(this);
                                                        if (WifiNautaManager.checkOnWIFISafe(context, wifi, WifiTrusted.GetAllBssid())) {
                                                            startPortalLogin(username, password, remember);
                                                        } else {
                                                            showNotOnEtecsaWarning(username, password, remember);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    };
                                    IntentFilter intentFilter = new IntentFilter();
                                    intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                                    intentFilter.setPriority(12345);
                                    try {
                                        InternetProtectedActivity.instance.registerReceiver(loginReceiver, intentFilter);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // The toast and the Wi-Fi switch-on come after registration.
                                    // If registration throws, the stack trace is printed, Wi-Fi is
                                    // still turned on, and no login follows.
                                    Utils.shownToast(getActivity(), "Iniciando conexión, seleccione la red WIFI_ETECSA si se le pregunta para continuar.");
                                    setWifiEnabled(getActivity(), true);
                                }
                            }).setNeutralButton("Datos", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // "Datos" skips every Wi-Fi check and starts the portal login on
                            // whatever connection is active.
                            startPortalLogin(username, password, remember);
                        }
                    }).setNegativeButton("Cancelar", null).show();
                } else if (WifiNautaManager.checkOnWIFISafe(getActivity(), wifi, WifiTrusted.GetAllBssid())) {
                    startPortalLogin(username, password, remember);
                } else {
                    showNotOnEtecsaWarning(username, password, remember);
                }
            }

            @Override
            public void onStop() {
                AndroidUtils.showToast(getActivity(), "PIN incorrecto.");
            }
        };
        PinDialogs.verifyPin(InternetProtectedActivity.instance, username, callback);
    }

    /**
     * Same PIN-then-Wi-Fi flow as loginPortal, with two differences. An untrusted network goes to
     * warnUntrustedNetwork, which still lets the user continue or trust the network. The one-shot
     * receiver also updates the status card.
     */
    private void loginNauta(final String username, final String password, final boolean remember) {
        StartStopCallback callback = new StartStopCallback() {
            @Override
            public void onStart() {
                if (!isWifiEnabled(getActivity())) {
                    final MaterialDialogFragment dialog = new MaterialDialogFragment();
                    dialog.setActivity(InternetProtectedActivity.instance);
                    dialog.setTitle("Información");
                    dialog.setMessage("No tiene la conexión wifi activa, ¿Desea que la habilitemos por usted?");
                    dialog.setPositiveButton("Sí",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    BroadcastReceiver loginReceiver = new BroadcastReceiver() {
                                        @Override
                                        public void onReceive(Context context, Intent intent) {
                                            String action = intent.getAction();

                                            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                                                NetworkInfo info = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager
                                                        .EXTRA_NETWORK_INFO);

                                                if (info != null && info.getDetailedState().equals(NetworkInfo
                                                        .DetailedState.CONNECTED)) {
                                                    if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                                                        context.unregisterReceiver(this);
                                                        // When Wi-Fi comes up, this receiver re-runs the
                                                        // trust check, starts the login or shows the
                                                        // warning, and updates the card to match.
                                                        if (WifiNautaManager.checkOnWIFISafe(context, wifi, WifiTrusted.GetAllBssid())) {
                                                            startNautaLogin(username, password, remember);
                                                            updateWifiStatus(wifi, true);
                                                        } else {
                                                            warnUntrustedNetwork(username, password, remember);
                                                            updateWifiStatus(wifi, false);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    };
                                    IntentFilter intentFilter = new IntentFilter();
                                    intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                                    intentFilter.setPriority(12345);
                                    try {
                                        InternetProtectedActivity.instance.registerReceiver(loginReceiver, intentFilter);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    Utils.shownToast(getActivity(), "Iniciando conexión, seleccione la red WIFI_ETECSA si se le pregunta para continuar.");
                                    setWifiEnabled(getActivity(), true);
                                }
                            });
                    dialog.setNegativeButton("No", null);
                    dialog.showDialog();
                } else if (WifiNautaManager.checkOnWIFISafe(getActivity(), wifi, WifiTrusted.GetAllBssid())) {
                    startNautaLogin(username, password, remember);
                } else {
                    warnUntrustedNetwork(username, password, remember);
                }
            }

            @Override
            public void onStop() {
                AndroidUtils.showToast(getActivity(), "PIN incorrecto.");
            }
        };
        PinDialogs.verifyPin(InternetProtectedActivity.instance, username, callback);
    }

    /**
     * Not cancelable, so the user must choose. "Continuar" logs in with NautaHogar set to false.
     * "Confiar" adds the current SSID and BSSID, read from the connection info, to the trusted
     * list, marks the card trusted, sets NautaHogar to true and then logs in. On API 26 and above,
     * a string resource message is set after the inline text.
     */
    private void warnUntrustedNetwork(final String username, final String password, final boolean remember) {
        final MaterialDialogFragment dialog = new MaterialDialogFragment();
        dialog.setActivity(getActivity());
        dialog.setTitle("Advertencia");
        dialog.setMessage("No se encuentra conectado a la red WIFI_ETECSA, o a una red de confianza, " +
                "Si selecciona Continuar se expone a que puedan interceptar su información.");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            dialog.setMessage(R.string.notinwifetecsaoreo);
        dialog.setPositiveButton("Continuar", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WifiNautaManager.NautaHogar = false;
                startNautaLogin(username, password, remember);
            }
        });
        dialog.setNeutralButton("Confiar", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WifiTrusted trustedWifi = new WifiTrusted();
                trustedWifi.setSsid(wifi.getConnectionInfo().getSSID());
                trustedWifi.setBssid(wifi.getConnectionInfo().getBSSID());

                WifiTrusted.Add(getActivity(), trustedWifi);
                updateWifiStatus(wifi, true);

                WifiNautaManager.NautaHogar = true;
                startNautaLogin(username, password, remember);
            }
        });
        dialog.setNegativeButton("Cancelar", null);
        dialog.setCancelable(false);
        dialog.showDialog();
    }

    /**
     * Portal logins are not allowed on an untrusted network. The dialog's only button closes it,
     * and no login task runs.
     */
    private void showNotOnEtecsaWarning(final String username, final String password, final boolean remember) {
        final MaterialDialogFragment dialog = new MaterialDialogFragment();
        dialog.setActivity(InternetProtectedActivity.instance);
        dialog.setTitle("Advertencia");
        dialog.setMessage("No se encuentra conectado a la red WIFI_ETECSA. Para entrar en el portal debe estar en una " +
                "WIFI Etecsa o probar con datos móviles. Desactive la wifi, active los datos móviles e " +
                "intente nuevamente.");
        dialog.setPositiveButton("Continuar", null);
        dialog.setCancelable(false);
        dialog.showDialog();
    }

    /**
     * Enable or Disable Wi-fi Connection
     *
     * @param enable: true for to enable and false for to disable
     */
    public void setWifiEnabled(Context context, boolean enable) {
        // Turns Wi-Fi on or off through the shared WifiManager.
        wifi.setWifiEnabled(enable);
    }

    /**
     * Builds an open network configuration, with no key management, for WifiNautaManager.WIFINAME.
     * WifiConfiguration expects the SSID in double quotes. The returned network id is passed to
     * enableNetwork with disableOthers set to true, between disconnect and reconnect, so the
     * device switches to it. Wi-Fi is then turned on.
     */
    public void connectToEtecsaWifi() {
        String networkSSID = WifiNautaManager.WIFINAME;
        WifiConfiguration conf = new WifiConfiguration();
        conf.SSID = "\"" + networkSSID + "\"";
        conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

        int nid = wifi.addNetwork(conf);

        wifi.disconnect();
        wifi.enableNetwork(nid, true);
        wifi.reconnect();

        setWifiEnabled(getActivity(), true);
    }

    /**
     * Only WIFI_STATE_ENABLED counts as on. The enabling, disabling and unknown states all return
     * false.
     */
    public boolean isWifiEnabled(Context context) {
        if (wifi.getWifiState() == WifiManager.WIFI_STATE_ENABLED)
            return true;
        return false;
    }

    /**
     * Only 12-character strings that Long.parseLong accepts count as account numbers. For example,
     * "123456789012" passes, while "12345678901" (11 digits) and "12345678901a" fail. Because
     * parseLong also accepts a leading sign, "+12345678901" passes as well.
     */
    private boolean isAccountNumber(String value) {
        if (value.length() == 12) {
            try {
                Long.parseLong(value);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    private void startNautaLogin(String username, String password, boolean remember) {
        if (username.equals("") || password.equals("")) {
            // The User did not enter a username or password
            Utils.shownToast(getActivity(), "Debe especificar un usuario y una clave.");
            return;
        }

        if (!username.contains("@") && !isAccountNumber(username))
            username += "@nauta.com.cu";

        saveAccountIfRequested(username, password, remember);

        // Whatever status or message comes back, the progress dialog is hidden. Any login status,
        // not only success, then opens WifiNautaConnectActivity with request code 4910.
        loginTask = new WifiLoginTask(InternetProtectedActivity.instance, new LoginCallback() {
            @Override
            public void onLoginStatus(WifiNautaManager.LOGINSTATUS status) {
                InternetProtectedActivity.instance.hideProgressDialog();

                Intent i_nautawifi_connect = new Intent(InternetProtectedActivity.instance, WifiNautaConnectActivity.class);
                InternetProtectedActivity.instance.startActivityForResult(i_nautawifi_connect, 4910);
            }

            @Override
            public void onMessage(String msg) {
                InternetProtectedActivity.instance.hideProgressDialog();
            }
        });

        loginTask.username = username;
        loginTask.password = password;

        // The progress dialog is shown before the task runs. When
        // InternetProtectedActivity.instance is null, the task is created and the account may
        // already be saved, but the task never executes.
        BaseActivity2 activity = InternetProtectedActivity.instance;
        if (activity != null) {
            activity.setTitle("Información");
            activity.setProgressDialogMessage("Iniciando conexión...");
            activity.showProgressDialog();
            loginTask.execute();
        }
    }

    /**
     * Uses the same empty-field check and username normalisation as startNautaLogin. The toast is
     * wrapped in a try, and the task is handed InternetProtectedActivity.instance instead of this
     * fragment's activity.
     */
    private void startPortalLogin(final String username, final String password, final boolean remember) {
        if (username.equals("") || password.equals("")) {
            // The User did not enter a username or password
            try {
                Utils.shownToast(getActivity(), "Debe especificar un usuario y una clave.");
            } catch (Exception e) {
                e.printStackTrace();
            }

            return;
        }

        String newUsername = username;

        if (!newUsername.contains("@") && !isAccountNumber(newUsername))
            newUsername += "@nauta.com.cu";

        saveAccountIfRequested(newUsername, password, remember);
        // newUsername is reassigned above, so the callback needs a final copy of the normalised
        // name.
        final String account = newUsername;

        portalTask = new PortalLoginTask(newUsername, password, InternetProtectedActivity.instance, new LoginCallback() {
            @Override
            public void onLoginStatus(WifiNautaManager.LOGINSTATUS status) {
                // Only CONNECTED is acted on. The fragment's activity gets a back press when it is
                // still attached, the Wi-Fi widget is updated with the normalised account, and
                // then either PortalWifiActivity opens or the host activity finishes, depending on
                // finishOnLogin. Every other status, and every message, is ignored.
                if (status == WifiNautaManager.LOGINSTATUS.CONNECTED) {
                    if (getActivity() != null)
                        getActivity().onBackPressed();

                    WidgetReciverEventActivity.updateWifiWidget(InternetProtectedActivity.instance, account);

                    if (!finishOnLogin) {
                        Intent i_portalwifi = new Intent(InternetProtectedActivity.instance, PortalWifiActivity.class);
                        InternetProtectedActivity.instance.startActivityForResult(i_portalwifi, 4910);
                    } else
                        InternetProtectedActivity.instance.finish();
                }
            }

            @Override
            public void onMessage(String msg) {
            }
        });
        portalTask.username = newUsername;
        portalTask.password = password;

        portalTask.execute();
    }

    /**
     * Normalises the username exactly as the login paths do and saves it without logging in.
     */
    private void saveAccountOnly(String username, String password, boolean remember) {
        if (username.equals("") || password.equals("")) {
            Utils.shownToast(getActivity(), "Debe especificar un usuario y una clave.");
            return;
        }

        if (!username.contains("@") && !isAccountNumber(username))
            username += "@nauta.com.cu";

        saveAccountIfRequested(username, password, remember);
        Utils.shownToast(getActivity(), "Información");
    }

    /**
     * Saves only when remember is set. The full version saves without limit. The free version
     * saves only while fewer than two credentials are stored: with two already stored, a third is
     * refused with a toast.
     */
    private void saveAccountIfRequested(String username, String password, boolean remember) {
        if (remember) {
            if (LicenseManager2.isFullVersion(getActivity())) {
                CredentialsManager.add(username, password);
            } else {
                if (CredentialsManager.get().size() < 2) {
                    CredentialsManager.add(username, password);
                } else {
                    Utils.shownToast(getActivity(),
                            "Solo se puede almacenar hasta " + 2 + " cuentas sin licencia completa");
                }
            }
        }
    }

    public interface Marker {
    }

    /**
     * Static PIN dialogs shared by the account menu and the login paths. Through
     * StartStopCallback, onStart means allowed or done and onStop means refused, cancelled or not
     * applicable, and every callback call is null-checked. The positive buttons keep the dialog
     * open for input errors and dismiss it only once a result is reported.
     */
    public static class PinDialogs {

        /**
         * An account without a PIN gets onStart immediately, with no dialog. Otherwise an empty
         * entry or one shorter than 4 characters keeps the dialog open with a toast. A complete
         * entry reports onStart on a match and onStop otherwise, and then closes.
         */
        public static void verifyPin(final Activity activity, final String username, final StartStopCallback callback) {
            if (CredentialsManager.isPinCodeEnable(username)) {
                final MaterialDialogFragment dialog = new MaterialDialogFragment();
                dialog.setActivity(activity);
                dialog.setTitle("PIN");

                View v = View.inflate(activity, R.layout.pincoderequest, null);
                final EditText editText = (EditText) v.findViewById(R.id.pass_text);

                dialog.setCustomView(v);
                dialog.setPositiveButtonKeepOpen("Aceptar", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (editText.getText().toString().equals("")) {
                            AndroidUtils.showToast(activity, "Debe escribir un PIN");
                            return;
                        }
                        if (editText.getText().toString().length() < 4) {
                            AndroidUtils.showToast(activity, "El PIN debe tener al menos 4 dígitos.");
                            return;
                        }

                        // The length check sets only a minimum. Text out of int range is a wrong
                        // PIN, and leading zeros are dropped, so "0123" is compared as 123.
                        Integer pin = AndroidUtils.parsePin(editText.getText().toString());
                        if (pin != null && CredentialsManager.checkPinCode(username, pin)) {
                            if (callback != null)
                                callback.onStart();
                        } else if (callback != null) callback.onStop();
                        dialog.dismiss();
                    }
                });
                dialog.setNegativeButton("Cancelar", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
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
         * Reuses the change-PIN layout with the new-PIN field hidden, so the first field holds the
         * PIN and the third its confirmation. An account that already has a PIN gets onStop
         * without a dialog.
         */
        public static void createPin(final Activity activity, final String username, final StartStopCallback callback) {
            if (!CredentialsManager.isPinCodeEnable(username)) {
                final MaterialDialogFragment dialog = new MaterialDialogFragment();
                dialog.setActivity(activity);
                dialog.setTitle("Activar PIN");

                View v = View.inflate(activity, R.layout.pincodechange, null);
                final EditText passtext = (EditText) v.findViewById(R.id.pass_text);
                final EditText pass2text = (EditText) v.findViewById(R.id.pass2text);
                final EditText confirmpasstext = (EditText) v.findViewById(R.id.confirmpasstext);

                pass2text.setVisibility(View.GONE);

                dialog.setCustomView(v);
                dialog.setPositiveButtonKeepOpen("Aceptar", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Checks run in a fixed order, and each failure focuses the field
                        // concerned and keeps the dialog open. The order is: PIN present, PIN at
                        // least 4 characters, confirmation present, confirmation at least 4
                        // characters, then the two compared as text. So "1234" and "01234" count
                        // as different even though both might parse to the same number.
                        if (passtext.getText().toString().equals("")) {
                            AndroidUtils.showToast(activity, "Debe escribir un PIN");
                            passtext.requestFocus();
                            return;
                        }
                        if (passtext.getText().toString().length() < 4) {
                            AndroidUtils.showToast(activity, "El PIN debe tener al menos 4 dígitos.");
                            passtext.requestFocus();
                            return;
                        }
                        if (confirmpasstext.getText().toString().equals("")) {
                            AndroidUtils.showToast(activity, "Debe escribir confirmar el PIN");
                            confirmpasstext.requestFocus();
                            return;
                        }
                        if (confirmpasstext.getText().toString().length() < 4) {
                            AndroidUtils.showToast(activity, "La confirmación del PIN debe tener al menos 4 dígitos.");
                            confirmpasstext.requestFocus();
                            return;
                        }
                        if (!confirmpasstext.getText().toString().equals(passtext.getText().toString())) {
                            AndroidUtils.showToast(activity, "El PIN y su confirmación no son iguales..");
                            passtext.requestFocus();
                            return;
                        }

                        Integer pin = AndroidUtils.parsePin(passtext.getText().toString());
                        if (pin == null) {
                            AndroidUtils.showToast(activity, "El PIN no es válido.");
                            passtext.requestFocus();
                            return;
                        }
                        // The PIN is stored as the parsed integer, and the callback runs before
                        // the dialog is dismissed.
                        CredentialsManager.setPinCode(username, pin);

                        if (callback != null)
                            callback.onStart();
                        dialog.dismiss();
                    }
                });
                dialog.setNegativeButton("Cancelar", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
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
         * The first field is relabelled as the current PIN, the second holds the new PIN and the
         * third confirms it. An account with no PIN gets onStop without a dialog.
         */
        public static void changePin(final Activity activity, final String username, final StartStopCallback callback) {
            if (CredentialsManager.isPinCodeEnable(username)) {
                final MaterialDialogFragment dialog = new MaterialDialogFragment();
                dialog.setActivity(activity);
                dialog.setTitle("Cambiar PIN");

                View v = View.inflate(activity, R.layout.pincodechange, null);
                final EditText passtext = (EditText) v.findViewById(R.id.pass_text);
                final EditText pass2text = (EditText) v.findViewById(R.id.pass2text);
                final EditText confirmpasstext = (EditText) v.findViewById(R.id.confirmpasstext);

                passtext.setHint("PIN actual");

                dialog.setCustomView(v);
                dialog.setPositiveButtonKeepOpen("Aceptar", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // All three fields must be non-empty and at least 4 characters long before
                        // the stored PIN is checked. A wrong current PIN is reported before a
                        // mismatch between the new PIN and its confirmation.
                        if (passtext.getText().toString().equals("")) {
                            AndroidUtils.showToast(activity, "Debe escribir un PIN.");
                            passtext.requestFocus();
                            return;
                        }
                        if (passtext.getText().toString().length() < 4) {
                            AndroidUtils.showToast(activity, "El PIN debe tener al menos 4 dígitos.");
                            passtext.requestFocus();
                            return;
                        }
                        if (pass2text.getText().toString().equals("")) {
                            AndroidUtils.showToast(activity, "Debe escribir un PIN nuevo.");
                            pass2text.requestFocus();
                            return;
                        }
                        if (pass2text.getText().toString().length() < 4) {
                            AndroidUtils.showToast(activity, "El PIN nuevo debe tener al menos 4 dígitos.");
                            pass2text.requestFocus();
                            return;
                        }
                        if (confirmpasstext.getText().toString().equals("")) {
                            AndroidUtils.showToast(activity, "Debe escribir confirmar el PIN.");
                            confirmpasstext.requestFocus();
                            return;
                        }
                        if (confirmpasstext.getText().toString().length() < 4) {
                            AndroidUtils.showToast(activity, "La confirmación del PIN debe tener al menos 4 dígitos.");
                            confirmpasstext.requestFocus();
                            return;
                        }
                        Integer current = AndroidUtils.parsePin(passtext.getText().toString());
                        if (current == null || !CredentialsManager.checkPinCode(username, current)) {
                            AndroidUtils.showToast(activity, "El PIN actual no es válido.");
                            passtext.requestFocus();
                            return;
                        }
                        // The new PIN and its confirmation are compared as text before parsing,
                        // and the stored PIN is replaced only after the new PIN parses.
                        if (!confirmpasstext.getText().toString().equals(pass2text.getText().toString())) {
                            AndroidUtils.showToast(activity, "El PIN y su confirmación no son iguales.");
                            pass2text.requestFocus();
                            return;
                        }

                        Integer pin = AndroidUtils.parsePin(pass2text.getText().toString());
                        if (pin == null) {
                            AndroidUtils.showToast(activity, "El PIN nuevo no es válido.");
                            pass2text.requestFocus();
                            return;
                        }
                        CredentialsManager.setPinCode(username, pin);

                        if (callback != null)
                            callback.onStart();
                        dialog.dismiss();
                    }
                });
                dialog.setNegativeButton("Cancelar", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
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
