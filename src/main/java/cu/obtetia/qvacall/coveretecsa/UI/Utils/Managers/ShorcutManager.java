/*
 * Lets the user pick which app shortcuts the launcher shows, and publishes them as Android dynamic
 * shortcuts. The choice lives in the static list shorcuts: getShorcuts loads it from Hawk storage,
 * the dialog rewrites it, and save writes it back under SHORCUTKEY. Once the dialog is accepted,
 * makeDynamicShortcut turns the list into at most four ShortcutInfo entries, using one builder
 * method per enum value, and hands them to the system ShortcutManager. When the list is empty,
 * both the dialog and the publisher fall back to RAPIDO, WIFI, MICUBACEL and SEARCH.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.view.View;
import android.widget.CheckBox;

import com.orhanobut.hawk.Hawk;
import com.obtetia.dialog.MaterialDialogFragment;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.MainActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.PrivateActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.WidgetReciverEventActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.etecsa.commands.NotificationHelper;

import java.util.ArrayList;
import java.util.List;

public class ShorcutManager {

    /**
     * Storage key under which the selected Shorcuts list is kept in Hawk.
     */
    public static String SHORCUTKEY = "shorcut_key";

    /**
     * Selection shared by the dialog and the publisher. It is null until getShorcuts runs, either
     * directly or on first use by one of the public methods. Its order decides which entries are
     * kept when more than four are chosen.
     */
    public static ArrayList<Shorcuts> shorcuts;

    /**
     * Any exception from Hawk.get is caught and replaced by an empty list, so callers go on with
     * an empty selection instead of failing.
     */
    public static void getShorcuts() {
        try {
            shorcuts = Hawk.get(SHORCUTKEY, new ArrayList<Shorcuts>());
        } catch (Exception e) {
            shorcuts = new ArrayList<>();
        }
    }

    /**
     * Writes the whole current list, overwriting whatever was stored under SHORCUTKEY.
     */
    private  static void save(){
        Hawk.put(SHORCUTKEY,shorcuts);
    }

    /**
     * Shows a dialog that cannot be dismissed by tapping outside, with one checkbox per option,
     * and pre-checks those already in the selection. On Aceptar it replaces the selection, saves
     * it and republishes the shortcuts; Cancelar leaves the list, storage and shortcuts as they
     * were.
     */
    public static void showChoiceShorcutDialog(final Activity context){
        final MaterialDialogFragment dialog = new MaterialDialogFragment();
        dialog.setActivity(context);
        dialog.setCancelable(false);
        dialog.setTitle("Seleccione hasta 4 opciones");
        View view = View.inflate(context, R.layout.configallshorcuts,null);
        final CheckBox rapid = view.findViewById(R.id.checkBoxRapido);
        final CheckBox wifi = view.findViewById(R.id.checkWifi);
        final CheckBox micubacel = view.findViewById(R.id.checkBoxMiCubacel);
        final CheckBox search = view.findViewById(R.id.checkBoxSearch);
        final CheckBox privado = view.findViewById(R.id.checkBoxPrivado);
        final CheckBox planes = view.findViewById(R.id.checkBoxplanes);
        final CheckBox saldos = view.findViewById(R.id.checkBoxSaldos);
        final CheckBox transfiere = view.findViewById(R.id.checkBoxTranferir);
        final CheckBox internet = view.findViewById(R.id.checkBoxInternet);
        if (shorcuts== null) {
            getShorcuts();
        }
        // The defaults seeded here change only the in-memory list; they are not stored unless the
        // user accepts the dialog.
        if (shorcuts.isEmpty()){
            shorcuts.add(Shorcuts.RAPIDO);
            shorcuts.add(Shorcuts.WIFI);
            shorcuts.add(Shorcuts.MICUBACEL);
            shorcuts.add(Shorcuts.SEARCH);
        }
        // The loop variable reuses the field's name, so inside the loop shorcuts is the single
        // enum value being checked, not the list.
        for (Shorcuts shorcuts: shorcuts) {
            switch (shorcuts){
                case RAPIDO:
                    rapid.setChecked(true);
                    break;
                case INTERNET:
                    internet.setChecked(true);
                    break;
                case MICUBACEL:
                    micubacel.setChecked(true);
                    break;
                case PLANES:
                    planes.setChecked(true);
                    break;
                case PRIVADO:
                    privado.setChecked(true);
                    break;
                case SALDOS:
                    saldos.setChecked(true);
                    break;
                case SEARCH:
                    search.setChecked(true);
                    break;
                case TRANSFERIR:
                    transfiere.setChecked(true);
                    break;
                case WIFI:
                    wifi.setChecked(true);
                    break;
                default:
                    break;
            }
        }
        dialog.setCustomView(view);
        dialog.setNegativeButton("Cancelar", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        dialog.setPositiveButton("Aceptar", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh list is built in fixed checkbox order, not click order, so with more
                // than four ticked the earliest in this sequence are kept. For example, ticking
                // RAPIDO, SEARCH, PLANES, SALDOS and INTERNET keeps the first four and drops
                // INTERNET. If nothing is ticked, the empty list is saved and the next publish
                // falls back to the four defaults.
                shorcuts = new ArrayList<>();
                if (rapid.isChecked()){
                    shorcuts.add(Shorcuts.RAPIDO);
                }
                if (wifi.isChecked()){
                    shorcuts.add(Shorcuts.WIFI);
                }
                if (micubacel.isChecked()){
                    shorcuts.add(Shorcuts.MICUBACEL);
                }
                if (search.isChecked()){
                    shorcuts.add(Shorcuts.SEARCH);
                }
                if (privado.isChecked()){
                    shorcuts.add(Shorcuts.PRIVADO);
                }
                if (planes.isChecked()){
                    shorcuts.add(Shorcuts.PLANES);
                }
                if (saldos.isChecked()){
                    shorcuts.add(Shorcuts.SALDOS);
                }
                if (transfiere.isChecked()){
                    shorcuts.add(Shorcuts.TRANSFERIR);
                }
                if (internet.isChecked()){
                    shorcuts.add(Shorcuts.INTERNET);
                }
                // Every ticked option is still saved; the limit of four is applied only when the
                // shortcuts are built.
                if (shorcuts.size()>4){
                    Utils.shownToast(context,"Seleccionó mas de 4 opciones, se cargaran los 4 primeros accesos rápidos");
                }
                else {
                    Utils.shownToast(context, "Configuración guardada");
                }
                // Saving happens before publishing, so the stored choice and the shown shortcuts
                // come from the same list.
                ShorcutManager.save();
                ShorcutManager.makeDynamicShortcut(context);
            }
        });
        dialog.showDialog();
    }

    /**
     * Does nothing below Android O, since ShortcutInfo and ShortcutManager need API 26. The
     * builder methods below are annotated for O and rely on this check, so they must not be called
     * from anywhere that skips it.
     */
    public static void makeDynamicShortcut(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (shorcuts== null) {
                getShorcuts();
            }
            if (shorcuts.isEmpty()){
                shorcuts.add(Shorcuts.RAPIDO);
                shorcuts.add(Shorcuts.WIFI);
                shorcuts.add(Shorcuts.MICUBACEL);
                shorcuts.add(Shorcuts.SEARCH);
            }
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);

            List<ShortcutInfo> shortcuts = new ArrayList<>();
            // Counts slots used; the loop stops once four have been taken.
            Integer size = 0;
            for (Shorcuts shorcuts: shorcuts) {
                if (size ==4){
                    break;
                }
                switch (shorcuts){
                    case RAPIDO:{
                        size++;
                        shortcuts.add(addRapidShorcut(context));
                    }
                    break;
                    case INTERNET:{
                        size++;
                        shortcuts.add(addInternetShorcut(context));
                    }
                    break;
                    case MICUBACEL:{
                        size++;
                        shortcuts.add(addMiCubacelShorcut(context));
                    }
                    break;
                    case PLANES:{
                        size++;
                        shortcuts.add(addPlanesShorcut(context));
                    }
                    break;
                    case PRIVADO:{
                        size++;
                        shortcuts.add(addPrivateShorcut(context));
                    }
                    break;
                    case SALDOS:{
                        size++;
                        shortcuts.add(addSaldosShorcut(context));
                    }
                    break;
                    // SEARCH takes a slot even when its shortcut is skipped for lack of a database
                    // path, so fewer than four may be published. With RAPIDO, WIFI, SEARCH,
                    // PLANES, SALDOS and a null path, the loop stops after PLANES and only three
                    // shortcuts appear.
                    case SEARCH:{
                        size++;
                        // Preferences is initialised with the context before the database path is
                        // read from it.
                        Preferences.Init(context);
                        if (Preferences.getDBPath()!= null) {
                            shortcuts.add(addSearchShorcut(context));
                        }
                    }
                    break;
                    case TRANSFERIR:{
                        size++;
                        shortcuts.add(addTransferShorcut(context));
                    }
                    break;
                    case WIFI:{
                        size++;
                        shortcuts.add(addWifiShorcut(context));
                    }
                    break;
                    default:
                        break;

                }
            }
            // setDynamicShortcuts replaces every dynamic shortcut the app published before, so
            // deselected options disappear. If the service is unavailable, nothing is published.
            if (shortcutManager!= null){
                shortcutManager.setDynamicShortcuts(shortcuts);
            }
        }
    }

    /**
     * ShortcutInfo.Builder requires the intent to carry an action, which is why even this plain
     * launch of MainActivity sets ACTION_VIEW. The fixed ID main_shortcut makes each republish
     * refer to the same entry.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static ShortcutInfo addRapidShorcut(Context context){
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        return new ShortcutInfo.Builder(context, "main_shortcut")
                .setShortLabel("Pantalla Rápido")
                .setLongLabel("Pantalla Rápido")
                .setIcon(Icon.createWithResource(context, R.mipmap.ic_launcher))
                .setIntent(intent)
                .build();
    }

    /**
     * Opens PrivateActivity directly, with ACTION_VIEW as the required action.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static ShortcutInfo addPrivateShorcut(Context context){
        Intent intent = new Intent(context, PrivateActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        return new ShortcutInfo.Builder(context, "private_shortcut")
                .setShortLabel("Privado")
                .setLongLabel("Privado")
                .setIcon(Icon.createWithResource(context, R.drawable.ic_bookmark_border_black_24dp))
                .setIntent(intent)
                .build();
    }

    /**
     * Routes through WidgetReciverEventActivity, carrying MainActivity.openSaldosAction as the
     * intent action.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static ShortcutInfo addSaldosShorcut(Context context){
        Intent intent = new Intent(context, WidgetReciverEventActivity.class);
        intent.setAction(MainActivity.openSaldosAction);
        return new ShortcutInfo.Builder(context, "saldos_shortcut")
                .setShortLabel("Saldos")
                .setLongLabel("Saldos")
                .setIcon(Icon.createWithResource(context, R.drawable.ic_monetization_on_black_24dp))
                .setIntent(intent)
                .build();
    }
    /**
     * Routed through WidgetReciverEventActivity like the balance shortcut, here with
     * NotificationHelper.transferActionName; its short and long labels differ.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static ShortcutInfo addTransferShorcut(Context context){
        Intent intent = new Intent(context, WidgetReciverEventActivity.class);
        intent.setAction(NotificationHelper.transferActionName);
        return new ShortcutInfo.Builder(context, "transfer_shortcut")
                .setShortLabel("Transferir")
                .setLongLabel("Transferir Saldo")
                .setIcon(Icon.createWithResource(context, R.drawable.ic_monetization))
                .setIntent(intent)
                .build();
    }
    /**
     * Only this shortcut adds NEW_TASK and CLEAR_TOP. If the target activity is already running in
     * the task, launching it closes the activities above it instead of stacking a new copy.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static ShortcutInfo addInternetShorcut(Context context){
        Intent intent = new Intent(context, WidgetReciverEventActivity.class);
        intent.setAction(NotificationHelper.planInterActionPrefix);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return new ShortcutInfo.Builder(context, "internet_shortcut")
                .setShortLabel("Internet")
                .setLongLabel("Paquetes de Internet")
                .setIcon(Icon.createWithResource(context, R.drawable.ic_language_black_24dp))
                .setIntent(intent)
                .build();
    }
    /**
     * Routed through WidgetReciverEventActivity with MainActivity.openPlanesAction as the action.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static ShortcutInfo addPlanesShorcut(Context context){
        Intent intent = new Intent(context, WidgetReciverEventActivity.class);
        intent.setAction(MainActivity.openPlanesAction);
        return new ShortcutInfo.Builder(context, "planes_shortcut")
                .setShortLabel("Planes")
                .setLongLabel("Planes")
                .setIcon(Icon.createWithResource(context, R.drawable.ic_shopping_basket_black_24dp))
                .setIntent(intent)
                .build();
    }
    /**
     * Opens MainActivity directly with MainActivity.openWifiAction as the action, rather than
     * going through WidgetReciverEventActivity.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static ShortcutInfo addWifiShorcut(Context context){
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(MainActivity.openWifiAction);
        return new ShortcutInfo.Builder(context, "wifi_shortcut")
                .setShortLabel("Wifi Nauta")
                .setLongLabel("Wifi Nauta")
                .setIcon(Icon.createWithResource(context, R.drawable.ic_signal_wifi_3_bar_black_24dp))
                .setIntent(intent)
                .build();
    }
    /**
     * Same direct MainActivity route, using openMicubacelAction; it reuses the Internet shortcut's
     * icon.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static ShortcutInfo addMiCubacelShorcut(Context context){
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(MainActivity.openMicubacelAction);
        return new ShortcutInfo.Builder(context, "micubacel_shortcut")
                .setShortLabel("Mi cubacel")
                .setLongLabel("Mi cubacel")
                .setIcon(Icon.createWithResource(context, R.drawable.ic_language_black_24dp))
                .setIntent(intent)
                .build();
    }
    /**
     * Built only when makeDynamicShortcut finds a non-null database path in Preferences.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static ShortcutInfo addSearchShorcut(Context context){
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(MainActivity.openSearchAction);
        return new ShortcutInfo.Builder(context, "search_shortcut")
                .setShortLabel("Buscar")
                .setLongLabel("Buscar")
                .setIcon(Icon.createWithResource(context, R.drawable.ic_search_black_24dp))
                .setIntent(intent)
                .build();
    }

    /**
     * These values are what the list stored in Hawk holds. Their declaration order matches the
     * order in which the dialog adds checked options, and the first four are the defaults used
     * when the selection is empty.
     */
    public static enum Shorcuts {
        RAPIDO,WIFI,MICUBACEL,SEARCH,PRIVADO,PLANES,SALDOS,TRANSFERIR,INTERNET
    }
}
