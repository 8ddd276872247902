/*
 * Hosts a set of list screens for stored private items (PROPIA, Bank, RNauta, RMovil, NautaTemp,
 * Notas), swapping one fragment at a time into content_frame and acting as the listener each
 * fragment reports to. Navigation runs from PrivateMainFragment's buttons or menu items into the
 * show methods, each gated by AboutActivity.checkCopyIntegrity, and Back returns to the main
 * fragment. The floating button adds an item to whichever list is current, capping the count when
 * LicenseManager2.isFullVersion is false. Sub-activities return through onActivityResult by
 * request code: 1235 for the contact picker, 1236 for the card scanner and 11112 for PIN setup,
 * using fields that pickContact and startCardScanner fill beforehand. Tapping an item opens an
 * action dialog that recharges, sends by SMS, shows a QR code or pushes over NFC.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Activitys;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.obtetia.dialog.MaterialDialogFragment;
import com.obtetia.qvacall.qvacall_core.util.PhoneNumbers;

import java.util.List;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.common.Manager.LicenseManager;
import cu.obtetia.qvacall.common.Manager.LicenseManager2;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.DialManager;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.Bank;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.NautaTemp;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.Notas;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.PROPIA;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.RMovil;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.RNauta;
import cu.obtetia.qvacall.coveretecsa.Phone.sms.CallAction;
import cu.obtetia.qvacall.coveretecsa.Phone.sms.CallMode;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.lists.BankListFragment;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.lists.NautaTempListFragment;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.lists.NotasListFragment;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.lists.PrivateMainFragment;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.lists.PropiaListFragment;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.lists.RMovilListFragment;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.lists.RNautaListFragment;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.LiveViewType;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.LiveViewManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.ThemeManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.RechargeHelper;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.RefreshListener;
import cu.obtetia.qvacall.coveretecsa.UI.adapters.dialogs.DialogManager;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.ClickDismissListener;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.DialogInputListener;
import cu.obtetia.qvacall.coveretecsa.UI.menu.AccountMenuItem;
import cu.obtetia.qvacall.coveretecsa.etecsa.helpers.registry.QrCodeEncoder;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Implements every list fragment's callback interface so each fragment can hand its selections
 * here. Which branch of onClick, the help menu and onBackPressed runs depends on the runtime type
 * of currentFragment, so each fragment type must stay distinct.
 */
public class PrivateActivity extends BaseActivity
        implements View.OnClickListener,
        BankListFragment.BankSelectionListener,
        NautaTempListFragment.NautaTempActionListener,
        NotasListFragment.NotasSelectionListener,
        PrivateMainFragment.PrivateMainListener,
        PropiaListFragment.OnPropiaSelectedListener,
        RMovilListFragment.OnRMovilSelectedListener,
        RNautaListFragment.OnRNautaSelectedListener {

    /**
     * Set only by the show methods, right before the fragment replace, so it always names the
     * fragment that was last committed to content_frame. Every instanceof check in this class
     * reads it.
     */
    private Fragment currentFragment;
    /**
     * Hidden on the main screen and shown on every list screen, where a tap adds a new item to the
     * current list.
     */
    private FloatingActionButton fab;
    /**
     * Remembers which field the last startCardScanner call was for, so that the 1236 result can
     * write into it. Only the most recent call is remembered.
     */
    EditText targetEditText;
    //Para selección de contactos desde los fragmentos
    CircleImageView contactPhotoView;
    /**
     * Set by pickContact and written to only in the TRANSFER branch of onActivityResult. Callers
     * that pass null here must therefore use a different CallAction.
     */
    EditText contactNumberInput;
    /**
     * Receives the picked contact's name, shown in blue, in the TRANSFER branch.
     */
    TextView contactNameView;

    //Para determinar que hacer una vez se selecciona el contacto
    CallAction contactAction;

    /**
     * SMS body prepared before pickContact is called with SENDSMSTEXT. onActivityResult sends it
     * to the picked mobile number and then sets it back to null.
     */
    public String pendingMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Preferences are initialised and the theme applied before super.onCreate, so the chosen
        // style is in place before any view is inflated by setContentView.
        Preferences.Init(this);
        setTheme(Preferences.getStyle());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private);
        showBackButton(true);

        setTitle("Zona privada");

        fab = (FloatingActionButton) findViewById(R.id.fab);

        fab.setOnClickListener(this);

        // Recolours the floating button whenever the theme changes. On Lollipop and later the tint
        // list is replaced; older versions get a colour filter on the background drawable instead.
        LiveViewManager.registerView(LiveViewType.THEME, this, new RefreshListener() {
            @Override public void refresh(String s) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    fab.setBackgroundTintList(ColorStateList.valueOf(ThemeManager.getColor()));
                } else {
                    Drawable fabDrawable = fab.getBackground();
                    if (fabDrawable != null) {
                        // mutate() gives this button its own drawable state, so the colour filter
                        // does not spread to other views that share the same drawable resource.
                        fabDrawable.mutate().setColorFilter(ThemeManager.getColor(), PorterDuff.Mode.SRC_ATOP);
                    }
                }
            }
        });

        // Opens on the main menu fragment; every other screen is reached from its callbacks.
        showPrivateZone();
    }

    private void showPrivateZone(){
        // When the integrity check fails, the method shows a toast and returns early, leaving
        // content_frame and currentFragment as they were.
        if(!AboutActivity.checkCopyIntegrity(this)){
            Utils.shownToast(this,"Las principales funcionalidades de la aplicación han sido bloqueadas desde esta copia no oficial de la aplicación qvacall, instale una copia oficial desde el sitio de la aplicación http://www.app.example.");
            return;
        }

        // The main screen has nothing to add, so the floating button is hidden here and shown
        // again by each list screen.
        fab.setVisibility(View.GONE);
        currentFragment = PrivateMainFragment.newInstance();
        setTitle("Zona privada");
        // replace is used without a back stack entry, so the system Back key never pops fragments.
        // Going back is handled entirely by onBackPressed.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, currentFragment)
                .commit();
    }

    /**
     * Shows the PROPIA list. It uses the same guard, button, title and replace sequence as the
     * other list screens; only the fragment and title differ.
     */
    private void showOwnCards(){
        if(!AboutActivity.checkCopyIntegrity(this)){
            Utils.shownToast(this,"Las principales funcionalidades de la aplicación han sido bloqueadas desde esta copia no oficial de la aplicación qvacall, instale una copia oficial desde el sitio de la aplicación http://www.app.example.");
            return;
        }

        fab.setVisibility(View.VISIBLE);
        currentFragment = PropiaListFragment.newInstance();
        setTitle("Propia");
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, currentFragment)
                .commit();
    }

    /**
     * Shows the Bank list. It is reached only through onMenuItemSelected with BANCO, because
     * onButtonClick has no bank button.
     */
    private void showBankCards(){
        if(!AboutActivity.checkCopyIntegrity(this)){
            Utils.shownToast(this,"Las principales funcionalidades de la aplicación han sido bloqueadas desde esta copia no oficial de la aplicación qvacall, instale una copia oficial desde el sitio de la aplicación http://www.app.example.");
            return;
        }

        fab.setVisibility(View.VISIBLE);
        currentFragment = BankListFragment.newInstance();
        setTitle("Tarjetas Bancarias");
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, currentFragment)
                .commit();
    }

    /**
     * Shows the RNauta list, whose items open the action dialog in onItemSelected(RNauta, int).
     */
    private void showRNauta(){
        if(!AboutActivity.checkCopyIntegrity(this)){
            Utils.shownToast(this,"Las principales funcionalidades de la aplicación han sido bloqueadas desde esta copia no oficial de la aplicación qvacall, instale una copia oficial desde el sitio de la aplicación http://www.app.example.");
            return;
        }

        fab.setVisibility(View.VISIBLE);
        currentFragment = RNautaListFragment.newInstance();
        setTitle("Recarga nauta");
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, currentFragment)
                .commit();
    }

    /**
     * Shows the RMovil list, whose items open the action dialog in onItemSelected(RMovil, int).
     */
    private void showRMovil(){
        if(!AboutActivity.checkCopyIntegrity(this)){
            Utils.shownToast(this,"Las principales funcionalidades de la aplicación han sido bloqueadas desde esta copia no oficial de la aplicación qvacall, instale una copia oficial desde el sitio de la aplicación http://www.app.example.");
            return;
        }

        fab.setVisibility(View.VISIBLE);
        currentFragment = RMovilListFragment.newInstance();
        setTitle("Recarga móvil");
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, currentFragment)
                .commit();
    }

    /**
     * Shows the NautaTemp list, whose items open the dialog in onNautaTempAction.
     */
    private void showNautaTemp(){
        if(!AboutActivity.checkCopyIntegrity(this)){
            Utils.shownToast(this,"Las principales funcionalidades de la aplicación han sido bloqueadas desde esta copia no oficial de la aplicación qvacall, instale una copia oficial desde el sitio de la aplicación http://www.app.example.");
            return;
        }

        fab.setVisibility(View.VISIBLE);
        currentFragment = NautaTempListFragment.newInstance();
        setTitle("Tarjetas temporales");
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, currentFragment)
                .commit();
    }

    /**
     * Shows the Notas list. Selecting a note does nothing here because onNotasSelected is empty.
     */
    private void showNotes(){
        if(!AboutActivity.checkCopyIntegrity(this)){
            Utils.shownToast(this,"Las principales funcionalidades de la aplicación han sido bloqueadas desde esta copia no oficial de la aplicación qvacall, instale una copia oficial desde el sitio de la aplicación http://www.app.example.");
            return;
        }

        fab.setVisibility(View.VISIBLE);
        currentFragment = NotasListFragment.newInstance();
        setTitle("Notas");
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, currentFragment)
                .commit();
    }

    @Override
    public void onBackPressed() {
        // Back works in three steps. On the main fragment it falls through to the default
        // behaviour and leaves the activity. On a list screen it first closes any dialog that
        // DialogManager is showing, and otherwise returns to the main fragment.
        if(currentFragment instanceof PrivateMainFragment) {
            super.onBackPressed();
        }else if(DialogManager.getInstance().currentDialog!= null && DialogManager.getInstance().currentDialog.isShowing()){
            DialogManager.getInstance().currentDialog.dismiss();
        }else{
            showPrivateZone();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_entumovil, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i;
        int id = item.getItemId();

        switch (id){

            // Enabling security is the only PIN option started for a result, so that request 11112
            // can confirm success with a toast. The type extra chooses the PIN screen's mode: 0 to
            // enable, 2 to change, 1 to disable.
            case R.id.action_secure_on:
                i = new Intent(this, CustomPinActivity.class);
                i.putExtra("type",0);
                startActivityForResult(i,11112);
                break;

            case R.id.action_secure_change:
                i = new Intent(this, CustomPinActivity.class);
                i.putExtra("type",2);
                startActivity(i);
                break;

            case R.id.action_secure_off:
                i = new Intent(this, CustomPinActivity.class);
                i.putExtra("type",1);
                startActivity(i);
                //Continues into the help dialog

            case R.id.action_help:
                // The help title and text are chosen by the type of currentFragment. If no type
                // matches, no dialog is shown, but the item still counts as handled.
                if(currentFragment instanceof PrivateMainFragment){
                    DialogManager.getInstance().showHelp(this,"Zona privada",getResources().getString(R.string.help_zona_privada));

                }else if(currentFragment instanceof PropiaListFragment){
                    DialogManager.getInstance().showHelp(this,"Propia",getResources().getString(R.string.menu_propia_help));

                }else if(currentFragment instanceof RNautaListFragment){
                    DialogManager.getInstance().showHelp(this,"Recarga Nauta",getResources().getString(R.string.menu_nauta_help));

                }else if(currentFragment instanceof RMovilListFragment){
                    DialogManager.getInstance().showHelp(this,"Recarga Móvil",getResources().getString(R.string.menu_rmovil_help));

                }else if(currentFragment instanceof NotasListFragment){
                    DialogManager.getInstance().showHelp(this,"Notas",getResources().getString(R.string.menu_notas_help));

                }else if(currentFragment instanceof NautaTempListFragment){
                    DialogManager.getInstance().showHelp(this,"Cuentas temporales",getResources().getString(R.string.menu_nauta_temp_help));

                }else if(currentFragment instanceof BankListFragment){
                    DialogManager.getInstance().showHelp(this,"Cuentas bancarias",getResources().getString(R.string.menu_banco_help));
                }

                return true;
            // The toolbar up arrow, turned on by showBackButton(true), follows the same path as
            // the Back key.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Only one fragment type can match, so only one add dialog opens. The PROPIA check stands
        // apart from the else-if chain that follows it, but the types are distinct.
        if(v.getId()== R.id.fab){

            if(currentFragment instanceof PropiaListFragment){
                List<PROPIA> propiaList = PROPIA.GetAll(this);

                // Free limit of one PROPIA. For example, with one entry stored and no full
                // version, the toast appears and no dialog opens; with zero stored, the dialog
                // opens.
                if(propiaList.size()>=1 && !LicenseManager2.isFullVersion(this)){
                    Utils.shownToast(this,"Sólo puede agregar "+1+" sin la versión completa.");
                    return;
                }
                // The dialog gets no existing item and index -1. Confirming through onItemSelect
                // reloads the list, and onEditTextReady lets the number field be filled by the
                // card scanner with an expected length of 12.
                DialogManager.getInstance().showPropiaDialog(this, null, -1, new DialogInputListener() {
                    @Override
                    public void onConfirm() {
                    }

                    @Override
                    public void onItemSelect(int result, com.orhanobut.dialogplus.DialogPlus holder) {
                        ((PropiaListFragment) currentFragment).reloadList();
                    }

                    @Override
                    public void onEditTextReady(EditText editText) {
                        startCardScanner(editText,12);
                    }
                });
            }

            if(currentFragment instanceof BankListFragment){
                List<Bank> banklist = Bank.GetAll(this);

                // Free limit of one Bank entry. The scanner for this dialog asks for 16 digits.
                if(banklist.size()>=1 && !LicenseManager2.isFullVersion(this)){
                    Utils.shownToast(this,"Sólo puede agregar "+1+" sin la versión completa.");
                    return;
                }

                DialogManager.getInstance().showBankDialog(this, null, -1, new DialogInputListener() {
                    @Override
                    public void onConfirm() {
                    }

                    @Override
                    public void onItemSelect(int result, com.orhanobut.dialogplus.DialogPlus holder) {
                        ((BankListFragment) currentFragment).reloadBanks();
                    }

                    @Override
                    public void onEditTextReady(EditText editText) {
                        startCardScanner(editText,16);
                    }
                });

            }else if(currentFragment instanceof RNautaListFragment){
                List<RNauta> RNautaList = RNauta.GetAll(this);

                // RNauta allows two entries without the full version. With two stored the add is
                // refused; with one stored a second may still be added.
                if(RNautaList.size()>=2 && !LicenseManager2.isFullVersion(this)){
                    Utils.shownToast(this,"Sólo puede agregar "+2+" sin la versión completa.");
                    return;
                }
                DialogManager.getInstance().showRnautaDialog(this, null, -1, new DialogInputListener() {
                    @Override
                    public void onConfirm() {
                    }

                    @Override
                    public void onItemSelect(int result, com.orhanobut.dialogplus.DialogPlus holder) {
                        ((RNautaListFragment) currentFragment).reloadList();
                    }

                    @Override
                    public void onEditTextReady(EditText editText) {
                        startCardScanner(editText,12);
                    }
                });
            }else if (currentFragment instanceof NotasListFragment){
                List<Notas> notas = Notas.GetAll(this);

                // Notas allow five entries without the full version. Their dialog leaves
                // onEditTextReady empty, so it never starts the card scanner.
                if(notas.size()>= 5 && !LicenseManager2.isFullVersion(this)){
                    Utils.shownToast(this,"Sólo puede agregar "+5+" sin la versión completa.");
                    return;
                }

                DialogManager.getInstance().showNotasDialog(this, null, -1, new DialogInputListener() {
                    @Override
                    public void onConfirm() {

                    }

                    @Override
                    public void onItemSelect(int result, com.orhanobut.dialogplus.DialogPlus holder) {
                        ((NotasListFragment) currentFragment).reloadNotas();
                    }

                    @Override
                    public void onEditTextReady(EditText editText) {

                    }
                });
            }else if(currentFragment instanceof NautaTempListFragment){
                // Unlike the other models, NautaTemp.GetAll takes no Context.
                List<NautaTemp> nautaTempList = NautaTemp.GetAll();

                if(nautaTempList.size()>=1 && !LicenseManager2.isFullVersion(this)){
                    Utils.shownToast(this,"Sólo puede agregar "+1+" sin la versión completa.");
                    return;
                }

                DialogManager.getInstance().showNautaTempDialog(this, null, -1, new DialogInputListener() {
                    @Override
                    public void onConfirm() {
                    }

                    @Override
                    public void onItemSelect(int result, com.orhanobut.dialogplus.DialogPlus holder) {
                        ((NautaTempListFragment) currentFragment).reloadNautaTemps();
                    }

                    @Override
                    public void onEditTextReady(EditText editText) {
                        startCardScanner(editText,12);
                    }
                });
            }else if(currentFragment instanceof RMovilListFragment){
                List<RMovil> rMovilList = RMovil.GetAll(this);

                // Free limit of one RMovil entry, with a 16-digit scanner like Bank.
                if(rMovilList.size()>=1 && !LicenseManager2.isFullVersion(this)){
                    Utils.shownToast(this,"Sólo puede agregar "+1+" sin la versión completa.");
                    return;
                }
                DialogManager.getInstance().showRmovilDialog(this, null, -1, new DialogInputListener() {
                    @Override
                    public void onConfirm() {
                    }

                    @Override
                    public void onItemSelect(int result, com.orhanobut.dialogplus.DialogPlus holder) {
                        ((RMovilListFragment) currentFragment).reloadList();
                    }

                    @Override
                    public void onEditTextReady(EditText editText) {
                        startCardScanner(editText,16);
                    }
                });
            }
        }
    }

    /**
     * Launches a capture activity in a separate package by explicit class name, so that package
     * must be installed; otherwise Android throws ActivityNotFoundException. The expected digit
     * count goes in the "lenght" extra, and the field is stored first because the result arrives
     * later under request 1236.
     */
    public void startCardScanner(EditText numberField, int lenght){
        targetEditText = numberField;
        Intent i = new Intent();
        i.setClassName("cu.obtetia.qvacall.ocrcardplugin", "cu.obtetia.qvacall.ocrcardplugin.ocr.CaptureActivity");
        // Keeps the scanner screen out of the recent-apps list.
        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        i.putExtra("lenght",lenght);
        startActivityForResult(i, 1236);
    }

    /*
    PrivateMainFragment implementation
     */
    @Override
    public void onButtonClick(int id) {
        // Maps the main fragment's button ids to screens. Unknown ids are ignored, and there is no
        // bank button, so the bank list is reachable only through onMenuItemSelected.
        switch (id){
            case R.id.btn_nauta_temp:
                showNautaTemp();
                break;
            case R.id.btn_notas:
                showNotes();
                break;
            case R.id.btn_propia:
                showOwnCards();
                break;
            case R.id.btn_rmovil:
                showRMovil();
                break;
            case R.id.btn_rnauta:
                showRNauta();
                break;
        }
    }

    @Override
    public void onMenuItemSelected(AccountMenuItem item) {
        // Menu entries cover every list screen, including BANCO, which the buttons in
        // onButtonClick do not.
        switch (item){
            case BANCO:
                showBankCards();
                break;
            case NAUTATEMP:
                showNautaTemp();
                break;
            case NOTAS:
                showNotes();
                break;
            case PROPIA:
                showOwnCards();
                break;
            case RECARGAMOVIL:
                showRMovil();
                break;
            case RECARGANAUTA:
                showRNauta();
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The contact pick result is handled only when RESULT_OK; a cancelled pick does nothing
        // apart from the super call at the end.
        if(requestCode== 1235){
            if(resultCode==RESULT_OK){
                String number = "";
                String contactName = "";
                String photoPath = null;

                // The picker can answer in two shapes. One is a data URI pointing at a phone row;
                // the other is extras holding contact_name, phone_number and contact_id. Both end
                // with number, contactName and photoPath filled.
                if(data.getData()!= null){

                    //Recover data
                    Uri uri = data.getData();
                    // The URI's last path segment is used as the Phone._ID of the chosen phone
                    // row.
                    String contact_id = uri.getLastPathSegment();

                    ContentResolver cr = getContentResolver();
                    Cursor cur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null, ContactsContract.CommonDataKinds.Phone._ID + "=?",
                            new String[]{contact_id}, null);

                    // When no phone row matches, the user gets a toast and nothing else happens.
                    if (cur.getCount()<1 || !cur.moveToFirst()) {
                        Utils.shownToast(this,"No se pudo extraer el número del contacto seleccionado.");
                        return;
                    }
                    int phoneIdx = cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA);
                    int nameIdx = cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                    // The CONTACT_ID column is read only for the photo lookup on API levels below
                    // 11.
                    int idx_Thumb = cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);

                    // From API 11 on, PHOTO_URI is read straight from the row. Earlier versions
                    // build it through Utils.getPhotoUriById, and any exception there leaves
                    // photoPath null, which later selects the default picture.
                    if (Build.VERSION.SDK_INT >= 11){
                        String thumbnail = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                        photoPath = thumbnail;
                    }else {
                        try {
                            Uri u = Utils.getPhotoUriById(this, cur.getLong(idx_Thumb));

                            photoPath = u.getPath();
                        }catch (Exception e){e.printStackTrace();}
                    }

                    number = cur.getString(phoneIdx);
                    contactName = cur.getString(nameIdx);
                    cur.close();
                    //End recover data
                }else{
                    // In the extras shape, the name and number come from the extras as given. The
                    // Contacts table is queried only to find a photo, and a missing contact_id
                    // leaves photoPath null.
                    contactName = data.getStringExtra("contact_name");
                    number = data.getStringExtra("phone_number");
                    String contactId = data.getStringExtra("contact_id");
                    if(contactId!= null){
                        ContentResolver cr = getContentResolver();
                        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                                null, ContactsContract.Contacts._ID + "=?",
                                new String[]{contactId}, null);

                        // With no matching contact, the photo simply stays null; the number from
                        // the extras is still used.
                        if(cur.getCount()<1 || !cur.moveToFirst()){
                            photoPath=null;
                        }else{
                            int idx_Thumb = cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);

                            if (Build.VERSION.SDK_INT >= 11){
                                String thumbnail = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                                photoPath = thumbnail;
                            }else {
                                try {
                                    Uri u = Utils.getPhotoUriById(this, cur.getLong(idx_Thumb));

                                    photoPath = u.getPath();
                                }catch (Exception e){e.printStackTrace();}
                            }
                        }
                    }
                }


                //Validate number
                if(number== null || number.equals("")){
                    Utils.shownToast(this, "No se pudo extraer el número del contacto seleccionado.");
                    return;
                }
                //Do operations
                QrCodeEncoder qrCodeEncoder = null;

                // Each CallAction decides what happens with the number. Every action except
                // CALLNORMAL and the two QR actions first requires PhoneNumbers.isMobile and shows
                // a toast otherwise.
                switch (contactAction){
                    case TRANSFER:
                        // TRANSFER fills the views passed to pickContact with the trimmed,
                        // normalised number and the contact name. It shows the contact photo, or
                        // the default image resource from Preferences.getContactColor when there
                        // is no photo path.
                        if (PhoneNumbers.isMobile(number)) {
                            contactNumberInput.setText(PhoneNumbers.normalizeNumber(number.trim()));
                            contactNameView.setText(contactName);
                            contactNameView.setTextColor(getResources().getColor(R.color.md_blue_400));

                            if (photoPath != null) {
                                Bitmap photo = Utils.GetBitmapfromUri(this, photoPath);
                                contactPhotoView.setImageBitmap(photo);
                            } else {
                                contactPhotoView.setImageBitmap(BitmapFactory.decodeResource(getResources(), Preferences.getContactColor()));
                            }
                        } else {
                            Utils.shownToast(this ,"El contacto seleccionado no es válido");
                        }
                        break;
                    case CALLNORMAL:
                        // A normal call dials the raw number with no mobile check or
                        // normalisation.
                        DialManager.doCall(this, number, CallMode.NORMAL);
                        break;
                    case CALLFREE:
                        if(PhoneNumbers.isMobile(number)){
                            // Free and hidden calls dial the normalised form of the number, and
                            // only after the mobile check passes.
                            DialManager.doCall(this,PhoneNumbers.normalizeNumber(number), CallMode.FREE);
                        }else{
                            Utils.shownToast(this,"Debe seleccionar un número de móvil");
                        }
                        break;
                    case CALLHIDE:
                        if(PhoneNumbers.isMobile(number)){
                            DialManager.doCall(this,PhoneNumbers.normalizeNumber(number), CallMode.HIDE);
                        }else{
                            Utils.shownToast(this,"Debe seleccionar un número de móvil");
                        }
                        break;
                    case SENDSMS:
                        if(PhoneNumbers.isMobile(number)){
                            // SENDSMS passes the raw number with an empty body.
                            DialManager.senSMS(this,number,"");
                        }else{
                            Utils.shownToast(this,"Debe seleccionar un número de móvil");
                        }
                        break;
                    case SENDSMSTEXT:
                        if(PhoneNumbers.isMobile(number)){
                            // pendingMessage is cleared only after a send. If the contact is not a
                            // mobile, the message stays set until a later SENDSMSTEXT pick or
                            // until it is overwritten.
                            DialManager.sendDirectSMS(this, number, pendingMessage);
                            pendingMessage = null;
                        }else{
                            Utils.shownToast(this,"Debe seleccionar un número de móvil");
                        }
                        break;
                    case QRREMOTECALL:
                        // No encoder is built here; the block below encodes the bare number as
                        // text for this action.
                        break;
                    case QRREMOTECONTACT:
                        Bundle bundle = new Bundle();
                        bundle.putString(ContactsContract.Intents.Insert.NAME,contactName);
                        bundle.putString(ContactsContract.Intents.Insert.PHONE,number);
                        // The contact QR carries the name and phone under the ContactsContract
                        // insert keys, at a size of 250.
                        qrCodeEncoder = new QrCodeEncoder(null, bundle, "CONTACT_TYPE", BarcodeFormat.QR_CODE.toString(), 250);
                        break;
                }
                // END do operations

                //Only the QR actions show a code
                if(contactAction == CallAction.QRREMOTECALL || contactAction == CallAction.QRREMOTECONTACT){
                    // At this point the encoder is null only for QRREMOTECALL, so the number alone
                    // becomes the QR text.
                    if(qrCodeEncoder == null){
                        qrCodeEncoder = new QrCodeEncoder(number,null, "TEXT_TYPE",BarcodeFormat.QR_CODE.toString(),250);
                    }

                    Bitmap bitmap;

                    // If encoding fails, the stack trace is printed and no dialog is shown.
                    try {
                        bitmap = qrCodeEncoder.encode();
                        DialogManager.getInstance().showQrImageDialog(this, bitmap, new ClickDismissListener() {
                            @Override
                            public void onClick(int item) {

                            }

                            @Override
                            public void onDissmis() {

                            }
                        });
                    } catch (WriterException e) {
                        e.printStackTrace();
                    }
                }
            }
        }else if(requestCode == 1236){
            // The scanner returns the card number as the result's data URI, and its string form is
            // written into the field remembered by startCardScanner.
            if(resultCode==RESULT_OK && targetEditText!=null){
                targetEditText.setText(data.getData().toString());
            }
        }else if(requestCode == 11112){
            if(resultCode==RESULT_OK){
                // Reached only for the security-enable request started from the options menu.
                Utils.shownToast(this,"Se ha activado la seguridad con exito tendrá efecto en 15 segundos");
            }
        }
        // super runs for every request code, after this activity's own handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /*
    PropiaListFragment callbacks methods
     */

    @Override
    public void onItemSelected(PROPIA item) {
        // Opens PropiaFullScreen with the number in the "num" extra.
        Bundle bundle = new Bundle();
        bundle.putString("num",item.getNumber());
        Intent i = new Intent(this,PropiaFullScreen.class);
        i.putExtras(bundle);
        startActivity(i);
    }

    /*
        BankListFragment implementation
     */
    @Override
    public void onBankSelected(Bank bank) {
        // Bank entries reuse the PropiaFullScreen display, with the same "num" extra.
        Bundle bundle = new Bundle();
        bundle.putString("num",bank.getNumber());
        Intent i = new Intent(this,PropiaFullScreen.class);
        i.putExtras(bundle);
        startActivity(i);
    }

    /*
    RNautaListFragment implementation
     */
    @Override
    public void onItemSelected(final RNauta rNauta, final int index) {
        // Items are added with fixed long ids, and the click handler switches on that id rather
        // than on the position, so the optional NFC item cannot shift the meaning of the others.
        MaterialDialogFragment dialog = new MaterialDialogFragment();
        dialog.setActivity(this);
        dialog.allowCancel(true);
        dialog.setTitle("Acción");
        dialog.addItem("Recargar wifi nauta",1L);
        dialog.addItem("Enviar por sms",2L);
        dialog.addItem("Compartir por QR",3L);

        NfcAdapter mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // The NFC item appears only when an adapter exists, NFC is on, the API is at least
        // JELLY_BEAN and NDEF push is enabled. Short-circuit order means isNdefPushEnabled, which
        // was added in that API level, is never called on older systems.
        if(mNfcAdapter!=null && mNfcAdapter.isEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && mNfcAdapter.isNdefPushEnabled()){
            dialog.addItem("Compartir usando NFC", 4L);
        }


        dialog.setItems(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                switch ((int)l){
                    case 1:
                        //Use recharge
                        RechargeHelper.chooseAccountAndRecharge(PrivateActivity.this, rNauta.getCode(), new RechargeHelper.RechargeCallback() {
                            @Override
                            public void onRechargeSuccess() {
                                rNauta.setUsed(true);
                                RNauta.Update(rNauta, index);
                                if(currentFragment instanceof RNautaListFragment){
                                    ((RNautaListFragment) currentFragment).reloadList();
                                }
                            }
                        });

                        break;
                    case 2:
                        // pickContact only launches the picker, so the code is marked used right
                        // away, before any contact is chosen or any SMS is sent.
                        pendingMessage = "Recarga: "+rNauta.getCode();
                        pickContact(null,null,null, CallAction.SENDSMSTEXT,true);
                        rNauta.setUsed(true);
                        RNauta.Update(rNauta,index);

                        if(currentFragment instanceof RNautaListFragment){
                            ((RNautaListFragment) currentFragment).reloadList();
                        }
                        break;
                    case 3:
                        // Sharing by QR removes the record outright, rather than marking it used
                        // as the SMS path does.
                        showQrCode(PrivateActivity.this, "rechargenauta:-" + rNauta.getCode());

                        RNauta.Remove(rNauta,index);

                        if(currentFragment instanceof RNautaListFragment){
                            ((RNautaListFragment) currentFragment).reloadList();
                        }
                        break;
                    case 4:
                        // NFC sharing prepares the same prefixed text as the QR option but leaves
                        // the stored record unchanged.
                        Utils.MarkNFCMessage(PrivateActivity.this, "rechargenauta:-" + rNauta.getCode() );
                        break;
                }
            }
        });
        dialog.showDialog();
    }

    /*
    NautaTempListFragment implementation
     */
    @Override
    public void onNautaTempAction(final NautaTemp nautaTemp, final int index) {
        // Works like the RNauta dialog, with the same fixed ids and NFC condition, but acts on a
        // username and password pair.
        MaterialDialogFragment dialog = new MaterialDialogFragment();
        dialog.setActivity(this);
        dialog.allowCancel(true);
        dialog.setTitle("Acción");
        dialog.addItem("Usar",1L);
        dialog.addItem("Enviar por sms",2L);
        dialog.addItem("Compartir por QR",3L);

        NfcAdapter mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if(mNfcAdapter!=null && mNfcAdapter.isEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && mNfcAdapter.isNdefPushEnabled()){
            dialog.addItem("Compartir usando NFC", 4L);
        }

        dialog.setItems(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                switch ((int)l){
                    case 1:
                        //Use nauta temp
                        String[] temp = {nautaTemp.getUsername(), nautaTemp.getPass()};
                        MainActivity.pendingCredentials = temp;
                        finish();
                        break;
                    case 2:
                        // The SMS body carries both username and password in plain text, and the
                        // NautaTemp record is not changed.
                        pendingMessage = "Usuario: "+nautaTemp.getUsername()+" Clave: "+nautaTemp.getPass();
                        pickContact(null, null, null, CallAction.SENDSMSTEXT, true);
                        break;

                    case 3:
                        try {
                            // The QR text is "nautatemp:-" followed by username-password encrypted
                            // by LicenseManager2.encrypt. The key is the passkey string's bytes in
                            // the platform default charset. Any failure shows a toast instead of a
                            // dialog.
                            String passkey = LicenseManager.passkey();
                            String encrypted = LicenseManager2.encrypt(nautaTemp.getUsername()+"-"+nautaTemp.getPass(), passkey.getBytes());
                            showQrCode(PrivateActivity.this, "nautatemp:-" + encrypted);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Utils.shownToast(PrivateActivity.this,"No se pudo generar el QR.");
                        }
                        break;
                    case 4:
                        try {
                            // Same encrypted payload as the QR option, handed to
                            // Utils.MarkNFCMessage. Failures show a toast.
                            Utils.MarkNFCMessage(PrivateActivity.this, "nautatemp:-" + LicenseManager2.encrypt(nautaTemp.getUsername()+"-"+nautaTemp.getPass(), LicenseManager.passkey().getBytes()));
                        } catch (Exception e) {
                            e.printStackTrace();
                            Utils.shownToast(PrivateActivity.this,"No se pudo preparar el envio.");
                        }
                        break;
                }
            }
        });
        dialog.showDialog();
    }


    /*
    Notas implementation
     */
    @Override
    public void onNotasSelected(Notas notas) {

    }

    /*
    RMovilListFragment implementation
     */
    @Override
    public void onItemSelected(final RMovil rMovil, final int index) {
        // Same dialog layout as RNauta, but a direct recharge marks the code used at once because
        // DialManager.Recharge gives no callback here.
        MaterialDialogFragment dialog = new MaterialDialogFragment();
        dialog.setActivity(this);
        dialog.allowCancel(true);
        dialog.setTitle("Acción");
        dialog.addItem("Recargar móvil",1L);
        dialog.addItem("Enviar por SMS",2L);
        dialog.addItem("Compartir por QR",3L);

        NfcAdapter mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if(mNfcAdapter!=null && mNfcAdapter.isEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && mNfcAdapter.isNdefPushEnabled()){
            dialog.addItem("Compartir usando NFC", 4L);
        }

        dialog.setItems(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                switch ((int)l){
                    case 1:
                        //Use recharge
                        DialManager.Recharge(PrivateActivity.this,rMovil.getCode());
                        // Marked used as soon as DialManager.Recharge returns, whatever the
                        // outcome of the recharge.
                        rMovil.setUsed(true);
                        RMovil.Update(rMovil,index);

                        if(currentFragment instanceof RMovilListFragment){
                            ((RMovilListFragment) currentFragment).reloadList();
                        }
                        break;
                    case 2:
                        pendingMessage = "Recarga: "+rMovil.getCode();
                        pickContact(null, null, null, CallAction.SENDSMSTEXT, true);
                        // As with RNauta, the code counts as used once the contact picker opens.
                        rMovil.setUsed(true);
                        RMovil.Update(rMovil,index);

                        if(currentFragment instanceof RMovilListFragment){

                            ((RMovilListFragment) currentFragment).reloadList();

                        }
                        break;
                    case 3:
                        showQrCode(PrivateActivity.this,"recharge:-"+rMovil.getCode());
                        // Unlike RNauta, the QR path keeps the record and only marks it used.
                        rMovil.setUsed(true);
                        RMovil.Update(rMovil,index);

                        if(currentFragment instanceof RMovilListFragment){

                            ((RMovilListFragment) currentFragment).reloadList();

                        }
                        break;
                    case 4:
                        // NFC sharing uses the "recharge:-" prefix and does not change the record.
                        Utils.MarkNFCMessage(PrivateActivity.this, "recharge:-" + rMovil.getCode());
                        break;
                }
            }
        });

        dialog.showDialog();
    }

    /**
     * Static and Context-based, so the anonymous dialog handlers can call it. It encodes the text
     * as a 250-pixel QR code; an encoding error prints a stack trace and shows nothing.
     */
    public static void showQrCode(final Context context, String text){

        QrCodeEncoder qrCodeEncoder = new QrCodeEncoder(text,null, "TEXT_TYPE",BarcodeFormat.QR_CODE.toString(),250);
        Bitmap bitmap;

        try {
            bitmap = qrCodeEncoder.encode();
            DialogManager.getInstance().showQrImageDialog(context, bitmap, new ClickDismissListener() {
                @Override
                public void onClick(int item) {

                }

                @Override
                public void onDissmis() {

                }
            });
        } catch (WriterException e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores the target views and action in fields before launching, because the chosen contact
     * arrives later in onActivityResult under request 1235. When onlyMovil is true, the intent
     * action "only_movil" is set for ContactsPickerActivity.
     */
    public void pickContact(CircleImageView contactPhotoView, EditText contactNumberInput, TextView contactNameView, CallAction action
    , boolean onlyMovil){
        // Called before the fields are set, with the number input as given, which every caller in
        // this class passes as null.
        Utils.showRateBox(this, contactNumberInput);
        this.contactPhotoView = contactPhotoView;
        this.contactNumberInput = contactNumberInput;
        this.contactAction = action;
        this.contactNameView = contactNameView;

        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

        Intent i = new Intent(this,ContactsPickerActivity.class);
        if(onlyMovil){
            i.setAction("only_movil");
        }

        // The request code must match the 1235 branch in onActivityResult, or the stored action is
        // never carried out.
        this.startActivityForResult(i,1235);
    }
}
