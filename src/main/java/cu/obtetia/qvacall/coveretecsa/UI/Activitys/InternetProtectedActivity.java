/*
 * Hosts either the Wifi login screen or the mail screen in content_frame and acts on contacts
 * returned from a picker. onCreate applies the saved theme, registers a theme listener that
 * recolors the floating button, and stores the activity in the static instance. It then picks a
 * screen from the launching intent: the notification Wifi action opens Wifi with autologin, a
 * "selection" extra equal to "nauta" opens mail, and anything else opens Wifi without autologin.
 * showWifi and showMail load nothing when the copy check fails. onActivityResult resolves a picked
 * contact's name, number and photo, then dispatches on contactAction, which has to be set before
 * the picker returns.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Activitys;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.obtetia.qvacall.qvacall_core.util.PhoneNumbers;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.DialManager;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.Phone.sms.CallAction;
import cu.obtetia.qvacall.coveretecsa.Phone.sms.CallMode;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.MailFragment;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.NautaWifiFragment;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.LiveViewManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.ThemeManager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.RefreshListener;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.LiveViewType;
import cu.obtetia.qvacall.coveretecsa.UI.adapters.dialogs.DialogManager;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.ClickDismissListener;
import cu.obtetia.qvacall.coveretecsa.etecsa.commands.NotificationHelper;
import cu.obtetia.qvacall.coveretecsa.etecsa.helpers.registry.QrCodeEncoder;

import de.hdodenhof.circleimageview.CircleImageView;

public class InternetProtectedActivity extends BaseActivity2 {
    /**
     * Public static reference, assigned to each new activity in onCreate.
     */
    public  static InternetProtectedActivity instance;
    private FloatingActionButton floatingActionButton;

    /**
     * Message body used by the SENDSMSTEXT result; set to null once that message is sent.
     */
    public String pendingText;
    /**
     * Selects what onActivityResult does with a contact from request 1235; the switch there
     * dereferences it, so it must be non-null when that result arrives.
     */
    CallAction contactAction;
    /**
     * nameLabel, numberInput and avatarImage are the views the TRANSFER result fills; phoneInput
     * receives the data URI returned by request 1236.
     */
    TextView nameLabel;
    EditText phoneInput,numberInput;
    CircleImageView avatarImage;
    /**
     * Fragment last placed in content_frame by showWifi or showMail; the help menu chooses its
     * text from this fragment's type.
     */
    private Fragment currentFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Preferences must be initialised before getStyle is read, and setTheme must run before
        // super.onCreate and setContentView so the inflated views use the chosen style.
        Preferences.Init(this);
        setTheme(Preferences.getStyle());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private);
        showBackButton(true);
        floatingActionButton=findViewById(R.id.fab);

        // Recolors the floating button with the current theme color: from Lollipop on through a
        // background tint list, and on older versions through a color filter applied after
        // mutate(), so the filter does not spread to other drawables sharing the same state.
        LiveViewManager.registerView(LiveViewType.THEME,this, new RefreshListener() {
            @Override
            public void refresh(String value) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    floatingActionButton.setBackgroundTintList(ColorStateList.valueOf(ThemeManager.getColor()));
                }else {
                    Drawable drawable=floatingActionButton.getBackground();
                    if (drawable!=null)
                        drawable.mutate().setColorFilter(ThemeManager.getColor(), PorterDuff.Mode.SRC_ATOP);
                }


            }
        });
        instance=this;
        Intent intent =getIntent();
        String action=intent.getAction();
        // The action is compared case-insensitively; the notification path is the only one that
        // passes autologin true.
        if (action!=null && action.equalsIgnoreCase(NotificationHelper.wifiActionName)){
            showWifi(intent.getStringExtra("username"),intent.getStringExtra("password"),true);


        }
        else if(intent!=null){
            // A missing "selection" extra falls to the Wifi branch, where the username and
            // password extras may be null.
            if (intent.hasExtra("selection") && intent.getStringExtra("selection").equals("nauta")){
                showMail();
            }
            else {
                showWifi(intent.getStringExtra("username"),intent.getStringExtra("password"),false);

            }


        }

    }

    public void  showWifi(String username,String password,Boolean autologin){
        // When the copy check fails only a toast is shown; the floating button, title and
        // content_frame are left as they were.
        if(!AboutActivity.checkCopyIntegrity(this)){
            Utils.shownToast(this,"Las principales funcionalidades de la aplicación han sido bloqueadas desde esta copia no oficial de la aplicación qvacall, instale una copia oficial desde el sitio de la aplicación http://www.app-site.example.");
        }

            else
            {
                // replace() leaves a single fragment in content_frame, and commit() applies the
                // change asynchronously.
                floatingActionButton.setVisibility(View.GONE);
                currentFragment = NautaWifiFragment.newInstance(username,password,autologin);
                setTitle("Wifi");
                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, currentFragment).commit();
            }

    }

    public void showMail(){
        if(!AboutActivity.checkCopyIntegrity(this)){
            Utils.shownToast(this,"Las principales funcionalidades de la aplicación han sido bloqueadas desde esta copia no oficial de la aplicación qvacall, instale una copia oficial desde el sitio de la aplicación http://www.app-site.example.");
        }else
       { floatingActionButton.setVisibility(View.GONE);
           // Same flow as showWifi, without credentials and with the mail title.
           currentFragment = MailFragment.newInstance();
        setTitle("Correo");
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, currentFragment).commit();
    }}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id=item.getItemId();
        switch (id){
            // Home goes back through onBackPressed and consumes the event.
            case android.R.id.home:{
                onBackPressed();
                return true;
            }
            case R.id.action_help:{
                // Help text matches the current fragment type; with neither fragment loaded no
                // dialog is shown, but the item is still consumed.
                if (currentFragment instanceof NautaWifiFragment)
                    DialogManager.getInstance().showHelp(this, "Wifi nauta", getResources().getString(R.string.help_zona_wifi));
                else if (currentFragment instanceof MailFragment)
                    DialogManager.getInstance().showHelp(this, "Correo nauta", getResources().getString(R.string.help_zona_nauta));

                return true;
            }
            case R.id.action_secure_on:{
                // The three secure items open CustomPinActivity with type 0, 1 or 2. Only type 0
                // is started for a result, under code 11112, and all three break out to super.
                Intent intent=new Intent(this,CustomPinActivity.class);
                intent.putExtra("type",0);
                startActivityForResult(intent,11112);
                break;
            }
            case R.id.action_secure_off:{
                Intent intent=new Intent(this,CustomPinActivity.class);
                intent.putExtra("type",1);
                startActivity(intent);
                break;
            }
            case  R.id.action_secure_change:{
                Intent intent=new Intent(this,CustomPinActivity.class);
                intent.putExtra("type",2);
                startActivity(intent);
                break;
            }

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1235 carries a picked contact; resultCode -1 is Activity.RESULT_OK, so a
        // cancelled pick does nothing here.
        if (requestCode == 1235) {
            if (resultCode == -1) {

                String thumbUri=null;
                String name;
                String number;
                // A result with a data URI is read as a phone row: its last path segment is used
                // as that row's _ID in a query against CommonDataKinds.Phone.
                if(data.getData()!=null) {
                    String id=data.getData().getLastPathSegment();
                    Cursor cursor = getContentResolver()
                            .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                    null,
                                    ContactsContract.CommonDataKinds.Phone._ID+"=?", new String[]{id} , null);
                    // An empty cursor stops with a toast before any action runs.
                    if (cursor.getCount()<1 || !cursor.moveToFirst()) {
                        Utils.shownToast(this,"No se pudo extraer el número del contacto seleccionado.");
                        return;
                    }

                    int numberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                    int photoID=cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
                    // From Honeycomb on, the photo comes from the PHOTO_URI column. Before that it
                    // is looked up by CONTACT_ID, and any exception leaves thumbUri null.
                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
                        thumbUri= cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                    else
                        try {
                            thumbUri=Utils.getPhotoUriById(this,cursor.getLong(photoID)).getPath();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    number = cursor.getString(numberIndex);

                    name = cursor.getString(nameIndex);
                    cursor.close();
                } else {
                    // Results without a data URI pass the name and number as extras. The contacts
                    // table is queried only to find a photo, so a missing contact_id just leaves
                    // thumbUri null.
                    name=data.getStringExtra("contact_name");
                    number=data.getStringExtra("phone_number");
                    String contactID=data.getStringExtra("contact_id");
                    if (contactID!=null) {
                        Cursor cursor = getContentResolver()
                                .query(ContactsContract.Contacts.CONTENT_URI,null,
                                        ContactsContract.Contacts._ID + "=?", new String[]{contactID}, null);
                        if (cursor.getCount() >= 1 && cursor.moveToFirst()) {
                            int photoID = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                thumbUri = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                            } else {
                                try {
                                    thumbUri = Utils.getPhotoUriById(this, cursor.getLong(photoID)).getPath();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }

                // A null or empty number aborts with a toast, whatever contactAction is.
                if (number==null ||number.equals("")) {
                    Utils.shownToast(this, "No se pudo extraer el número del contacto seleccionado.");
                    return;
                }
                switch (contactAction){
                    case QRREMOTECONTACT: {

                        Bundle guest=new Bundle();
                        Bundle data2=new Bundle();
                        // The contact card is a bundle keyed by the Insert.NAME and Insert.PHONE
                        // names, encoded as a CONTACT_TYPE QR code at size 250.
                        data2.putString(ContactsContract.Intents.Insert.NAME,name);
                        data2.putString(ContactsContract.Intents.Insert.PHONE, number);

                        final QrCodeEncoder encoder = new QrCodeEncoder(
                                null,
                                data2,
                                "CONTACT_TYPE",
                                BarcodeFormat.QR_CODE.toString(),
                                250);
                        // If encoding throws WriterException, the trace is printed and no dialog
                        // appears.
                        try {
                            Bitmap bitmap=encoder.encodeAsBitmap();
                            // The listener is empty, so closing or tapping the QR dialog triggers
                            // nothing further here.
                            DialogManager.getInstance().showQrImageDialog(this, bitmap, new ClickDismissListener() {
                                @Override
                                public void onDissmis() {

                                }

                                @Override
                                public void onClick(int witch) {

                                }
                            });
                        } catch (WriterException e) {
                            e.printStackTrace();
                        }

                        break;
                    }
                    case QRREMOTECALL: {

                        // Only the number goes into this code, as plain text.
                        final QrCodeEncoder encoder = new QrCodeEncoder(
                        number,
                        null,
                        "TEXT_TYPE",
                        BarcodeFormat.QR_CODE.toString(),
                        250);

                        try {
                            Bitmap bitmap=encoder.encodeAsBitmap();
                            DialogManager.getInstance().showQrImageDialog(this, bitmap, new ClickDismissListener() {
                                @Override
                                public void onDissmis() {

                                }

                                @Override
                                public void onClick(int witch) {

                                }
                            });
                        } catch (WriterException e) {
                            e.printStackTrace();
                        }

                        break;
                    }
                    case SENDSMS:{
                      // Opens an SMS to a mobile number with an empty body; a number that
                      // PhoneNumbers.isMobile rejects gets a toast instead.
                      if (PhoneNumbers.isMobile(number))
                      {
                          DialManager.senSMS(this,number,"");

                      }
                      else
                          Utils.shownToast(this,"Debe seleccionar un número de móvil");
                      break;
                    }
                    case SENDSMSTEXT:{
                        if (PhoneNumbers.isMobile(number))
                        {
                            // Sends pendingText directly, then clears it so a later pick cannot
                            // resend it.
                            DialManager.sendDirectSMS(this,number,pendingText);
                            pendingText=null;

                        }
                        else
                            Utils.shownToast(this,"Debe seleccionar un número de móvil");
                        break;
                    }
                    case CALLNORMAL:{
                        // Normal calls use the number as stored, with no mobile check; hidden and
                        // free calls below require a mobile number and normalize it first.
                        DialManager.doCall(this,number,CallMode.NORMAL);

                        break;
                    }
                    case CALLHIDE:{
                        if (PhoneNumbers.isMobile(number))
                        {
                            DialManager.doCall(this, PhoneNumbers.normalizeNumber(number), CallMode.HIDE);

                        }
                        else
                            Utils.shownToast(this,"Debe seleccionar un número de móvil");
                        break;
                    }
                    case CALLFREE:{
                        if (PhoneNumbers.isMobile(number))
                        {
                            DialManager.doCall(this, PhoneNumbers.normalizeNumber(number), CallMode.FREE);

                        }
                        else
                            Utils.shownToast(this,"Debe seleccionar un número de móvil");
                        break;
                    }
                    case  TRANSFER:
                    {
                        if (PhoneNumbers.isMobile(number))
                        {
                            // Trims and normalizes the number into numberInput and shows the name
                            // in blue. It loads the contact photo, or a default image from the
                            // contact-color resource when thumbUri is null.
                            numberInput.setText(PhoneNumbers.normalizeNumber(number.trim()));
                            nameLabel.setText(name);
                            nameLabel.setTextColor(getResources().getColor(R.color.md_blue_400));
                            if (thumbUri!=null) {
                                final Bitmap photo = Utils.GetBitmapfromUri(this,thumbUri);
                                avatarImage.setImageBitmap(photo);
                            }else {
                                avatarImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), Preferences.getContactColor()));
                            }


                        }
                        else
                            Utils.shownToast(this,"El contacto seleccionado no es válido");
                      break;
                    }

                }

            }
        }else if(requestCode == 1236){
            // Request 1236 writes the returned data URI as text into phoneInput when that field
            // exists.
            if (resultCode == -1 ) {

                if(phoneInput!=null )
                {
                    phoneInput.setText(data.getData().toString());

                }
            }}
        // super runs for every request code, after any handling above.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
