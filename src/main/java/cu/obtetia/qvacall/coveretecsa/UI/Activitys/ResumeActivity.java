/*
 * Shows a summary screen for one phone number, taken from a call-log entry that is placed in the
 * static currentCallLog before launch. The screen shows the contact name, number and avatar, a
 * tabbed pager, and running totals for call cost, SMS cost and balance transfers. onCreate checks
 * the entry and the plugin permissions, binds the views and theme refresh listeners, and then
 * starts runCostCalculation. That method runs sumCallCosts, sumSmsCosts and sumTransfers in turn
 * on a worker thread. After each one it posts a UI-thread step that adds the new amounts to the
 * totals stored for the number in Preferences, displays them and saves them with a fresh
 * timestamp. Those timestamps limit later queries to newer records.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.orhanobut.dialogplus.DialogPlus;
import com.obtetia.qvacall.qvacall_core.util.PhoneNumbers;

import cu.obtetia.ProxyUris;
import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.DialManager;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.SmsCubacelParsel;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.CallLogPhoneRegistry;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.SMS;
import cu.obtetia.qvacall.coveretecsa.Phone.sms.CallMode;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.CallLogFragment;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.adapters.TabsPagerAdapter2;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.ColorUtils;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.LiveViewType;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.LiveViewManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.ThemeManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.NumericValues;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.RefreshListener;
import cu.obtetia.qvacall.coveretecsa.UI.adapters2.CallLogMenuAdapter2;
import cu.obtetia.qvacall.coveretecsa.UI.adapters.dialogs.DialogManager;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.DialogInputListener;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.IndexListener;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.SmsClickListener;
import cu.obtetia.qvacall.coveretecsa.etecsa.commands.ContactLookup;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.PhoneRegistry;
import cu.obtetia.qvacall.coveretecsa.etecsa.helpers.registry.ContactRegistryCache;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Date;

/**
 * Also acts as the pager's page-change listener; the view-click and item-click callbacks it
 * implements have empty bodies.
 */
public class ResumeActivity extends BaseActivity2 implements ViewPager.OnPageChangeListener, View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Device contact matched to the call-log number. It is null when nothing matched, which leaves
     * the more button's visibility untouched and makes the name fall back to the call-log data.
     */
    PhoneRegistry contact;
    private TabLayout tabLayout;
    private TabsPagerAdapter2 pagerAdapter;
    private LinearLayout transferLayout;
    private LinearLayout smsLayout;
    private TextView callCostText;
    private TextView smsCostText;
    private TextView totalText;
    private static ViewPager viewPager;
    private FloatingActionButton moreFab;
    private ProgressDialog progressDialog;
    /**
     * Totals stored for this number by earlier runs, or null when none are stored or loading
     * failed. floatValue1 is the call cost and longValue2 its scan time. intValue1 to intValue5
     * are total, normal, abroad, 8888 and free SMS counts, with longValue1 as their scan time.
     * floatValue2 and floatValue3 are the amounts received and sent, intValue6 is the transfer
     * count and longValue3 is the transfer scan time.
     */
    private NumericValues costModel;
    /**
     * Number the calculation runs for, copied from currentCallLog when it starts. It is both the
     * filter for the three queries and the key for every save to Preferences.
     */
    private String costNumber;
    private LinearLayout menuLayout;
    /**
     * Must be set by the launching code before this activity starts. onCreate closes at once when
     * it is null, and onDestroy clears it along with currentNumber.
     */
    public static CallLogPhoneRegistry currentCallLog = null;
    /**
     * Set by the caller: when true the SMS cost row is hidden, and the value is also passed to the
     * pager adapter that builds the tabs.
     */
    public static boolean hideSms;
    public static String currentNumber;
    private LinearLayout contentLayout;
    int unusedCountA = 0;
    int unusedCountB = 0;
    int unusedCountC = 0;
    int unusedCountD = 0;
    /**
     * Default listener that ignores page changes, so onPageSelected has a receiver even when
     * nothing else was assigned.
     */
    private static IndexListener noOpPageListener = new IndexListener() {
        @Override
        public void onIndexSelected(int index) {
        }
    };
    private IndexListener pageListener = noOpPageListener;
    private int pendingCount = 0;
    /**
     * Index of the page last selected in the pager, updated in onPageSelected.
     */
    int selectedPage = 0;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        currentCallLog = null;
        currentNumber = null;
    }

    @Override
    protected void onPause() {
        // Leaving the foreground closes the screen. Since onDestroy then clears currentCallLog,
        // seeing the summary again needs a new launch with currentCallLog set again.
        super.onPause();
        finish();
    }


    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Preferences must be initialised before getStyle is read, and the theme must be set
        // before super.onCreate so the inflated layout uses it.
        Preferences.Init(this);
        setTheme(Preferences.getStyle());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume);
        setTitle("Resumen");
        showBackButton(true);
        // Without a call-log entry there is nothing to summarise, so the screen shows a toast and
        // closes.
        if (currentCallLog == null) {
            Utils.shownToast(this, "Datos no encontrados");
            finish();
            return;
        }
        // Both SMS and call-log reading go through ProxyUris. When either is missing, the layout
        // is already set but onCreate returns before binding data or starting the calculation, so
        // the screen stays empty.
        if (!(ProxyUris.isPluginInstalled(this, "android.permission.READ_SMS") && ProxyUris.isPluginInstalled(this, "android.permission.READ_CALL_LOG"))) {
            if ("gplay".equals("gplay"))
                Utils.shownToast(this, "Debe instalar la aplicacion de soporte de qvacall.");
            else
                Utils.shownToast(this, "Debe dar permiso de acceso al registro de llamadas y sms a qvacall.");
            return;
        }
        contact = PhoneRegistry.searchNumber(this, currentCallLog.getNumber(), false);
        // A failure while reading the stored totals is treated as having none, so every query
        // below then scans the full history.
        try {
            costModel = Preferences.getCostModel(this, currentCallLog.getNumber());
        } catch (Exception e) {
            e.printStackTrace();
            costModel = null;
        }
        final TextView nameText = (TextView) findViewById(R.id.txtName);
        final TextView numberText = (TextView) findViewById(R.id.txtNumber);
        final CircleImageView avatarImg = (CircleImageView) findViewById(R.id.img_avatar);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        tabLayout = (TabLayout) findViewById(R.id.appbartabs);
        contentLayout = (LinearLayout) findViewById(R.id.content_resume);
        transferLayout = (LinearLayout) findViewById(R.id.lyOut);
        smsLayout = (LinearLayout) findViewById(R.id.lySMS);
        menuLayout = (LinearLayout) findViewById(R.id.lyMenu);

        // Tapping the menu row opens the same action list that showContactDialog builds for any
        // call-log entry.
        menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContactDialog(ResumeActivity.this, currentCallLog);
            }
        });

        totalText = (TextView) findViewById(R.id.txttotal);
        smsCostText = (TextView) findViewById(R.id.txtsms);
        callCostText = (TextView) findViewById(R.id.txtcall);
        moreFab = (FloatingActionButton) findViewById(R.id.fab_more);
        if (contact != null)
            moreFab.setVisibility(View.VISIBLE);
        moreFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rewrites the contact's number to its country-code form, based on its province,
                // before the detail dialog shows it. The shared contact object is changed, so
                // later uses of it see the new form too.
                contact.setNumber(PhoneNumbers.formatWithCountryCode(contact.getNumber(), contact.getProvince()));
                DialogManager.getInstance().showContactDetailDialog(ResumeActivity.this, contact, new SmsClickListener() {
                    @Override
                    public void onClick(int action, SMS sms) {
                        // Actions arrive as integer resource ids. Call and SMS use the number
                        // carried by the sms argument, while add, share and copy use the contact
                        // itself.
                        switch (action) {
                            case R.integer.btn_addcontact: {
                                Utils.addContact(ResumeActivity.this, contact);
                                break;
                            }
                            case R.integer.btn_share: {
                                Utils.shareContact(ResumeActivity.this, contact);
                                break;
                            }
                            case R.integer.btn_call: {
                                DialManager.dial(ResumeActivity.this, sms.getNumber());
                                break;
                            }
                            case R.integer.btn_sms: {
                                DialManager.senSMS(ResumeActivity.this, sms.getNumber(), "");
                                break;
                            }
                            case R.integer.btn_copy: {
                                Utils.addClipBoard(ResumeActivity.this, contact);
                                break;
                            }
                        }
                    }

                    @Override
                    public void onDissmis() {

                    }
                });
            }
        });
        final LinearLayout mainTabLayout = (LinearLayout) findViewById(R.id.main_tab2);
        final LinearLayout middleLayout = (LinearLayout) findViewById(R.id.middleLay);
        // Both branches make the tabs scrollable; only the hidden-SMS case also centres them.
        if (hideSms) {
            smsLayout.setVisibility(View.GONE);
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        } else {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }

        // Recolours the tab bar and its icons whenever the theme changes. Before Lollipop each
        // icon is mutated before its colour filter is set, so the change does not spread to other
        // users of the same drawable.
        LiveViewManager.registerView(LiveViewType.THEME, this, new RefreshListener() {
            @Override
            public void refresh(String oldTheme) {
                tabLayout.setBackgroundColor(ColorUtils.boost(ThemeManager.getColor()));
                tabLayout.setTabTextColors(ColorStateList.valueOf(ThemeManager.getTextOnColorPrimary()));
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        tabLayout.getTabAt(i).getIcon().setTintList(ColorStateList.valueOf(ThemeManager.getTextOnColorPrimary()));
                    } else {
                        Drawable d = tabLayout.getTabAt(i).getIcon();
                        d.mutate().setColorFilter(ThemeManager.getTextOnColorPrimary(), PorterDuff.Mode.SRC_ATOP);
                        tabLayout.getTabAt(i).setIcon(d);
                    }
                }
            }
        });

        // The adapter decides the tab count from hideSms. Icons can only be set after
        // setupWithViewPager has created the tabs, and TabsPagerAdapter2.tabIcons needs at least
        // getCount entries.
        pagerAdapter = new TabsPagerAdapter2(this, getSupportFragmentManager(), hideSms);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        setTabIcons(pagerAdapter.getCount());
        // Sets the first icon tint to match the theme listener above; before Lollipop a colour
        // filter on a mutated copy stands in for tint lists.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                tabLayout.getTabAt(i).getIcon().setTintList(ColorStateList.valueOf(ThemeManager.getTextOnColorPrimary()));
            } else {
                Drawable d = tabLayout.getTabAt(i).getIcon();
                d.mutate().setColorFilter(ThemeManager.getTextOnColorPrimary(), PorterDuff.Mode.MULTIPLY);
                tabLayout.getTabAt(i).setIcon(d);
            }
        }

        // This activity receives page changes and forwards the selected index to pageListener.
        viewPager.setOnPageChangeListener(this);

        // Converts 4 dp to pixels for the current screen; at a density of 2.0 this is 8 px between
        // pages.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        viewPager.setPageMargin(padding);
        // Name order: the contact name first, then the call-log name. When the call-log name only
        // repeats the number, 'Desconocido' is shown instead. With no name at all, the raw number
        // is shown.
        if (contact != null && contact.getName() != null) {
            nameText.setText(contact.getName());
        } else if (currentCallLog.getName() != null) {
            if (currentCallLog.getName().equals(currentCallLog.getNumber()))
                nameText.setText("Desconocido");
            else
                nameText.setText(currentCallLog.getName());
        } else
            nameText.setText(currentCallLog.getNumber());
        numberText.setText(currentCallLog.getNumber());
        // From Android M on, a missing call-log plugin means the default colour image is used and
        // no contact search is made; older versions always search.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!ProxyUris.isPluginInstalled(this, "android.permission.READ_CALL_LOG")) {
                avatarImg.setImageBitmap(BitmapFactory.decodeResource(getResources(), Preferences.getContactColor()));
            } else
                loadAvatar(avatarImg);
        } else
            loadAvatar(avatarImg);
        // Exposed statically while this screen is alive; onDestroy clears it.
        currentNumber = currentCallLog.getNumber();
        // A second theme listener colours the tab container and the more button's background.
        LiveViewManager.registerView(LiveViewType.THEME, this, new RefreshListener() {
            @Override
            public void refresh(String oldTheme) {
                mainTabLayout.setBackgroundColor(ThemeManager.getColor());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    moreFab.setBackgroundTintList(ColorStateList.valueOf(ThemeManager.getColor()));
                } else {
                    Drawable d = moreFab.getBackground();
                    if (d != null)
                        d.mutate().setColorFilter(ThemeManager.getColor(), PorterDuff.Mode.SRC_ATOP);
                }
            }
        });
        // The background listener recolours only the middle section.
        LiveViewManager.registerView(LiveViewType.BACKGROUND, this, new RefreshListener() {
            @Override
            public void refresh(String oldTheme) {
                middleLayout.setBackgroundColor(ThemeManager.getBackgroundColor());
            }
        });
        // Started last, after every view the calculation writes to has been bound.
        runCostCalculation(this);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Handles only request code 90. A denial recreates the activity, so onCreate repeats its
        // permission checks. A grant on Honeycomb or later first resets the pager to its first
        // page and then recreates.
        if (requestCode == 90) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            // The requested permission is granted.
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    viewPager.setCurrentItem(0);
                    recreate();
                }
            } else
            // The user disallowed the requested permission.
            {
                recreate();
            }
        }
    }

    /**
     * Fills the avatar with the matched contact's photo when the contact has a photo uri, and
     * otherwise with the default contact-colour resource.
     */
    private void loadAvatar(CircleImageView imageView) {
        ContactLookup.getPhotoUri(this, currentCallLog.getNumber());
        // Search order: cache first, then the device contacts in any number format,
        // then the device contacts by the number itself.
        PhoneRegistry contact = ContactRegistryCache.lookup(currentCallLog.getNumber());
        if (contact == null) {
            contact = ContactLookup.findContactByAnyFormat(this, currentCallLog.getNumber());
        }
        if (contact == null)
            contact = ContactLookup.findContactByNumber(this, currentCallLog.getNumber());

        if (contact != null && contact.getPhotouri() != null)
            imageView.setImageBitmap(Utils.GetBitmapfromUri(this, contact.getPhotouri()));
        else {
            int id = Preferences.getContactColor();
            imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), id));
        }
    }

    /**
     * Static so any activity can open the action list for a call-log entry. Mobile numbers get
     * four items and other numbers two. The adapter's last flag is the inverse of isMobile, so it
     * is true for non-mobile numbers.
     */
    public static void showContactDialog(final Activity context, final CallLogPhoneRegistry CallLogPhoneRegistry) {
        DialogManager.getInstance();
        CallLogMenuAdapter2 adapter = new CallLogMenuAdapter2(context, CallLogPhoneRegistry, true, !PhoneNumbers.isMobile(CallLogPhoneRegistry.getNumber()));
        DialogManager.instance.showItemsDialog(context, adapter, PhoneNumbers.isMobile(CallLogPhoneRegistry.getNumber()) ? 4 : 2
                , CallLogPhoneRegistry,
                new DialogInputListener() {
                    @Override
                    public void onEditTextReady(EditText editText) {

                    }

                    @Override
                    public void onItemSelect(int i, DialogPlus dialog) {

                        // Index 0 calls the local form of the number in normal mode, and 2 opens
                        // the transfer dialog. Index 1 sends an SMS to mobile numbers and
                        // otherwise offers a contact shortcut; index 3 always offers the shortcut.
                        // With only two items, index 1 is how a non-mobile number reaches the
                        // shortcut.
                        switch (i) {
                            case 0: {
                                final String number = PhoneNumbers.toLocalNumber(CallLogPhoneRegistry.getNumber());
                                DialManager.doCall(context, number, CallMode.NORMAL);
                                break;
                            }
                            case 2: {
                                CallLogFragment.showTransferDialog(context, CallLogPhoneRegistry);
                                break;
                            }
                            case 1: {

                                if (PhoneNumbers.isMobile(CallLogPhoneRegistry.getNumber())) {
                                    String number = PhoneNumbers.normalizeNumber(CallLogPhoneRegistry.getNumber());
                                    DialManager.senSMS(context, number, "");

                                }
                                else
                                    Utils.showDialogCreateContactShortcut(context, CallLogPhoneRegistry.getNumber(), CallLogPhoneRegistry.getName(), CallLogPhoneRegistry.getPhotouri(), null);

                                break;
                            }
                            case 3: {

                                Utils.showDialogCreateContactShortcut(context, CallLogPhoneRegistry.getNumber(), CallLogPhoneRegistry.getName(), CallLogPhoneRegistry.getPhotouri(), null);
                                break;
                            }
                        }
                    }

                    @Override
                    public void onConfirm() {

                    }


                });

    }

    /**
     * Shows a non-cancelable spinner while a worker thread runs the three scans one after another.
     * Each result is merged, shown and saved in its own runOnUiThread step. Those steps run in the
     * order they are posted, so the message moves from calls to SMS to transfers and the dialog is
     * dismissed last. Steps posted while onCreate is still running wait until it returns, so none
     * of them can run before show.
     */
    private void runCostCalculation(final Activity activity) {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Procesando ...");
        progressDialog.setCancelable(false);
        progressDialog.setProgress(0);
        // Captured once, so the worker and every save use the same key even though currentCallLog
        // is static and cleared on destroy.
        costNumber = currentCallLog.getNumber();
        Thread calc = new Thread(new Runnable() {
            @Override
            public void run() {

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.setMessage("Procesando llamadas ...");
                    }
                });
                // Only calls at or after the stored call timestamp are scanned; with no stored
                // totals the whole log is read.
                final float callCost = sumCallCosts(activity,
                        costModel == null || costModel.longValue2 == null ? null : costModel.longValue2 + "");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The new total is the stored call cost plus the cost found now: a stored
                        // 12.50 and a new 1.25 show '$13.75'. The replace turns a locale's decimal
                        // comma into a point.
                        final float totalCall = (costModel == null || costModel.floatValue1 == null ? 0 : costModel.floatValue1) + callCost;
                        callCostText.setText(String.format("$%.2f", totalCall).replace(",", "."));
                        // The totals are saved, with a new timestamp, only when the total differs
                        // from the stored one or nothing was stored.
                        if (costModel == null || costModel.floatValue1 == null || costModel.floatValue1 != totalCall) {
                            NumericValues values = costModel != null ? costModel :
                                    new NumericValues();
                            values.floatValue1 = totalCall;
                            values.longValue2 = new Date().getTime();
                            Preferences.setCostModel(activity, values, costNumber);
                        }

                        progressDialog.setMessage("Procesando mensajes ...");
                    }

                });

                // SMS sent at or after the stored SMS timestamp are counted; null scans all of
                // them.
                final NumericValues smsCosts = sumSmsCosts(activity,
                        costModel == null || costModel.longValue1 == null ? null : costModel.longValue1 + "");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Each count is its stored value plus the new count. The SMS cost uses
                        // only the normal, abroad and entumovil counts times their configured
                        // prices, so free messages and the overall count add nothing. For example,
                        // 3 normal at price p and 1 abroad at price q cost 3p + q.
                        final int totalN = (costModel == null || costModel.intValue1 == null ? 0 : costModel.intValue1) + smsCosts.intValue1;
                        final int totalSmsCostN = (costModel == null || costModel.intValue2 == null ? 0 : costModel.intValue2) + smsCosts.intValue2;
                        final int totalSmsCostI = (costModel == null || costModel.intValue3 == null ? 0 : costModel.intValue3) + smsCosts.intValue3;
                        final int totalSmsCostT = (costModel == null || costModel.intValue4 == null ? 0 : costModel.intValue4) + smsCosts.intValue4;
                        final int totalSmsCostF = (costModel == null || costModel.intValue5 == null ? 0 : costModel.intValue5) + smsCosts.intValue5;
                        final float totalSms = totalSmsCostN * Preferences.getCostoSms() + totalSmsCostT * Preferences.getCostoSmsEntumovil() + totalSmsCostI * Preferences.getCostoSmsInter();
                        smsCostText.setText(String.format("$%.2f", totalSms).replace(",", "."));
                        // Tapping the SMS row shows a toast with the breakdown by kind and each
                        // kind's cost.
                        smsLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Utils.shownToast(ResumeActivity.this, String.format("Mensajes gratis: %d\nMensajes al extranjero: %d($%.2f)\nMensajes a entuMovil: %d($%.2f)\nMensajes normales: %d($%.2f)",
                                        totalSmsCostF, totalSmsCostI, totalSmsCostI * Preferences.getCostoSmsInter(),
                                        totalSmsCostT, totalSmsCostT * Preferences.getCostoSmsEntumovil()
                                        , totalSmsCostN, totalSmsCostN * Preferences.getCostoSms()
                                )

                                );
                            }
                        });
                        // The SMS counts and their timestamp are saved on every run, without the
                        // change test used for calls.
                        NumericValues values = costModel != null ? costModel :
                                new NumericValues();
                        values.intValue1 = totalN;
                        values.intValue5 = totalSmsCostF;
                        values.intValue2 = totalSmsCostN;
                        values.intValue3 = totalSmsCostI;
                        values.intValue4 = totalSmsCostT;
                        values.longValue1 = new Date().getTime();
                        Preferences.setCostModel(activity, values, costNumber);

                        progressDialog.setMessage("Procesando transferencias ...");
                    }
                });
                // Transfer notices must be strictly after the stored time, while calls and SMS use
                // 'at or after'.
                final NumericValues transfer = sumTransfers(activity, costModel != null && costModel.longValue3 != null ? costModel.longValue3 + "" : null);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The balance is received minus (sent plus transfer count times
                        // StatsActivity.etecsaFeeRate). For example, 50 received and 20 sent in 2
                        // transfers at rate r give 30 − 2r. A negative balance turns the text red
                        // and is shown as its absolute value.
                        final float received = (costModel == null || costModel.floatValue2 == null ? 0 : costModel.floatValue2) + transfer.floatValue2;
                        final float sent = (costModel == null || costModel.floatValue3 == null ? 0 : costModel.floatValue3) + transfer.floatValue3;
                        final int counttrans = (costModel == null || costModel.intValue6 == null ? 0 : costModel.intValue6) + transfer.intValue6;
                        final float cost = counttrans * StatsActivity.etecsaFeeRate;
                        final float total = received - (sent + cost);
                        if (total < 0)
                            totalText.setTextColor(activity.getResources().getColor(R.color.md_red_500));
                        totalText.setText(String.format("$%.2f", Math.abs(total)).replace(",", "."));
                        // Tapping the transfer row shows the amount sent and the fee part of the
                        // balance.
                        transferLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Utils.shownToast(ResumeActivity.this, String.format("Transferido: $%.2f\nPago a Etecsa: $%.2f.",
                                        sent, cost).replace(",", "."));
                            }
                        });
                        NumericValues values = costModel != null ? costModel :
                                new NumericValues();
                        values.floatValue2 = received;
                        values.floatValue3 = sent;
                        values.longValue3 = new Date().getTime();
                        values.intValue6 = counttrans;
                        Preferences.setCostModel(activity, values, costNumber);

                        progressDialog.setMessage("Procesando datos m\u00f3viles ...");
                    }
                });

                // Dismisses the dialog after every earlier UI step has run, since posted steps run
                // in order.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                    }
                });
            }
        });
        calc.start();
        progressDialog.show();
    }

    /**
     * Sums balance-transfer notices in inbox SMS (type 1) whose body contains the normalised
     * costNumber. Received amounts go to floatValue2, and sent amounts go to floatValue3 with
     * intValue6 counting them. Without the SMS plugin all three stay zero. A query or parse
     * failure ends the scan, and the sums reached so far are returned.
     */
    private NumericValues sumTransfers(Context context, String startDate) {
        NumericValues result = new NumericValues();
        result.floatValue2 = 0f;
        result.floatValue3 = 0f;
        result.intValue6 = 0;
        if (!ProxyUris.isPluginInstalled(this, "android.permission.READ_SMS"))
            return result;
        String[] proyeccion = new String[]{"date", "body", "type"};
        // The number is placed inside the LIKE pattern between wildcards, so it may appear
        // anywhere in the message text.
        String selects = "(body LIKE \"Usted ha recibido %\" OR body LIKE \"Usted ha transferido %\") AND type == 1 AND body LIKE \"%"
                + PhoneNumbers.normalizeNumber(costNumber) + "%\"";
        if (startDate != null)
            selects = "(body LIKE \"Usted ha recibido %\" OR body LIKE \"Usted ha transferido %\") AND type == 1 AND body LIKE \"%"
                    + PhoneNumbers.normalizeNumber(costNumber) + "%\" AND date > " + startDate;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ProxyUris.smsProxyUri, proyeccion, selects, null, null);

            // An error reported by parseCursorforErrors, a null cursor or an empty result all skip
            // the loop and leave the zeros.
            if (!Utils.parseCursorforErrors(this, cursor) && cursor != null && cursor.moveToFirst()) {
                do {
                    String body = cursor.getString(cursor.getColumnIndex("body"));
                    if (body.startsWith("Usted ha recibido")) {
                        // A notice counts only when its parse gives exactly two parts, and the
                        // first part is read as the amount: a first part of '25.00' adds 25.0.
                        String[] values = SmsCubacelParsel.parseRecive(body);
                        if (values != null && values.length == 2)
                            result.floatValue2 += Float.parseFloat(values[0]);
                    } else if (body.startsWith("Usted ha transferido")) {
                        String[] values = SmsCubacelParsel.parseSend(body);
                        if (values != null && values.length == 2) {
                            result.floatValue3 += Float.parseFloat(values[0]);
                            result.intValue6++;
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * Counts sent SMS (type 2) whose address ends with the normalised costNumber, sorted by kind.
     * Address 8888 goes to intValue4, and 2266, 4222 or 8000 go to intValue5. Numbers abroad or
     * invalid go to intValue3, and all others to intValue2. The abroad and normal counts are in
     * message parts, the two short-code counts in whole messages. Without the SMS plugin all
     * counts are zero.
     */
    private NumericValues sumSmsCosts(Context context, String startDate) {
        NumericValues result = new NumericValues();
        result.intValue1 = 0;
        result.intValue2 = 0;
        result.intValue3 = 0;
        result.intValue4 = 0;
        result.intValue5 = 0;
        if (!ProxyUris.isPluginInstalled(this, "android.permission.READ_SMS"))
            return result;

        String[] proyeccion = new String[]{"address", "date", "body", "type"};
        String selects = "address LIKE \"%" + PhoneNumbers.normalizeNumber(costNumber)
                + "\" AND type == 2";

        if (startDate != null)
            selects = "address LIKE \"%" + PhoneNumbers.normalizeNumber(costNumber)
                    + "\" AND type == 2 AND date >= " + startDate;
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ProxyUris.smsProxyUri, proyeccion, selects, null, null);

            if (!Utils.parseCursorforErrors(this, cursor) && cursor != null && cursor.moveToFirst()) {
                do {

                    String from = cursor.getString(cursor.getColumnIndex("address"));
                    String body = cursor.getString(cursor.getColumnIndex("body"));
                    // A body up to StatsActivity.smsPartLength characters is one part; a longer
                    // one is its length divided by that value, plus one. With a part length L, L+1
                    // characters give 2 parts and 2L characters give 3.
                    int n = body.length() <= StatsActivity.smsPartLength ? 1 : body.length() / StatsActivity.smsPartLength + 1;
                    // Short codes are checked before any number parsing and add one per message,
                    // whatever the body length.
                    if (from.equalsIgnoreCase("8888")) {
                        result.intValue4 += 1;

                    } else if (from.equalsIgnoreCase("2266") || from.equalsIgnoreCase("4222") || from.equalsIgnoreCase("8000")) {
                        result.intValue5 += 1;

                    } else if (from.startsWith("+")) {
                        try {
                            Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(from, "CU");
                            if (phoneNumber.hasCountryCode() && phoneNumber.getCountryCode() != 53) {
                                result.intValue3 += n;
                                // messages abroad are not added to the total count
                                continue;
                            } else if (PhoneNumbers.isInvalidNumber(from)) {
                                result.intValue3 += n;
                            } else {
                                result.intValue2 += n;

                            }
                        } catch (NumberParseException e) {
                            // When parsing fails, the message is sorted by the same invalid-number
                            // test used for numbers without '+'.
                            e.printStackTrace();
                            if (PhoneNumbers.isInvalidNumber(from)) {
                                result.intValue3 += n;
                            } else {
                                result.intValue2 += n;

                            }
                        }
                    } else if (PhoneNumbers.isInvalidNumber(from)) {
                        result.intValue3 += n;

                    } else {
                        result.intValue2 += n;

                    }
                    // Counts one per message rather than per part, for every message that reaches
                    // this line.
                    result.intValue1 += 1;
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * Sums the prices of logged calls whose number ends with the normalised costNumber and whose
     * duration is not '0', newest first. Utils.callgetprice prices each call from its number,
     * duration and date, and isChargeable decides whether that price is added. Without the
     * call-log plugin the result is 0. On any failure the sum reached so far is returned.
     */
    private Float sumCallCosts(Context context, String startDate) {
        String[] proyeccion = {"number", "duration", "type", "date"};
        String selects = "number LIKE \"%" + PhoneNumbers.normalizeNumber(costNumber) + "\"";
        if (startDate != null)
            selects = "number LIKE \"%" + PhoneNumbers.normalizeNumber(costNumber) + "\" AND date >= " + startDate;
        float costValue = 0;
        Cursor cursor = null;
        try {
            if (!ProxyUris.isPluginInstalled(this, "android.permission.READ_CALL_LOG"))
                return costValue;
            cursor = context.getContentResolver().query(ProxyUris.callLogsProxyUri, proyeccion, selects, null,
                    "date DESC");

            if (!Utils.parseCursorforErrors(this, cursor) && cursor != null && cursor.moveToFirst()) {
                do {
                    String date = cursor.getString(cursor.getColumnIndex("date"));
                    String number = cursor.getString(cursor.getColumnIndex("number"));
                    String duration = cursor.getString(cursor.getColumnIndex("duration"));
                    String type = cursor.getString(cursor.getColumnIndex("type"));
                    if (!duration.contentEquals("0")) {
                        String price = null;
                        price = Utils.callgetprice(this, number, duration, new java.sql.Date(Long.valueOf(date)));

                        if (!isChargeable(type, number, price)) {
                            // The first character of the price text is dropped, then a decimal
                            // comma becomes a point, so '$1,25' becomes 1.25.
                            price = price.substring(1).replace(",", ".");
                            costValue += Float.parseFloat(price);
                        }
                    }
                } while (cursor.moveToNext());

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return costValue;
    }

    /**
     * Returns false, which makes the caller add the price, in two cases: an incoming call (type
     * '1') from a non-mobile number, or an outgoing call (type '2') to a number that is not a star
     * code, each with a non-null price. All other types, numbers and null prices return true and
     * are left out of the sum.
     */
    private boolean isChargeable(String type, String number, String price) {

        if (type.contentEquals("1")) {
            if (PhoneNumbers.isNotMobile(number) && price != null)
                return false;
        } else if (type.contentEquals("2") && !PhoneNumbers.isStarCode(number) && price != null) {
            return false;
        }
        return true;
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


    }

    /**
     * Assigns icons by tab position; an index beyond the tab count or the tabIcons length would
     * throw.
     */
    private void setTabIcons(int mCount) {
        for (int i = 0; i < mCount; i++) {
            tabLayout.getTabAt(i).setIcon(TabsPagerAdapter2.tabIcons[i]);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        selectedPage = position;
        if (pageListener != null)
            pageListener.onIndexSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar back arrow closes the screen; the item is still passed on to the base class.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
