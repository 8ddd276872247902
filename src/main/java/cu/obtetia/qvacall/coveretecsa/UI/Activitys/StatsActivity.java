/*
 * Shows running totals of call spending, sent-SMS spending, balance transfers and, when allowed,
 * mobile-data cost, plus a list of transfer messages. In onCreate a worker thread runs four stages
 * in a fixed order: sumCallCost, countSms, computeTransfers and a StatData query. Each stage reads
 * only records newer than a timestamp kept in the cached NumericValues costModel. It then adds its
 * result to that model's stored totals on the UI thread and saves the model back through
 * Preferences. Separately, a CursorLoader feeds matching transfer messages into the static
 * StatsCursorAdapter. Tapping a row opens an action dialog for the number parsed from that
 * message's body.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Activitys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.obtetia.qvacall.qvacall_core.util.PhoneNumbers;

import cu.obtetia.ProxyUris;
import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.common.Manager.LicenseManager2;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.DialManager;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.SmsCubacelParsel;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Helper.StatDbHelper;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.CallLogPhoneRegistry;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.SMS;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.StatData;
import cu.obtetia.qvacall.coveretecsa.Phone.sms.CallMode;
import cu.obtetia.qvacall.coveretecsa.Phone.sms.PhoneFeature;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.CallLogFragment;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.LiveViewManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.ThemeManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.ColorUtils;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.RefreshListener;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.LiveViewType;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.NumericValues;
import cu.obtetia.qvacall.coveretecsa.UI.adapters.calllog.StatsCursorAdapter;
import cu.obtetia.qvacall.coveretecsa.UI.adapters2.CallActionAdapter;
import cu.obtetia.qvacall.coveretecsa.UI.adapters.dialogs.DialogManager;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.ClickDismissListener;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.ContactEditListener;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.DialogInputListener;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.SmsClickListener;
import cu.obtetia.qvacall.coveretecsa.etecsa.commands.ContactLookup;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.ContactPhoneRegistry;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.PhoneRegistry;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the raw LoaderCallbacks type, so onLoadFinished receives the loader result as a plain
 * Object and must cast it to Cursor before passing it on.
 */
public class StatsActivity extends BaseActivity2 implements LoaderManager.LoaderCallbacks, View.OnClickListener, AdapterView.OnItemClickListener {
    public static int receivedSmsCount = 0;
    public static int freeSmsCount = 0;
    public static int entuMovilSmsCount = 0;
    public static int normalSmsCount = 0;
    public static int internationalSmsCount = 0;
    /**
     * Characters per billed SMS part in countSms: a body longer than this counts as 1 + length /
     * smsPartLength parts, so a 200-character body counts as 2 and a 100-character body as 1.
     */
    public static int smsPartLength = 160;
    /**
     * Fee charged per outgoing transfer: the transfer stage multiplies the transfer count by it,
     * so 3 transfers add 3 × 0.2 = 0.6 to the outgoing total.
     */
    public static float etecsaFeeRate = 0.2f;
    /**
     * Static, so every instance of this activity shares it; each onCreate replaces it with an
     * adapter bound to that instance's list, and updateCursor and onLoaderReset always act on the
     * latest one.
     */
    private static StatsCursorAdapter cursorAdapter;
    private static List<String> pendingNumbers = new ArrayList<String>();
    private final String pppTxPath = "/sys/class/net/ppp0/statistics/tx_bytes";
    private final String mobileTxPath = "/sys/class/net/rmnet0/statistics/tx_bytes";
    private final String pppRxPath = "/sys/class/net/ppp0/statistics/rx_bytes";
    private final String mobileRxPath = "/sys/class/net/rmnet0/statistics/rx_bytes";
    private ListView historyList;
    private TextView incomingText;
    private TextView outgoingText;
    private TextView totalText;
    private TextView smsText;
    private TextView callText;

    private LinearLayout mainTab;
    private LinearLayout secondaryTab;

    private LinearLayout outgoingLayout;
    private LinearLayout incomingLayout;
    private LinearLayout balanceLayout;
    private LinearLayout smsLayout;
    private LinearLayout callLayout;

    /**
     * Cached totals plus one timestamp per stage, loaded from Preferences; stays null if loading
     * throws, and every reader treats a null model or field as zero or as "no timestamp". Fields
     * used here: floatValue1/longValue2 for calls, intValue1..5/longValue1 for SMS, floatValue2,
     * floatValue3, intValue6/longValue3 for transfers, longValue4 for the loader filter and
     * longValue5 for mobile-data rows.
     */
    private NumericValues costModel;
    private List<SMS> smsList = new ArrayList<SMS>();
    /**
     * Created and shown by startStatsLoading; the worker thread only changes its message and
     * dismisses it through runOnUiThread.
     */
    private ProgressDialog progressDialog;
    private TextView mobileDataText;
    private LinearLayout mobileDataLayout;

    @Override
    public void onLoadFinished(Loader loader, Object o) {
        // The cast is needed because the class implements the raw callback type; the cursor itself
        // comes from the loader built in onCreateLoader.
        updateCursor(loader, (Cursor) o);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Preferences must be initialised before getStyle can supply the theme, and setTheme has
        // to run before super.onCreate and setContentView so the layout inflates with that theme.
        Preferences.Init(this);
        setTheme(Preferences.getStyle());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stats_activity);
        setTitle("Estadísticas");
        showBackButton(true);

        outgoingLayout = (LinearLayout) findViewById(R.id.lyOut);
        incomingLayout = (LinearLayout) findViewById(R.id.lyIn);
        balanceLayout = (LinearLayout) findViewById(R.id.lyResta);
        smsLayout = (LinearLayout) findViewById(R.id.lySMS);
        callLayout = (LinearLayout) findViewById(R.id.lyCall);
        mobileDataLayout = (LinearLayout) findViewById(R.id.lymobileData);
        historyList = (ListView) findViewById(R.id.listView);
        historyList.setDividerHeight(0);
        historyList.setOnItemClickListener(this);
        incomingText = (TextView) findViewById(R.id.txtin);
        outgoingText = (TextView) findViewById(R.id.txtout);
        totalText = (TextView) findViewById(R.id.txttotal);
        smsText = (TextView) findViewById(R.id.txtsms);
        mobileDataText = (TextView) findViewById(R.id.txtmobileData);
        callText = (TextView) findViewById(R.id.txtcall);
        mainTab = (LinearLayout) findViewById(R.id.main_tab);
        secondaryTab = (LinearLayout) findViewById(R.id.main_tab2);
        // These listeners only show a fixed label; the outgoing one is replaced later by the
        // transfer stage with a listener that shows the amount breakdown.
        outgoingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.shownToast(StatsActivity.this,"Transferencias salientes");
            }
        });
        incomingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.shownToast(StatsActivity.this,"Transferencias entrantes");
            }
        });
        balanceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.shownToast(StatsActivity.this,"Balance de Transferencias");
            }
        });

        callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.shownToast(StatsActivity.this,"Gasto en llamadas");
            }
        });

        // Re-applies the darkened theme colour to both tab bars each time the THEME live value is
        // refreshed.
        LiveViewManager.registerView(LiveViewType.THEME, StatsActivity.this, new RefreshListener() {
            @Override
            public void refresh(String value) {
                secondaryTab.setBackgroundColor(ColorUtils.darken(ThemeManager.getColor()));
                mainTab.setBackgroundColor(ColorUtils.darken(ThemeManager.getColor()));
            }
        });
        LiveViewManager.registerView(LiveViewType.BACKGROUND, StatsActivity.this, new RefreshListener() {
            @Override
            public void refresh(String value) {
                ((RelativeLayout) findViewById(R.id.total)).setBackgroundColor(ThemeManager.getBackgroundColor());
            }
        });
        try {
            // If reading the cached model throws, costModel stays null and every stage falls back
            // to a full scan with zero starting totals.
            costModel = Preferences.getCostModel(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Starts with no cursor; the list stays empty until the loader delivers transfer messages
        // to updateCursor.
        cursorAdapter = new StatsCursorAdapter(this, null, 0);
        historyList.setAdapter(cursorAdapter);

        final Activity activity = this;
        // Must run after costModel is read, because each stage takes its timestamp and starting
        // totals from it.
        startStatsLoading(activity);

        setupFloatingButtons();

        // The list loader starts only when both permission checks through ProxyUris pass;
        // otherwise a toast is shown and the list stays empty. The worker stages repeat their own
        // checks and return zero results when a check fails.
        if (ProxyUris.isPluginInstalled(this, "android.permission.READ_SMS")
                && ProxyUris.isPluginInstalled(this, "android.permission.READ_CALL_LOG")) {
            // Loader id 1 is the only loader here; onCreateLoader ignores the id and always builds
            // the transfer-message query.
            getSupportLoaderManager().initLoader(1, null, this);
        } else {
            if ("gplay".equals("gplay"))
                Utils.shownToast(StatsActivity.this, "Debe instalar la aplicacion de soporte de qvacall.");
            else
                Utils.shownToast(StatsActivity.this, "Debe dar permiso de acceso al registro de llamadas y sms a qvacall.");
        }

    }

    /**
     * Shows a blocking spinner and runs the stages on one background thread. Each stage queries
     * away from the UI thread and then posts its display and save step. Each posted step reads its
     * stage's cached fields from costModel and writes the merged values back into that same
     * object. Later stages therefore see the model already updated by earlier ones.
     */
    private void startStatsLoading(final Activity activity) {

        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Procesando ...");
        progressDialog.setCancelable(false);
        progressDialog.setProgress(0);
        // All content-provider and database queries run on this thread. Every view change and
        // Preferences write from it is posted with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.setMessage("Procesando llamadas ...");
                    }
                });
                // Passes the last call-stage timestamp as text, or null so that sumCallCost scans
                // the whole call log.
                final Float callCost = sumCallCost(activity, costModel == null || costModel.longValue2 == null ? null : costModel.longValue2 + "");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Adds the new call cost to the cached one: a cached 3.50 plus 1.25 from
                        // newer calls shows "$4.75". The comma replace keeps a dot as the decimal
                        // separator in locales that format with a comma.
                        float t = (costModel == null || costModel.floatValue1 == null ? 0 : costModel.floatValue1) + callCost;
                        callText.setText(String.format("$%.2f", t).replace(",", "."));
                        // Saves only when there was no cached value or the total changed, so the
                        // timestamp in longValue2 advances only when new cost was found.
                        if (costModel == null || costModel.floatValue1 == null || costModel.floatValue1 != t) {
                            // When costModel exists, val is that same object, so the write updates
                            // costModel in place as well as in Preferences.
                            final NumericValues val = costModel == null ? new NumericValues() : costModel;
                            val.floatValue1 = t;
                            val.longValue2 = new Date().getTime();
                            Preferences.setCostModel(activity, val);
                        }
                        progressDialog.setMessage("Procesando mensajes ...");
                    }
                });

                // countSms gets the SMS-stage timestamp, or null to count every sent message.
                final NumericValues r = countSms(activity, costModel == null || costModel.longValue1 == null ? null : costModel.longValue1 + "");

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Each counter is the cached count plus the new count. smsc is the total
                        // number of messages, snc normal parts, sic international parts, semc
                        // messages to the 8888 address and sfc free messages.
                        int smsc = (costModel == null || costModel.intValue1 == null ? 0 : costModel.intValue1) + r.intValue1;
                        int snc = (costModel == null || costModel.intValue2 == null ? 0 : costModel.intValue2) + r.intValue2;
                        int sic = (costModel == null || costModel.intValue3 == null ? 0 : costModel.intValue3) + r.intValue3;
                        int semc = (costModel == null || costModel.intValue4 == null ? 0 : costModel.intValue4) + r.intValue4;
                        int sfc = (costModel == null || costModel.intValue5 == null ? 0 : costModel.intValue5) + r.intValue5;
                        // Only normal, 8888-address and international counts are priced, at their
                        // own Preferences rates. For example, 10 normal at rate a, 2 at rate e and
                        // 1 international at rate i cost 10a + 2e + i; free and total counts add
                        // nothing.
                        float b = (snc) * Preferences.getCostoSms() + (semc) * Preferences.getCostoSmsEntumovil() + (sic) * Preferences.getCostoSmsInter();
                        smsText.setText(String.format("$%.2f", b).replace(",", "."));
                        // The listener captures the merged counts, so the toast shows these values
                        // even after the model changes again.
                        smsLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Utils.shownToast(StatsActivity.this,
                                        String.format("Mensajes gratis: %d\nMensajes al extranjero: %d($%.2f)\nMensajes a entuMovil: %d($%.2f)\n" +
                                                        "Mensajes normales: %d($%.2f)", sfc, sic, sic * Preferences.getCostoSmsInter(), semc, semc * Preferences.getCostoSmsEntumovil(),
                                                snc, snc * Preferences.getCostoSms()));
                            }
                        });
                        // All five counters and the new timestamp are always saved, even when no
                        // new messages were found.
                        final NumericValues val = costModel == null ? new NumericValues() : costModel;
                        val.intValue1 = smsc;
                        val.intValue2 = snc;
                        val.intValue3 = sic;
                        val.intValue4 = semc;
                        val.intValue5 = sfc;
                        val.longValue1 = new Date().getTime();
                        Preferences.setCostModel(activity, val);
                        progressDialog.setMessage("Procesando transferencias ...");
                    }
                });

                // computeTransfers gets the transfer-stage timestamp, or null to scan every
                // matching message.
                final NumericValues values = computeTransfers(activity, costModel == null || costModel.longValue3 == null ? null : costModel.longValue3 + "");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        float in = (costModel == null || costModel.floatValue2 == null ? 0 : costModel.floatValue2) + values.floatValue2;
                        float out = (costModel == null || costModel.floatValue3 == null ? 0 : costModel.floatValue3) + values.floatValue3;
                        int et = (costModel == null || costModel.intValue6 == null ? 0 : costModel.intValue6) + values.intValue6;
                        // Example: received 20, sent 15 in 3 transfers gives a fee of 0.6, an
                        // outgoing total of 15.6 and a displayed balance of 4.40.
                        float etecsa = et * etecsaFeeRate;
                        float totalOut = out + etecsa;
                        // Math.abs drops the sign, so a balance of -4.40 and one of +4.40 display
                        // the same.
                        float saldo = Math.abs(in - totalOut);

                        incomingText.setText(String.format("$%.2f", in).replace(",", "."));
                        outgoingText.setText(String.format("$%.2f", totalOut).replace(",", "."));
                        totalText.setText(String.format("$%.2f", saldo).replace(",", "."));
                        // Replaces the fixed-label listener set in onCreate with one that splits
                        // the outgoing total into the transferred amount and the fee.
                        outgoingLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Utils.shownToast(StatsActivity.this,
                                        String .format("Transferido: $%.2f\nPago a Etecsa: $%.2f.", out, etecsa).replace(",", "."));
                            }
                        });
                        final NumericValues val = costModel == null ? new NumericValues() : costModel;
                        val.floatValue2 = in;
                        val.floatValue3 = out;
                        val.longValue3 = new Date().getTime();
                        val.intValue6 = et;
                        Preferences.setCostModel(activity, val);
                        progressDialog.setMessage("Procesando datos móviles ...");
                    }
                });

                // Mobile-data cost is read only when the license check passes and the keep_stat
                // preference is on; otherwise the section is hidden.
                if (LicenseManager2.isLicensed(activity) && Preferences.keep_stat(activity)) {
                    // The statistics database is opened from the public Downloads directory path.
                    StatDbHelper helper = new StatDbHelper(activity, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
                    try {
                        QueryBuilder<StatData, Integer> builder = helper.getStatDataDao().queryBuilder();
                        // Newest sessions first; this order is what the detail dialog lists.
                        builder.orderBy("start_date", false);
                        Where<StatData, Integer> where = builder.where();
                        // Only finished sessions with a nonzero value are summed. When longValue5
                        // is cached, only sessions starting at or after it are included.
                        if (costModel != null && costModel.longValue5 != null) {
                            where.ne("end_date", 0).and().ne("value", 0).and().ge("start_date", costModel.longValue5);
                        } else
                            where.ne("end_date", 0).and().ne("value", 0);
                        // Unlike the other stages, this total is not added to a cached value, and
                        // the filter timestamp is not advanced here.
                        final List<StatData> query = helper.getStatDataDao().query(builder.prepare());
                        float value = 0;
                        for (StatData data : query) {
                            value += data.getValue();
                        }

                        final float finalValue = value;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Shows the absolute sum; unlike the other totals, the text is not
                                // passed through the comma replace.
                                mobileDataText.setText(String.format("$%.2f", Math.abs(finalValue)));
                                // With no matching rows the layout gets no listener, so tapping it
                                // does nothing.
                                if (query.size() > 0) {
                                    mobileDataLayout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            List<Map<String, String>> list = new ArrayList<>();


                                            // Builds one map per session, with keys matching the
                                            // adapter's from-array: start date and time in short
                                            // format, duration as minutes from milliseconds, and
                                            // the value.
                                            for (StatData data : query) {
                                                Map<String, String> map = new HashMap<>();
                                                Date date = new Date();
                                                date.setTime(data.getStart_date());
                                                DateFormat mediumDateFormat = SimpleDateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
                                                map.put("Fecha", mediumDateFormat.format(date));
                                                map.put("Long", Utils.GetMinutes((int) (data.getDuration() / 1000L)));
                                                map.put("Value", String.format("$%.2f", data.getValue()));
                                                list.add(map);
                                            }
                                            // Binds "Fecha", "Long" and "Value" to the three text
                                            // views of each row, in that order.
                                            SimpleAdapter adapter = new SimpleAdapter(StatsActivity.this, list, R.layout.test_autocomplete_item_view
                                                    , new String[]{"Fecha", "Long", "Value"},
                                                    new int[]{R.id.ccontName, R.id.ccontNo,
                                                            R.id.ccontType});

                                            // Builds an expandable, cancelable list dialog over
                                            // the session rows; its dismiss listener does nothing.
                                            com.orhanobut.dialogplus.DialogPlus dialogHolder = com.orhanobut.dialogplus.DialogPlus.newDialog(StatsActivity.this)
                                                    .setGravity(80).setExpanded(true).setHeader(R.layout.dialog_header).setAdapter(adapter).setContentHolder(new com.orhanobut.dialogplus.ListHolder()).setCancelable(true).setOnDismissListener(new com.orhanobut.dialogplus.OnDismissListener() {
                                                        @Override
                                                        public void onDismiss(com.orhanobut.dialogplus.DialogPlus dialog) {
                                                        }
                                                    }).create();
                                            View header = dialogHolder.getHeaderView();
                                            // The header takes the current style colour so it
                                            // matches the active theme.
                                            header.setBackgroundColor(getResources().getColor(Preferences.getStyleColor()));
                                            ((TextView) header.findViewById(R.id.dialog_header_title)).setText("Información de conexiones.");

                                            dialogHolder.show();
                                        }
                                    });
                                }
                            }
                        });

                    } catch (Exception ex) {
                        // Any failure while querying hides the mobile-data section instead of
                        // showing a partial or zero value.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((LinearLayout) findViewById(R.id.lymobileData)).setVisibility(View.GONE);
                            }
                        });
                    }
                    // Reached on both the success path and the caught-exception path, so the
                    // helper is closed either way.
                    helper.close();
                } else
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((LinearLayout) findViewById(R.id.lymobileData)).setVisibility(View.GONE);
                        }
                    });
                // Posted last, after every earlier posted update, so the dialog closes only once
                // all stages have shown their results.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                    }
                });
            }
        }).start();
        // show runs on the UI thread before onCreate returns. The worker's runOnUiThread posts
        // therefore cannot run until afterwards, and the dismiss can never come before the show.
        progressDialog.show();
    }

    /**
     * Sums received amounts into floatValue2, sent amounts into floatValue3 and the number of
     * sends into intValue6. It uses the bodies of incoming messages that start with the two fixed
     * phrases. All three start at zero, so a failed check or query returns zeros rather than null.
     */
    private NumericValues computeTransfers(Context context, String longdate) {
        NumericValues valueSaldo = new NumericValues();
        valueSaldo.floatValue2 = 0.0f;
        valueSaldo.floatValue3 = 0.0f;
        valueSaldo.intValue6 = 0;
        if (!ProxyUris.isPluginInstalled(StatsActivity.this, "android.permission.READ_SMS"))
            return valueSaldo;
        Cursor cursor = null;
        final String[] projection = new String[]{"address", "date", "body", "type"};
        // With a timestamp, only incoming (type 1) messages strictly newer than it are matched.
        // Without one, the clause has no date limit.
        String where = longdate != null
                ? "(body LIKE \"Usted ha recibido %\" OR body LIKE \"Usted ha transferido %\") AND type == 1 AND date > " + longdate
                : "body LIKE \"Usted ha recibido %\" OR body LIKE \"Usted ha transferido %\" AND type == 1";
        try {
            cursor = context.getContentResolver().query(ProxyUris.smsProxyUri, projection, where, null, null);
            // Rows are read only when the cursor passed the error check, is not null and has at
            // least one row.
            if (!Utils.parseCursorforErrors(StatsActivity.this, cursor) && cursor != null && cursor.moveToFirst()) {
                do {
                    String number = cursor.getString(cursor.getColumnIndex("address"));
                    String sms_body = cursor.getString(cursor.getColumnIndex("body"));

                    // Only messages from this exact sender address count; other senders with
                    // matching text are skipped.
                    if (number.equals("Cubacel")) {

                        if (sms_body.startsWith("Usted ha recibido")) {
                            String[] feature_data = SmsCubacelParsel.parseRecive(sms_body);

                            // A parse result counts only when it has exactly two parts; element 0
                            // is the amount. A body that does not parse leaves the totals
                            // unchanged.
                            if (feature_data != null && feature_data.length == 2) {
                                valueSaldo.floatValue2 += Float.parseFloat(feature_data[0]);
                            }
                        } else if (sms_body.startsWith("Usted ha transferido")) {
                            String[] feature_data = SmsCubacelParsel.parseSend(sms_body);

                            if (feature_data != null && feature_data.length == 2) {
                                valueSaldo.floatValue3 += Float.parseFloat(feature_data[0]);
                                // Counts each parsed send so the caller can apply etecsaFeeRate
                                // once per transfer.
                                valueSaldo.intValue6++;
                            }
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            // Any exception, such as an unparsable amount, ends the loop early. The totals
            // gathered so far are still returned.
            ex.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return valueSaldo;
    }

    /**
     * Counts sent messages into five buckets: intValue4 for 8888, intValue5 for the 2266, 4222 and
     * 8000 addresses, intValue3 for international parts, intValue2 for normal parts and intValue1
     * for messages. Every bucket starts at zero, so a failed permission check returns an all-zero
     * model.
     */
    private NumericValues countSms(Context context, String longdate) {
        NumericValues valueSaldo = new NumericValues();
        valueSaldo.intValue1 = 0;
        valueSaldo.intValue2 = 0;
        valueSaldo.intValue3 = 0;
        valueSaldo.intValue4 = 0;
        valueSaldo.intValue5 = 0;

        if (!ProxyUris.isPluginInstalled(StatsActivity.this, "android.permission.READ_SMS"))
            return valueSaldo;

        Cursor cursor = null;
        String where = null;
        int sms_len = 1;
        final String[] projection = new String[]{"address", "date", "body", "type"};
        // Only sent messages (type 2) qualify. With a stored timestamp, only those at or after
        // it are counted.
        where = longdate != null ? "date >= " + longdate + " AND type == 2" : "type == 2";


        // One shared libphonenumber instance is reused for every row.
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            cursor = context.getContentResolver().query(ProxyUris.smsProxyUri, projection, where, null, null);
            if (!Utils.parseCursorforErrors(StatsActivity.this, cursor) && cursor != null && cursor.moveToFirst()) {
                do {
                    String number = cursor.getString(cursor.getColumnIndex("address"));
                    String sms_body = cursor.getString(cursor.getColumnIndex("body"));
                    // In a do-while, continue jumps to the moveToNext test, so a row with no
                    // address is counted in no bucket.
                    if (number == null)
                        continue;
                    // Part count, used only for the international and normal buckets. For example,
                    // 161 characters gives 1 + 161/160 = 2 parts; a null or short body gives 1.
                    sms_len = sms_body == null || sms_body.length() <= smsPartLength ? 1 : 1 + sms_body.length() / smsPartLength;
                    // The fixed-address buckets add 1 per message whatever its length.
                    if (number.equalsIgnoreCase("8888")) {
                        valueSaldo.intValue4 += 1;
                    } else if (number.equalsIgnoreCase("2266") || number.equalsIgnoreCase("4222") || number.equalsIgnoreCase("8000")) {
                        valueSaldo.intValue5 += 1;
                    } else {
                        if (number.startsWith("+")) {
                            try {
                                // A number starting with "+" carries its own country code. Parsing
                                // with region "CU" only matters for numbers without one.
                                Phonenumber.PhoneNumber numberProto = phoneUtil.parse(number, "CU");
                                if (numberProto.hasCountryCode() && numberProto.getCountryCode() != 53) {
                                    // International parts are added here, and continue skips the
                                    // intValue1 increment at the end of the loop, so these
                                    // messages are not included in the message total.
                                    valueSaldo.intValue3 += sms_len;
                                    continue;
                                }
                            } catch (NumberParseException e) {
                                e.printStackTrace();
                            }
                        }
                        // Numbers without a "+" prefix, those with country code 53, and those that
                        // failed to parse fall through to this check. It decides between the
                        // international and normal buckets.
                        if (PhoneNumbers.isInvalidNumber(number))
                            valueSaldo.intValue3 += sms_len;
                        else
                            valueSaldo.intValue2 += sms_len;
                    }

                    // Counts messages, not parts, for every row that reached this point.
                    valueSaldo.intValue1 += 1;
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            // An exception ends counting early and the partial counts are returned.
            ex.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return valueSaldo;
    }


    /**
     * Sums the price of every charged call in the call log, or only of calls at or after the given
     * timestamp. It returns 0 when the permission check fails.
     */
    private Float sumCallCost(Context context,String longdate) {

        final String[] projection = new String[]{"number", "duration", "type","date"};

        Float t = 0f;
        Cursor cursor = null;
        String where = null;

        // With a null timestamp the query has no selection, so every call-log row is priced.
        if (longdate != null)
            where = "date >= " + longdate;
        try {
            // This return is inside the try, but the cursor is still null at this point, so the
            // finally block has nothing to close.
            if (!ProxyUris.isPluginInstalled(StatsActivity.this, "android.permission.READ_CALL_LOG")) {
                return 0f;
            }

            // The descending date order does not affect the sum.
            cursor = context.getContentResolver().query(ProxyUris.callLogsProxyUri, projection, where, null, "date DESC");
            if (!Utils.parseCursorforErrors(StatsActivity.this, cursor) && cursor != null && cursor.moveToFirst()) {

                do {
                    String dateString = cursor.getString(cursor.getColumnIndex("date"));
                    String number = cursor.getString(cursor.getColumnIndex("number"));
                    String duration = cursor.getString(cursor.getColumnIndex("duration"));
                    String type = cursor.getString(cursor.getColumnIndex("type"));
                    // Calls with a duration of "0" are skipped before any price lookup.
                    if(!duration.contentEquals("0"))
                    {
                        // Prices each call from its number, duration and date; the date column
                        // holds milliseconds, parsed with Long.valueOf.
                        String price = Utils.callgetprice(StatsActivity.this, number, duration, new java.sql.Date(Long.valueOf(dateString)));
                        // isFreeCall treats a null price as free in every branch, so the substring
                        // below only ever runs on a non-null price.
                        boolean isFree = isFreeCall(type, number, price);
                        if (!isFree) {
                                // Drops the first character of the price text and turns a decimal
                                // comma into a dot before parsing.
                                t += Float.parseFloat(price.substring(1).replace(",", "."));

                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();

        }
        return t;
    }

    /**
     * Decides whether a call is left out of the cost total. "*2266" and "*666" are always free.
     * For incoming calls, a particular SIM value of 2 with a non-mobile number is free; otherwise
     * the call is charged only when PhoneNumbers.isNotMobile is true and there is a price.
     * Outgoing calls are charged unless the number is a star code or the price is null. Missed
     * calls and any other type are free.
     */
    private boolean isFreeCall(String callType, String number, String price) {
        boolean isFree = false;

        //skip free numbers
        if (number.equals("*2266") | number.equals("*666")) {
            isFree = true;
            return isFree;
        }
        if (callType.contentEquals("1"))            //Incoming
        {
            if (Preferences.isParticularSim(StatsActivity.this) == 2 && !PhoneNumbers.isMobile(number))
                isFree = true;
            else if (PhoneNumbers.isNotMobile(number) && price != null)
                isFree = false;
            else
                isFree = true;
        } else if (callType.contentEquals("2"))            //Outgoing
        {
            if (!PhoneNumbers.isStarCode(number) && price != null)
                isFree = false;
            else
                isFree = true;
        } else if (callType.contentEquals("3"))           //Missed
        {
            isFree = true;
        } else
            isFree = true;
        return isFree;
    }

    /**
     * Called from onLoadFinished. If the cursor fails the error check, the adapter keeps its
     * previous cursor.
     */
    public void updateCursor(Loader<Cursor> loader, Cursor data) {

        if (Utils.parseCursorforErrors(StatsActivity.this, data)) return;
        // swapCursor hands over the new cursor without closing the old one; the loader owns both.
        cursorAdapter.swapCursor(data);

        // Scrolls the list back to the top after each new result.
        historyList.setSelectionAfterHeaderView();

    }

    /**
     * Builds the query for incoming messages from the fixed sender whose body starts with either
     * transfer phrase. When longValue4 is cached, only messages strictly newer than it are loaded.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {

        String where = "address = \"Cubacel\" AND (body LIKE \"Usted ha recibido %\" OR body LIKE \"Usted ha transferido %\") AND type == 1";

        if (costModel != null && costModel.longValue4 != null)
            where += " AND date > " + costModel.longValue4;

        // A null projection returns every column for the adapter; rows come newest first.
        return new CursorLoader(this, ProxyUris.smsProxyUri, null, where, null, "date DESC ");
    }

    @Override
    public void onLoaderReset(Loader arg0) {
        // Detaches the cursor before the loader releases it, so the list stops reading from it.
        cursorAdapter.swapCursor(null);
    }

    /**
     * Tints both floating buttons whenever the THEME value refreshes. It wires them only when the
     * license check passes and hides them otherwise.
     */
    private void setupFloatingButtons() {

        final FloatingActionButton moreButton = (FloatingActionButton) findViewById(R.id.fab_more);
        final FloatingActionButton micubacelButton = (FloatingActionButton) findViewById(R.id.fab_micubacel);
        LiveViewManager.registerView(LiveViewType.THEME, this, new RefreshListener() {
            @Override
            public void refresh(String value) {

                // Lollipop and later tint through the background tint list; older versions filter
                // the background drawable instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    moreButton.setBackgroundTintList(ColorStateList.valueOf(ThemeManager.getColor()));
                    micubacelButton.setBackgroundTintList(ColorStateList.valueOf(ThemeManager.getColor()));
                } else {
                    Drawable background = moreButton.getBackground();
                    if (background != null) {
                        // mutate gives this button its own drawable state, so the colour filter
                        // does not change other views that share the drawable.
                        background.mutate().setColorFilter(ThemeManager.getColor(), PorterDuff.Mode.SRC_ATOP);
                    }
                    background = micubacelButton.getBackground();
                    if (background != null) {
                        background.mutate().setColorFilter(ThemeManager.getColor(), PorterDuff.Mode.SRC_ATOP);
                    }
                }

                // The icons get the text-on-primary colour so they stay readable on the tinted
                // background.
                Drawable pin = moreButton.getDrawable();
                if (pin != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        pin.setTintList(ColorStateList.valueOf(ThemeManager.getTextOnColorPrimary()));
                    else
                        pin.mutate().setColorFilter(ThemeManager.getTextOnColorPrimary(), PorterDuff.Mode.SRC_ATOP);
                }
                pin = micubacelButton.getDrawable();
                if (pin != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        pin.setTintList(ColorStateList.valueOf(ThemeManager.getTextOnColorPrimary()));
                    else
                        pin.mutate().setColorFilter(ThemeManager.getTextOnColorPrimary(), PorterDuff.Mode.SRC_ATOP);
                }
            }
        });
        if (LicenseManager2.isLicensed(this)) {
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Item clicks in the filter dialog do nothing; dismissing it hides the soft
                    // keyboard using the button's window token.
                    DialogManager.getInstance().showFilterStatDialog(StatsActivity.this, new ClickDismissListener() {
                        @Override
                        public void onClick(int position) {

                        }

                        @Override
                        public void onDissmis() {

                            Utils.hideKeyboard(StatsActivity.this, moreButton.getWindowToken());
                        }
                    });
                }
            });
            micubacelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the second statistics screen.
                    startActivity(new Intent(StatsActivity.this, MiCubacelStatsActivity.class));
                }
            });
        } else {
            // Unlicensed users see neither button, so neither listener is ever set.
            moreButton.setVisibility(View.GONE);
            micubacelButton.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_stats, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // The home (back arrow) item, enabled by showBackButton in onCreate, closes this
                // screen.
                finish();
                return true;
            case R.id.action_help:
                // Shows the help dialog with the stats help text resource.
                DialogManager.getInstance().showHelp(this, "Estadísticas", getResources().getString(R.string.help_quick_stats));
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        // The row tag holds the view holder whose sms field is the message for that row. selected
        // is that same object, so the changes below are also seen through holder.sms.
        final StatsCursorAdapter.StatsViewHolder holder = (StatsCursorAdapter.StatsViewHolder) view.getTag();
        final SMS selected = holder.sms;
        holder.nameText.getText().toString();
        final ContactPhoneRegistry contact;
        // For a received or sent transfer, the number is replaced with element 1 of the parsed
        // body, so the actions target the other party rather than the sender address.
        if (selected.getEnums().equals(PhoneFeature.ETECSARECIBESALDO)) {
            String[] feature_data = SmsCubacelParsel.parseRecive(selected.getSmsbody());
            if (feature_data != null) {
                selected.setNumber(feature_data[1]);
            }
        } else if (selected.getEnums().equals(PhoneFeature.ETECSADONASTESALDO)) {
            String[] feature_data = SmsCubacelParsel.parseSend(selected.getSmsbody());
            if (feature_data != null) {
                selected.setNumber(feature_data[1]);
            }
        }

        // The name falls back to the number when no contact matches; the photo is copied only when
        // the contact has one.
        contact = ContactLookup.findContactByNumber(this, selected.getNumber());
        if (contact != null) {
            selected.setName(contact.getName());
            if (contact.getPhotouri() != null)
                selected.setPhoto_uri(contact.getPhotouri());
        } else
            selected.setName(selected.getNumber());
        // The boolean flag tells the action adapter whether the row is a sent transfer. The switch
        // below also uses that case to block the SMS action.
        DialogManager.getInstance().showSmsDialog(this, new CallActionAdapter(this, true, selected.getEnums() == PhoneFeature.ETECSADONASTESALDO), selected, new DialogInputListener() {
            @Override
            public void onItemSelect(int id, com.orhanobut.dialogplus.DialogPlus dialog) {
                switch (id) {
                    case 0:
                        // Action 0 places a normal call to the parsed number.
                        DialManager.doCall(StatsActivity.this, selected.getNumber(), CallMode.NORMAL);
                        break;
                    case 1:
                        // Action 1 does nothing for sent transfers except show a toast.
                        if (selected.getEnums() == PhoneFeature.ETECSADONASTESALDO) {
                            Utils.shownToast(StatsActivity.this, "No disponible");
                            break;
                        }
                        // Fills the {contacto} placeholder of the stored message template with the
                        // name, or the number when there is no name, then sends it.
                        String body = Preferences.SMSAgrad(StatsActivity.this).replace("{contacto}", selected.getName() != null ? selected.getName() : selected.getNumber());
                        DialManager.senSMS(StatsActivity.this, selected.getNumber(), body);
                        break;
                    case 2:
                        DialogManager.getInstance();
                        ContactPhoneRegistry contact2 = null;

                        // When no contact matched, a temporary registry is built from the
                        // message's number, name and photo so the edit dialog always gets a
                        // non-null entry.
                        if (contact == null) {
                            contact2 = new ContactPhoneRegistry();
                            contact2.setNumber(selected.getNumber());
                            contact2.setName(selected.getName());
                            contact2.setPhotouri(selected.getPhoto_uri());
                        }

                        DialogManager.instance.showContactEditDialog(StatsActivity.this, contact != null ? contact : contact2, false, new ContactEditListener() {
                            @Override
                            public void onTransfer(String number) {
                                // Only a non-empty number from the dialog triggers a call.
                                if (!number.contentEquals("")) {
                                    DialManager.doCall(StatsActivity.this, number, CallMode.NORMAL);
                                }
                            }

                            @Override
                            public void onClickPhoto(CircleImageView photo, EditText name, TextView number) {

                            }

                            @Override
                            public void onDissmis() {

                            }
                        });

                        break;


                    case 3: {
                        // Action 3 looks the number up in the phone registry and shows a toast
                        // when it is not found.
                        final PhoneRegistry registry = PhoneRegistry.searchNumber(StatsActivity.this, selected.getNumber(), false);

                        if (registry != null) {
                            DialogManager.getInstance();
                            // The number is reformatted with a country code based on the
                            // registry's province before it is shown.
                            registry.setNumber(PhoneNumbers.formatWithCountryCode(registry.getNumber(), registry.getProvince()));

                            DialogManager.instance.showContactDetailDialog(StatsActivity.this, registry, new SmsClickListener() {
                                @Override
                                public void onClick(int id, SMS sms) {
                                    switch (id) {
                                        case R.integer.btn_call:
                                            DialManager.dial(StatsActivity.this, sms.getNumber());
                                            break;
                                        case R.integer.btn_sms:
                                            DialManager.senSMS(StatsActivity.this, sms.getNumber(), "");
                                            break;
                                        case R.integer.btn_share:
                                            Utils.shareContact(StatsActivity.this, registry);
                                            break;
                                        case R.integer.btn_copy:
                                            Utils.addClipBoard(StatsActivity.this, registry);
                                            break;
                                        case R.integer.btn_addcontact:
                                            Utils.addContact(StatsActivity.this, registry);
                                            break;
                                    }
                                }

                                @Override
                                public void onDissmis() {

                                }
                            });
                        } else {
                            Utils.shownToast(StatsActivity.this, "No encontrado");
                        }

                        break;
                    }
                    case 4: {
                        // Action 4 builds a registry from the number and name only.
                        CallLogPhoneRegistry registry = new CallLogPhoneRegistry();
                        registry.setNumber(selected.getNumber());
                        registry.setName(selected.getName());
                        Intent intent1 = new Intent(StatsActivity.this, ResumeActivity.class);
                        // The registry is passed through a static field, which must be set before
                        // startActivity so the new screen can read it.
                        ResumeActivity.currentCallLog = registry;
                        StatsActivity.this.startActivity(intent1);
                        break;
                    }
                    case 5: {
                        // Action 5 deletes the row through CallLogFragment. The id goes into both
                        // id and address, with type 0, and the values are taken from holder.sms.
                        CallLogPhoneRegistry registry = new CallLogPhoneRegistry();
                        registry.setNumber(holder.sms.getNumber());
                        registry.setName(holder.sms.getName());
                        registry.setId(holder.sms.getId());
                        registry.setAddress("" + holder.sms.getId());
                        registry.setType(0);
                        CallLogFragment.deleteEntry((Context) StatsActivity.this, (PhoneRegistry) registry);
                        break;
                    }
                }
            }

            @Override
            public void onConfirm() {
            }

            @Override
            public void onEditTextReady(EditText editText) {

            }
        });

    }

}
