/*
 * Shows and edits a list of up to three friend phone numbers, kept by PlanAmigoManager in slots 1
 * to 3. The list changes by dialing USSD codes through DialHelper. On create, the activity checks
 * that the ussdcatch plugin is installed and that its accessibility service is on, and prompts for
 * whichever is missing. It then fills the three slots and listens for a broadcast from
 * UssdAccessibilityService that triggers a refresh. Add and delete dial a code, update the stored
 * slot, and redraw through updateFriendViews. The stored numbers are the source of truth, and the
 * text fields only mirror them.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Activitys;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtetia.dialog.MaterialDialogFragment;
import com.obtetia.qvacall.qvacall_core.managers.DialHelper;
import com.obtetia.qvacall.qvacall_core.managers.PlanAmigoManager;
import com.obtetia.qvacall.qvacall_core.util.PhoneNumbers;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.ConnectivityManager;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.Phone.loader.FileDownloadTask;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.PluginListFragment;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.LiveViewManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.ThemeManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.RefreshListener;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.LiveViewType;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.StringLoadListener;
import cu.obtetia.qvacall.coveretecsa.UI.view.QvaButton;
import cu.obtetia.qvacall.coveretecsa.UI.view.QvaTextView;
import cu.obtetia.qvacall.coveretecsa.etecsa.commands.ContactLookup;
import cu.obtetia.qvacall.coveretecsa.etecsa.commands.NotificationHelper;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.ContactPhoneRegistry;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.PhoneRegistry;
import cu.obtetia.qvacall.coveretecsa.etecsa.helpers.registry.ContactRegistryCache;
import cu.obtetia.qvacall.saldo.UssdAccessibilityService;

import java.io.File;
import java.util.ArrayList;

public class PlanAmigosControlActivity extends BaseActivity2 implements View.OnClickListener {

    /**
     * Download source for the plugin APK, handed to FileDownloadTask when the user picks the
     * direct download.
     */
    public static String ussdCatchApkUrl = "https://files.example/ussdcatch-1.2.apk?dl=1";
    /**
     * Page opened in the browser when the user picks the web option in the install dialog.
     */
    public static String webDownloadUrl = "http://links.example/Co67";
    /**
     * Label that the second pass of updateFriendViews writes for every slot whose field ends up
     * empty, replacing any earlier label.
     */
    public static String undefinedFriendLabel = "Amigo sin definir";
    /**
     * Label shown when a stored number has no match in any of the three contact lookups.
     */
    public static String unknownFriendLabel = "Amigo desconocido";

    protected Toolbar toolbar;
    /**
     * Cached overflow menu button, found lazily by tintOverflowIcon; it stays null until the first
     * pre-draw search succeeds.
     */
    private ImageView overflowIcon;
    private QvaTextView toolbarTitle;

    private EditText number1Field;
    private EditText number2Field;
    private EditText number3Field;

    private QvaButton add1Button;
    private QvaButton add2Button;
    private QvaButton add3Button;
    private QvaButton updateButton;
    private QvaButton closeButton;

    private QvaButton delete1Button;
    private QvaButton delete2Button;
    private QvaButton delete3Button;

    private TextView friend1NameView;
    private TextView friend2NameView;
    private TextView friend3NameView;

    final String successMessage = "Su operacion se ha completado con exito";

    /**
     * Registered at the end of onCreate for UssdAccessibilityService.planAmigosAction and
     * unregistered in onDestroy. Each broadcast reloads all three slots from PlanAmigoManager.
     */
    public BroadcastReceiver accessibilityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshFriends();
        }
    };

    String logTag = "Accesibility check";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this has to come before
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Preferences must be initialised before getStyle is read, and the theme must be set
        // before super.onCreate and inflation so the views pick it up.
        Preferences.Init(this);
        this.setTheme(Preferences.getStyle());
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_plan_amigos_control);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("Búsqueda rápida");
        // Keeps the toolbar colour in step with later theme changes; the listener runs whenever
        // LiveViewManager refreshes THEME views.
        LiveViewManager.registerView(LiveViewType.THEME, this, new RefreshListener() {
            @TargetApi(21)
            @Override
            public void refresh(String key) {
                toolbar.setBackgroundColor(ThemeManager.getColor());
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintColor(getResources().getColor(Preferences.getStyleColor()));

        // Looks the toolbar up again, applies the popup theme and sets the title view text, which
        // the support action bar shows instead of the title set above.
        setupToolbar();

        number1Field = (EditText) findViewById(R.id.number1);
        number2Field = (EditText) findViewById(R.id.number2);
        number3Field = (EditText) findViewById(R.id.number3);

        add1Button = (QvaButton) findViewById(R.id.add1);
        add2Button = (QvaButton) findViewById(R.id.add2);
        add3Button = (QvaButton) findViewById(R.id.add3);

        delete1Button = (QvaButton) findViewById(R.id.delete1);
        delete2Button = (QvaButton) findViewById(R.id.delete2);
        delete3Button = (QvaButton) findViewById(R.id.delete3);

        friend1NameView = (TextView) findViewById(R.id.txtFriend1);
        friend2NameView = (TextView) findViewById(R.id.txtFriend2);
        friend3NameView = (TextView) findViewById(R.id.txtFriend3);

        closeButton = (QvaButton) findViewById(R.id.btnClose);
        updateButton = (QvaButton) findViewById(R.id.btnUpdate);

        // Every button routes to onClick, which dispatches on the view id.
        add1Button.setOnClickListener(this);
        add2Button.setOnClickListener(this);
        add3Button.setOnClickListener(this);
        delete1Button.setOnClickListener(this);
        delete2Button.setOnClickListener(this);
        delete3Button.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        updateButton.setOnClickListener(this);

        // A null plugin entry means the plugin is not installed. The update button is hidden
        // because it only works through the plugin's USSD capture, and the install dialog is shown
        // instead.
        if(PluginListFragment.getPlugin("cu.obtetia.qvacall.plugins.ussdcatch") == null){
            updateButton.setVisibility(View.GONE);
            MaterialDialogFragment dialog = new MaterialDialogFragment();
            dialog.setActivity(this);
            dialog.setTitle("Instalar");
            dialog.setMessage("Para poder usar de forma correcta las funcionalidades del módulo plan amigo, necesita tener instalado el plugins Ussdcatch(Extensión de Qvacall)");
            // The web and download buttons are added only when connected; offline, the dialog
            // offers just the close button.
            if(ConnectivityManager.isConnected(this)){
                dialog.setPositiveButton("Vía Web", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(webDownloadUrl));
                        PlanAmigosControlActivity.this.startActivity(browserIntent);
                    }
                });
                dialog.setNeutralButton("Descargar", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // From API 26 on, installing an APK needs the per-app unknown-sources
                        // permission. The prompt only opens the settings screen for this package,
                        // and the download below starts whether or not the prompt is shown.
                        if (Build.VERSION.SDK_INT >= 26) {
                            if (!getPackageManager().canRequestPackageInstalls()) {
                                MaterialDialogFragment perDialog = new MaterialDialogFragment();
                                perDialog.setActivity(PlanAmigosControlActivity.this);
                                perDialog.setTitle("Información");
                                perDialog.setMessage("Para poder instalar los plugins debe proporcionar el permiso install package");
                                perDialog.setPositiveButton("Otorgar", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startActivity(new Intent(
                                                Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                                                Uri.parse("package:cu.obtetia.qvacall")));
                                    }
                                });
                                perDialog.showDialog();
                            }
                        }

                        // The listener receives the path of the downloaded file. The final true
                        // argument is passed through to FileDownloadTask as is.
                        new FileDownloadTask(PlanAmigosControlActivity.this, ussdCatchApkUrl, "UssdCatch.apk", new StringLoadListener() {
                            @Override
                            public void loaded(String response) {
                                File file = new File(response);

                                // The channel is created before the builder uses silenceChannelId,
                                // because posting to a missing channel on API 26+ shows nothing.
                                NotificationHelper.createSilenceChannel(PlanAmigosControlActivity.this);
                                NotificationCompat.Builder notification = NotificationHelper
                                        .createChannelBuilder(PlanAmigosControlActivity.this, NotificationHelper.silenceChannelId)
                                        .setSmallIcon(R.drawable.obtetia_icon)
                                        .setLargeIcon(((BitmapDrawable) PlanAmigosControlActivity.this.getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap())
                                        .setContentTitle("Descargado")
                                        .setContentText(PlanAmigosControlActivity.this.getResources().getString(R.string.finish_download))
                                        .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});

                                notification.setAutoCancel(true);

                                try {
                                    // The APK is copied into the app's own directory so
                                    // FileProvider can expose it under the declared authority as a
                                    // content URI.
                                    File outputFile = Utils.copyFiletoMyDir(PlanAmigosControlActivity.this, file, "UssdCatch.apk");

                                    Uri apkUri = FileProvider.getUriForFile(PlanAmigosControlActivity.this, "cu.obtetia.qvacall.fileprovider", outputFile);
                                    Intent openFileIntent;

                                    // API 26+ uses ACTION_INSTALL_PACKAGE with read permission on
                                    // the URI; older versions open the APK with ACTION_VIEW and
                                    // also clear the activity stack above the target.
                                    if (Build.VERSION.SDK_INT >= 26) {
                                        openFileIntent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                                        openFileIntent .setDataAndType(apkUri, "application/vnd.android.package-archive");
                                        openFileIntent .setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    } else {
                                        openFileIntent = new Intent(Intent.ACTION_VIEW);
                                        openFileIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                                        openFileIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    }

                                    // FLAG_CANCEL_CURRENT drops any earlier pending intent with
                                    // the same request code, so tapping the notification always
                                    // opens the newest copied file.
                                    notification.setContentIntent(PendingIntent.getActivity(PlanAmigosControlActivity.this, 12400, openFileIntent, PendingIntent.FLAG_CANCEL_CURRENT));

                                    NotificationManager notificationManager = (NotificationManager) PlanAmigosControlActivity.this.getSystemService(Context.NOTIFICATION_SERVICE);
                                    // Posted under FileDownloadTask.NOTIFICATION_ID, so it
                                    // replaces any notification the task showed under that id.
                                    // Auto-cancel removes it once tapped.
                                    notificationManager.notify(FileDownloadTask.NOTIFICATION_ID, notification.build());
                                } catch (Exception e) {
                                    Utils.shownToast(PlanAmigosControlActivity.this, "La aplicación no se puede instalar.");
                                }
                            }
                        }, true);
                    }
                });
            }
            dialog.setNegativeButton("Cerrar", null);
            dialog.showDialog();
        }else if(!isAccessibilityEnabled(getApplicationContext())){
            MaterialDialogFragment dialog = new MaterialDialogFragment();
            dialog.setActivity(this);
            dialog.setTitle("Información");
            dialog.setMessage("Para poder usar de forma correcta las funcionalidades del módulo plan amigo, necesita otorgarle los permisos de accesibilidad a qvacall, presione ok" +
                              " para abrir la ventana de accesibilidad" +
                              " y luego habilite Ussdcatch(Extención de Qvacall)");
            dialog.setPositiveButton("Ok", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                }
            });
            dialog.showDialog();
        }
        // Runs on every create, whichever dialog was shown, so the slots are filled even while a
        // prompt is open.
        refreshFriends();
        registerReceiver(accessibilityReceiver, new IntentFilter(UssdAccessibilityService.planAmigosAction));
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Tints the menu, navigation and overflow icons to the colour used for text on the primary
        // colour. Returning true lets the menu be displayed.
        colorMenuIcons(menu, ThemeManager.getTextOnColorPrimary());
        return true;
    }

    @Override
    public void colorMenuIcons(Menu menu, int color) {
        // The navigation icon is tinted and set back so the toolbar redraws it with the filter.
        Drawable navigationIcon = toolbar.getNavigationIcon();
        if(navigationIcon != null) {
            navigationIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            toolbar.setNavigationIcon(navigationIcon);
        }

        tintOverflowIcon(color);

        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            Drawable menuDrawable = menuItem.getIcon();
            if(menuDrawable != null) {
                // Tint lists exist from Lollipop on; older versions fall back to a colour filter
                // with the same SRC_ATOP result.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    menuDrawable.setTintList(ColorStateList.valueOf(color));
                } else {
                    menuDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                }
                menuItem.setIcon(menuDrawable);
            }
        }
    }

    /**
     * Tints the overflow button right away once it is cached; otherwise it defers the search to
     * the next pre-draw, when the toolbar menu views exist.
     */
    private void tintOverflowIcon(final int color) {
        if(overflowIcon != null) {
            Drawable d = overflowIcon.getDrawable();
            d.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            // Clearing the drawable first forces the ImageView to accept and redraw it, because
            // setting the same drawable again does nothing.
            overflowIcon.setImageDrawable(null);
            overflowIcon.setImageDrawable(d);
        } else {
            // if overflowIcon is not initialized, try to find it
            final String overflowDesc =  this.getString(R.string.abc_action_menu_overflow_description);
            final ViewGroup decorView = (ViewGroup) this.getWindow().getDecorView();
            final ViewTreeObserver viewTreeObserver = decorView.getViewTreeObserver();
            viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    final ViewTreeObserver obs = decorView.getViewTreeObserver();
                    // The listener removes itself first so the search runs once per call, not on
                    // every frame.
                    obs.removeOnPreDrawListener(this);
                    final ArrayList<View> outViews = new ArrayList<>();
                    if(Build.VERSION.SDK_INT >= 14) {
                        // The overflow button carries the app-compat overflow content description,
                        // which is how it is found without an id.
                        decorView.findViewsWithText(outViews, overflowDesc, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
                    }
                    if (!outViews.isEmpty()) {
                        // Only an ImageView is cached. The recursive call then takes the cached
                        // branch and tints it, so there is no further search.
                        if(outViews.get(0) instanceof ImageView) {
                            PlanAmigosControlActivity.this.overflowIcon = (ImageView) outViews.get(0);
                            tintOverflowIcon(color);
                        }
                    }
                    // Returning false cancels this drawing pass, so the next frame is drawn with
                    // the tinted icon.
                    return false;
                }
            });
        }
    }

    private void setupToolbar() {
        // Throws if the layout has no toolbar view, so a layout without one fails at create time
        // rather than later on a null toolbar.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar == null) {
            throw new RuntimeException("Toolbar not found in BaseActivity layout.");
        }

        toolbar.setPopupTheme(R.style.PopupTheme);
        toolbarTitle = (QvaTextView)toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);

        LiveViewManager.registerView(LiveViewType.THEME, this, new RefreshListener() {
            @TargetApi(21)
            @Override
            public void refresh(String key) {
                toolbar.setBackgroundColor(ThemeManager.getColor());
            }
        });

        toolbarTitle.setText("Plan Amigos");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver at the end of onCreate; unregistering a receiver that
        // was never registered throws IllegalArgumentException.
        unregisterReceiver(accessibilityReceiver);
    }

    public void refreshFriends(){
        // Slot 0 matches none of the masked slots, so all three stored numbers are shown as they
        // are.
        updateFriendViews(0);
    }

    /**
     * slot 1 to 3 makes that slot display as empty even if PlanAmigoManager still returns its
     * number. For example, with slot 2 storing 12345678, the call updateFriendViews(2) clears
     * field 2, enables it, shows its add button and writes undefinedFriendLabel.
     */
    public void updateFriendViews(int slot){
        String number1 = PlanAmigoManager.getNumber1();
        String number2 = PlanAmigoManager.getNumber2();
        String number3 = PlanAmigoManager.getNumber3();

        if(slot == 1) number1 = null;
        if(slot == 2) number2 = null;
        if(slot == 3) number3 = null;

        if(number1 != null){
            number1Field.setText(number1);
            PhoneRegistry regReg = lookupPhoneRegistry(this, number1);
            if(regReg != null){
                String txt = regReg.getName();
                // Names longer than 10 characters are cut; "ABCDEFGHIJKL" becomes "Amigo:
                // ABCDEFGHIJ...".
                if(txt.length() > 10) txt = txt.substring(0, 10) + "...";
                friend1NameView.setText("Amigo: " + txt);
            }else{
                friend1NameView.setText(unknownFriendLabel);
            }
        }else{
            number1Field.setText("");
            // This label is always replaced by undefinedFriendLabel in the second pass below,
            // because the field has just been emptied.
            friend1NameView.setText("Nuevo amigo");
        }

        if(number2 != null){
            number2Field.setText(number2);
            PhoneRegistry regReg = lookupPhoneRegistry(this, number2);
            if(regReg != null){
                String txt = regReg.getName();
                if(txt.length() > 10) txt = txt.substring(0, 10) + "...";
                friend2NameView.setText("Amigo: " + txt);
            }else{
                friend2NameView.setText(unknownFriendLabel);
            }
        }else{
            number2Field.setText("");
            friend2NameView.setText("Nuevo amigo");
        }

        if(number3 != null){
            number3Field.setText(number3);
            PhoneRegistry regReg = lookupPhoneRegistry(this, number3);
            if(regReg != null){
                String txt = regReg.getName();
                if(txt.length() > 10) txt = txt.substring(0, 10) + "...";
                friend3NameView.setText("Amigo: " + txt);
            }else{
                friend3NameView.setText(unknownFriendLabel);
            }
        }else{
            number3Field.setText("");
            friend3NameView.setText("Nuevo amigo");
        }

        // The second pass decides state from the field text, not the stored value. A filled slot
        // is locked with only delete shown, and an empty slot is editable with only add shown.
        if(number1Field.getText().toString().length() == 0){
            number1Field.setEnabled(true);
            add1Button.setVisibility(View.VISIBLE);
            delete1Button.setVisibility(View.GONE);
            friend1NameView.setText(undefinedFriendLabel);
        }else{
            number1Field.setEnabled(false);
            add1Button.setVisibility(View.GONE);
            delete1Button.setVisibility(View.VISIBLE);
        }

        if(number2Field.getText().toString().length() == 0){
            number2Field.setEnabled(true);
            add2Button.setVisibility(View.VISIBLE);
            delete2Button.setVisibility(View.GONE);
            friend2NameView.setText(undefinedFriendLabel);
        }else{
            number2Field.setEnabled(false);
            add2Button.setVisibility(View.GONE);
            delete2Button.setVisibility(View.VISIBLE);
        }

        if(number3Field.getText().toString().length() == 0){
            number3Field.setEnabled(true);
            add3Button.setVisibility(View.VISIBLE);
            delete3Button.setVisibility(View.GONE);
            friend3NameView.setText(undefinedFriendLabel);
        }else{
            number3Field.setEnabled(false);
            add3Button.setVisibility(View.GONE);
            delete3Button.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tries three sources in order: the registry cache, then a match across number formats, then
     * the phone's contacts by the raw number. The last lookup's result is returned as is when the
     * first two find nothing.
     */
    public PhoneRegistry lookupPhoneRegistry(Context context, String number){
        ContactPhoneRegistry reg = ContactRegistryCache.lookup(number);
        if(reg == null){
            //we need to lookup by number formats
            reg = ContactLookup.findContactByAnyFormat(context, number);
        }

        //we need to lookup in the phone contacts
        return reg == null ? ContactLookup.findContactByNumber(context, number) : reg;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home)
        {
            // Up navigation finishes this activity instead of navigating to a parent.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        // Back finishes directly, without the superclass handling.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnClose:{ finish(); } break;
            // Asks for confirmation, then dials a fixed USSD code. Nothing stored changes here;
            // any refresh arrives later through the broadcast receiver.
            case R.id.btnUpdate:{
                final MaterialDialogFragment perDialog = new MaterialDialogFragment();
                perDialog.setActivity(this);
                perDialog.setTitle("Información");
                perDialog.setMessage(R.string.updateplanamigo_numbers);
                perDialog.setPositiveButton("Ejecutar", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialHelper.dial(PlanAmigosControlActivity.this, "*133*4*3*1*1#");
                    }
                });
                perDialog.setNegativeButton("Cancelar", null);
                perDialog.showDialog();
            } break;
            // Add and delete pass the slot's current field text together with the slot index,
            // which selects the PlanAmigoManager setter.
            case R.id.add1:{addFriend(number1Field.getText().toString(), 1);}break;
            case R.id.add2:{addFriend(number2Field.getText().toString(), 2);}break;
            case R.id.add3:{addFriend(number3Field.getText().toString(), 3);}break;
            case R.id.delete1:{deleteFriend(number1Field.getText().toString(), 1);}break;
            case R.id.delete2:{deleteFriend(number2Field.getText().toString(), 2);} break;
            case R.id.delete3:{deleteFriend(number3Field.getText().toString(), 3);}break;
            // Any other clickable view with this listener only gets a toast.
            default:{ Utils.shownToast(this, "No implementado."); } break;
        }
    }

    public void addFriend(String number, int slot){
        // Non-numeric input is rejected with a toast before any normalisation or dialing.
        if(PhoneNumbers.isNumeric(number)){
            number = PhoneNumbers.normalizeNumber(number);
            // The normalised number is compared against all three stored slots, so the same number
            // can never be stored twice, even in the slot being filled.
            if((PlanAmigoManager.getNumber1() != null && PlanAmigoManager.getNumber1().equals(number))
                    || (PlanAmigoManager.getNumber2() != null && PlanAmigoManager.getNumber2().equals(number))
                    || (PlanAmigoManager.getNumber3() != null && PlanAmigoManager.getNumber3().equals(number))){
                Utils.shownToast(this, "Ese número ya lo tiene agregado.");
                return;
            }

            // The dial is issued before the slot is stored. The slot is saved right away and is
            // not tied to the USSD reply.
            DialHelper.dial(this, "*133*4*2*1*" + number + "#");
            // A slot outside 1 to 3 stores nothing, but the number is still dialed and the views
            // are refreshed.
            switch (slot){
                case 1:{ PlanAmigoManager.setNumber1(number); }break;
                case 2:{ PlanAmigoManager.setNumber2(number); }break;
                case 3:{ PlanAmigoManager.setNumber3(number); }break;
            }

            refreshFriends();
        }else{
            Utils.shownToast(this, "Escriba un número valido.");
        }
    }

    /**
     * The number is the locked field text, that is, the stored value shown by updateFriendViews.
     * It fills the confirmation message and the USSD code.
     */
    public void deleteFriend(String number, int slot){
        final MaterialDialogFragment perDialog = new MaterialDialogFragment();
        perDialog.setActivity(this);
        perDialog.setTitle("Información");
        perDialog.setMessage(getResources().getString(R.string.updateplanamigo_delete_message, number));
        perDialog.setPositiveButton("Ejecutar", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dialing, clearing the slot and redrawing happen only on confirm; cancel leaves
                // everything as it was.
                DialHelper.dial(PlanAmigosControlActivity.this, "*133*4*2*2*" + number + "#");

                switch (slot){
                    case 1:{ PlanAmigoManager.setNumber1(null); }break;
                    case 2:{ PlanAmigoManager.setNumber2(null); }break;
                    case 3:{ PlanAmigoManager.setNumber3(null); }break;
                }

                // Passing the slot masks it during redraw, so it shows empty even if the stored
                // value was read before being cleared.
                updateFriendViews(slot);
            }
        });
        perDialog.setNegativeButton("Cancelar", null);
        perDialog.showDialog();
    }

    /**
     * Returns true only when accessibility is globally on and the plugin's accessibility service
     * component appears in the enabled list.
     */
    private boolean isAccessibilityEnabled(Context context) {
        int accessibilityEnabled = 0;
        try {
            accessibilityEnabled = Settings.Secure.getInt(context.getApplicationContext().getContentResolver(), android.provider.Settings.Secure.ACCESSIBILITY_ENABLED);
            Log.v(logTag, "accessibilityEnabled = " + accessibilityEnabled);
        } catch (Settings.SettingNotFoundException e) {
            // A missing setting leaves the flag at 0, which is treated as disabled.
            Log.e(logTag, "Error finding setting, default accessibility to not found: " + e.getMessage());
        }
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1) {
            Log.v(logTag, "***ACCESSIBILITY IS ENABLED*** -----------------");
            // The enabled list holds component names separated by colons, each in package/class
            // form, and is compared one entry at a time.
            String settingValue = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                TextUtils.SimpleStringSplitter splitter = mStringColonSplitter;
                splitter.setString(settingValue);
                while (splitter.hasNext()) {
                    String accessibilityService = splitter.next();

                    Log.v(logTag, "-------------- > accessibilityService :: " + accessibilityService + " cu.obtetia.qvacall.plugins.ussdcatch/cu.obtetia.qvacall.plugins.ussdcatch.ussd.services.UssdAccessibilityService");
                    // Matching ignores case and needs the whole component name; a service from
                    // another package with the same class name does not count.
                    if (accessibilityService.equalsIgnoreCase("cu.obtetia.qvacall.plugins.ussdcatch/cu.obtetia.qvacall.plugins.ussdcatch.ussd.services.UssdAccessibilityService")) {
                        Log.v(logTag, "We've found the correct setting - accessibility is switched on!");
                        return true;
                    }
                }
            }
        } else {
            Log.v(logTag, "***ACCESSIBILITY IS DISABLED***");
        }

        return false;
    }

}
