/*
 * Shows a bank-account view built from Transfermovil confirmation SMS, with tabbed fragments, an
 * operation filter and PIN and access-control menu actions. onCreate wires the views, then either
 * asks the user to accept the terms or, once they are accepted, calls getInfo. getInfo checks SMS
 * access, reads the stored OperationLists, converts the loaded SMS into operations on a background
 * thread and saves them back. The static filter is shared state: the filter dialog and the filter
 * bar change it, then updateTxtFilter redraws the label and a local "refresh_adapter" broadcast
 * tells listeners to reload. The terms flag and the operations stored in Preferences decide which
 * path onCreate takes on the next launch.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Activitys;

import android.Manifest;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.obtetia.dialog.MaterialDialogFragment;

import cu.obtetia.ProxyUris;
import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.SMSmanager;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.SMS;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.adapters.SectionsPagerAdapter;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.dashboard.FragmentInteractionListener;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.dashboard.OperationsFragment;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.dashboard.TransferDashboardFragment;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.LiveViewType;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.LiveViewManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.ThemeManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.RefreshListener;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Transfermovil.Auths;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Transfermovil.FILTER;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Transfermovil.Operation;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Transfermovil.OperationHelper;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Transfermovil.OperationLists;
import cu.obtetia.qvacall.coveretecsa.UI.adapters.spinner.AuthsAdapter;
import cu.obtetia.qvacall.coveretecsa.UI.callbacks.ActionCallback;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.SmsLoadListener;
import cu.obtetia.qvacall.coveretecsa.UI.view.QvaTextView;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TransfermovilOperationsActivity extends BaseActivity implements TransferDashboardFragment.OnFragmentInteractionListener, FragmentInteractionListener.Listener, OperationsFragment.OnFragmentInteractionListener {
    /**
     * Adapter for the access-control dialog; a new one replaces it each time loadAccesControlList
     * runs.
     */
    AuthsAdapter accesAdapter;
    SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Current bank and operation filter, read by updateTxtFilter. It is static, so it outlives
     * this activity instance and is reachable without one. Tapping the filter bar replaces it with
     * a new FILTER.
     */
    public static FILTER filter = new FILTER();
    ViewPager container;
    TabLayout tab_layout;
    TextView txtfilter;
    LinearLayout lyfilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tranfermovil_act);
        showBackButton(true);
        setTitle("Transfermovil");
        initComponent();
        // With the terms accepted, getInfo(false) loads from the saved last-query time. Otherwise
        // a non-cancellable terms dialog blocks the screen: accepting saves the flag and runs a
        // full rebuild, and declining leaves the activity.
        if (Preferences.isTranfermovilEnable(TransfermovilOperationsActivity.this)) {
            getInfo(false);
        } else {
            final MaterialDialogFragment dialog = new MaterialDialogFragment();
            dialog.setActivity(TransfermovilOperationsActivity.this);
            dialog.allowCancel(false);
            View view = View.inflate(TransfermovilOperationsActivity.this, R.layout.dialog_info, null);
            QvaTextView infor = view.findViewById(R.id.info);

            // Inter-word justification exists only from API 26, so older devices keep the default
            // alignment.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                infor.setJustificationMode(android.text.Layout.JUSTIFICATION_MODE_INTER_WORD);
            }
            infor.setText("La funcionalidad de Transfermovil en la aplicación Qvacall permite visualizar el estado de su cuenta bancaria y un desglose de las últimas operaciones realizadas sobre ella. Este módulo:\n" +
                    "-\tNo está asociado a la aplicación Transfermovil. Su desarrollo no tiene vínculo alguno con el código de la misma.\n" +
                    "-\tObtiene sus datos a partir de los SMS de confirmación de Transfermovil recibidos en su dispositivo.\n" +
                    "-\tNo recibe (envía) datos relativos a su cuenta bancaria desde (hacia) ninguna otra fuente de datos.\n" +
                    "-\tNo realiza ninguna transacción monetaria.");
            dialog.setTitle("Terminos de Uso");
            dialog.setCustomView(view);
            dialog.setPositiveButton("Acepto", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag is stored before loading, so the next launch skips this dialog and
                    // goes straight to getInfo(false).
                    Preferences.setTransfermovilEnable(TransfermovilOperationsActivity.this, true);
                    // true discards the saved last-query time and the access-control list, so the
                    // load starts without a saved starting point.
                    getInfo(true);
                }
            });
            dialog.setNegativeButton("No Acepto", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
            dialog.showDialog();
        }
    }

    /**
     * Returns true only when ProxyUris.isPluginInstalled reports READ_SMS access. Otherwise it
     * shows a dialog offering the companion download and returns false, so getInfo does nothing
     * until the module is reloaded.
     */
    private Boolean verifyPermission() {
        if (!ProxyUris.isPluginInstalled(this, Manifest.permission.READ_SMS)) {
            // gplay build: SMS access goes through the qvaservice companion app
            if("gplay".equals("gplay")){
                final MaterialDialogFragment dialog = new MaterialDialogFragment();
                dialog.setActivity(TransfermovilOperationsActivity.this);
                dialog.setTitle("Información");
                dialog.setMessage("En qvacall(gplay edition)debe descargar qvaservice para poder hacer uso de este módulo ya que es qvaservice quien le permite acceder a los SMS");
                dialog.setPositiveButton("Descargar", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        // ACTION_VIEW hands this URI to whichever installed app can open it.
                        i.setData(Uri.parse("https://downloads.example/qvaservice.apk"));
                        startActivity(i);
                    }
                });
                dialog.showDialog();
            }else {
            Utils.checkpermitions(TransfermovilOperationsActivity.this, Manifest.permission.READ_SMS, "Para poder usar este módulo debe dar permisos de acceso a los sms a Qvacall, recargue el módulo luego de otorgar el permiso.");
        }
        return false;
    }
        return true;
    }

    /**
     * nuked selects a full rebuild: the access-control list is emptied and the last-query time is
     * dropped, so SMSmanager receives null instead of the saved timestamp. The result reaches the
     * rest of the app only through Preferences and, for a rebuild, through a refresh broadcast.
     */
    private void getInfo(Boolean nuked) {
        if (verifyPermission()) {
            OperationLists o = Preferences.getOperations(TransfermovilOperationsActivity.this);
            // Time saved by the previous load, passed to SMSmanager as the starting point of this
            // one.
            Long lastquery = o.getLastQuerry();

            if (nuked) {
                o.setAccesControl(new ArrayList<Auths>());
                lastquery = null;
            }

            SMSmanager.ExtracFromSMSSytemTranfermovil(TransfermovilOperationsActivity.this, lastquery, new SmsLoadListener() {
                @Override
                    public void loadComplete(final List<SMS> smsList) {
                        // Taken when the list arrives, before conversion, and saved as the new
                        // last-query time once every SMS has been processed.
                        final long datetime = new Date().getTime();
                        // Conversion and saving run off the UI thread; only the broadcast goes
                        // back to it through runOnUiThread.
                        Thread tt = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // s counts the balance-query SMS seen so far and is passed with
                                // each SMS into smsToOperations. For the list [balance query,
                                // transfer, balance query] the calls get s = 1, 1, 2; an SMS that
                                // comes before the first balance query gets 0.
                                int s = 0;
                                for (SMS sms : smsList) {
                                    if (OperationHelper.esConsultaDeSaldo(sms)) {
                                        s++;
                                    }
                                    // A failing SMS is logged and skipped, so the rest of the list
                                    // is still converted and the timestamp is still saved.
                                    try {
                                        OperationHelper.smsToOperations(sms, s, o);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // The timestamp and the operations are saved together, so a later
                                // getInfo(false) continues from this point.
                                o.setLastQuerry(datetime);
                                Preferences.setOperation(TransfermovilOperationsActivity.this, o);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Only a rebuild broadcasts refresh_adapter; an
                                        // incremental load saves without notifying anyone.
                                        if (nuked) {
                                            Intent nuevointent = new Intent("refresh_adapter");
                                            nuevointent.putExtra("message", "This is my message!");
                                            LocalBroadcastManager.getInstance(TransfermovilOperationsActivity.this).sendBroadcast(nuevointent);
                                        }
                                    }
                                });

                            }
                        });
                        tt.start();
                    }
                });
            }
        }


    /**
     * Must run after setContentView, because it looks up every view by ID; it also builds the
     * pager through setupViewPager.
     */
    private void initComponent() {
        tab_layout = findViewById(R.id.tab_layout);
        lyfilter = findViewById(R.id.lyfilter);
        container = findViewById(R.id.container);
        txtfilter = findViewById(R.id.txtFilter);
        // The tab bar takes the theme color now, and again on every theme change through the
        // LiveViewManager listener below.
        tab_layout.setBackgroundColor(ThemeManager.getThemeColor());
        tab_layout.setSelectedTabIndicatorColor(0xffffffff);
        final FloatingActionButton fab = findViewById(R.id.fab);
        final ImageView delFilter = findViewById(R.id.delFilter);
        final Drawable drawable = new IconicsDrawable(TransfermovilOperationsActivity.this, CommunityMaterial.Icon.cmd_delete_forever).color(ThemeManager.getThemeColor());
        delFilter.setBackground(drawable);
        LiveViewManager.registerView(LiveViewType.THEME, TransfermovilOperationsActivity.this, new RefreshListener() {
            @Override
            public void refresh(String value) {
                tab_layout.setBackgroundColor(ThemeManager.getThemeColor());
                // Lollipop and later tint the button directly. Older versions color-filter a
                // mutated copy of its background, so other users of the same drawable keep their
                // color.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    fab.setBackgroundTintList(ColorStateList.valueOf(ThemeManager.getColor()));
                else {
                    Drawable drawable = fab.getBackground();
                    if (drawable != null) {
                        drawable.mutate().setColorFilter(ThemeManager.getColor(), PorterDuff.Mode.SRC_ATOP);
                    }
                }
            }
        });
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After the dialog's action, the label is redrawn from the static filter and
                // refresh_adapter tells listeners to reload with it.
                OperationsFragment.Companion.showFilterDialog(TransfermovilOperationsActivity.this, new ActionCallback() {
                    @Override
                    public void onAction() {
                        updateTxtFilter();
                        Intent nuevointent = new Intent("refresh_adapter");
                        nuevointent.putExtra("message", "This is my message!");
                        LocalBroadcastManager.getInstance(TransfermovilOperationsActivity.this).sendBroadcast(nuevointent);
                    }
                });
            }
        });
        setupViewPager();
        lyfilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the filter by replacing the shared FILTER, then follows the same
                // redraw-and-broadcast steps as the filter dialog.
                filter = new FILTER();
                updateTxtFilter();
                Intent nuevointent = new Intent("refresh_adapter");
                nuevointent.putExtra("message", "This is my message!");
                LocalBroadcastManager.getInstance(TransfermovilOperationsActivity.this).sendBroadcast(nuevointent);
            }
        });
    }

    private void setupViewPager() {
        // setupWithViewPager builds the tabs from the pager's adapter, so the adapter must be set
        // first.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        container.setAdapter(mSectionsPagerAdapter);

        tab_layout.setupWithViewPager(container);
    }

    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * Hides the bar when the bank filter is TipoBanco.DESCONOCIDO and the operation filter is
     * TipoOperacion.DESCONOCIDA. Otherwise it writes "Filtros: " followed by the enum name and a
     * space for each filter that is set. With only a bank set, the text is "Filtros: " plus that
     * bank's name.
     */
    public void updateTxtFilter() {
        if (filter.getBankFilter().equals(Operation.TipoBanco.DESCONOCIDO) && filter.getOperationFilter().equals(Operation.TipoOperacion.DESCONOCIDA)) {
            lyfilter.setVisibility(View.GONE);
            txtfilter.setText("");

        } else {
            txtfilter.setText("Filtros: ");
            lyfilter.setVisibility(View.VISIBLE);
            if (!filter.getBankFilter().equals(Operation.TipoBanco.DESCONOCIDO))
                txtfilter.append(filter.getBankFilter().name() + " ");
            if (!filter.getOperationFilter().equals(Operation.TipoOperacion.DESCONOCIDA))
                txtfilter.append(filter.getOperationFilter().name() + " ");
        }
    }

    /**
     * month is a zero-based index into the month names of the default locale, as with
     * Calendar.MONTH: 0 gives January in English. A negative index or one past the end of the
     * array throws ArrayIndexOutOfBoundsException.
     */
    public static String getMonth(int month) {
        return new DateFormatSymbols().getMonths()[month];
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_transfermovil, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Shows the stored access-control list in a dialog.
            case R.id.action_accesControl:
                loadAccesControlList();
                return true;
            // Opens CustomPinActivity with type 1. startActivity does not wait for it, so the
            // access-control dialog is shown right away.
            case R.id.action_secure_off:
                Intent offIntent = new Intent(TransfermovilOperationsActivity.this, CustomPinActivity.class);
                offIntent.putExtra("type", 1);
                startActivity(offIntent);
                loadAccesControlList();
                return true;
            // Up navigation finishes with RESULT_CANCELED, as onBackPressed does.
            case android.R.id.home:
                setResult(RESULT_CANCELED);
                finish();
                return true;
            // Same full rebuild as accepting the terms.
            case R.id.action_rebuild:
                getInfo(true);
                return true;
            // Type 0 with request code 11112. This case and the next end with break, so they also
            // pass through super.onOptionsItemSelected.
            case R.id.action_secure_on:
                Intent intent = new Intent(TransfermovilOperationsActivity.this, CustomPinActivity.class);
                intent.putExtra("type", 0);
                startActivityForResult(intent, 11112);
                break;
            case R.id.action_secure_change:
                intent = new Intent(TransfermovilOperationsActivity.this, CustomPinActivity.class);
                intent.putExtra("type", 2);
                startActivity(intent);
                break;
            case R.id.action_cancel:
                // Borrar clears the stored operations and the terms flag, so the next launch asks
                // for the terms again; Seguir usando only closes the dialog.
                final MaterialDialogFragment dialog = new MaterialDialogFragment();
                dialog.setActivity(TransfermovilOperationsActivity.this);
                dialog.setTitle("Información");
                dialog.setMessage("Si presiona Borrar, se borrará todos los datos y estadísticas guardados en qvacall. y volverá a un estado como si nunca hubiese usado este módulo.");
                dialog.setPositiveButton("Borrar", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Preferences.setOperation(TransfermovilOperationsActivity.this, null);
                        Preferences.setTransfermovilEnable(TransfermovilOperationsActivity.this, false);
                        onBackPressed();
                    }
                });
                dialog.setNegativeButton("Seguir usando", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                dialog.showDialog();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the stored OperationLists again on each call and binds its access-control entries to a
     * list inside a dialog that has only a close button.
     */
    private void loadAccesControlList() {
        OperationLists o = Preferences.getOperations(TransfermovilOperationsActivity.this);
        ArrayList<Auths> accesControl = o.getAccesControl();
        accesAdapter = new AuthsAdapter(accesControl);
        View view = View.inflate(TransfermovilOperationsActivity.this, R.layout.fragment_nautatemp_list, null);
        RecyclerView list = view.findViewById(R.id.list);
        list.setAdapter(accesAdapter);
        accesAdapter.bindToRecyclerView(list);
        final MaterialDialogFragment dialog = new MaterialDialogFragment();
        dialog.setActivity(TransfermovilOperationsActivity.this);
        dialog.setCustomView(view);
        dialog.setTitle("Control de acceso");
        dialog.setPositiveButton("Cerrar", null);
        dialog.showDialog();
    }

    @Override
    public void onBackPressed() {
        // Every back press reports RESULT_CANCELED to the caller.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

}
