/*
 * Picks one phone number from the device contacts and returns it as the activity result. onCreate
 * applies the saved theme, reads the "only_movil" action into onlyMobile, and on Android M or
 * later asks for READ_CONTACTS before showing ContactsFragment. A granted request recreates the
 * activity; a denied one finishes it. onDuration receives a contact id, normalizes and
 * de-duplicates that contact's numbers, and shows them in a dialog. The chosen number is returned
 * with RESULT_OK and the extras contact_id, phone_number and contact_name.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Activitys;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.obtetia.dialog.MaterialDialogFragment;
import com.obtetia.qvacall.qvacall_core.util.PhoneNumbers;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.contacts.ContactsFragment;
import cu.obtetia.qvacall.coveretecsa.UI.adapters3.PhoneNumberAdapter;
import cu.obtetia.qvacall.coveretecsa.UI.adapters.dialogs.DialogManager;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.CallEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsPickerActivity extends BaseActivity2 implements CallEventListener {
    /**
     * Static field, reassigned on every onCreate from the intent action, so it holds the value
     * from the most recent launch.
     */
    public static boolean onlyMobile;

    @Override
    protected void onCreate(Bundle bundle) {
        Preferences.Init(this);
        // The theme must be set before super.onCreate so that it applies to the views being
        // inflated.
        setTheme(Preferences.getStyle());
        super.onCreate(bundle);
        setContentView(R.layout.activity_contacts);
        // The action "only_movil" limits the offered numbers to mobile ones; any other or missing
        // action allows all numbers.
        if (getIntent().getAction() != null && getIntent().getAction().equals("only_movil"))
            onlyMobile = true;
        else
            onlyMobile = false;
        // On M and later, without READ_CONTACTS, a dialog appears: "Otorgar" requests the
        // permission and "Cancelar" finishes. On older versions, or when the permission is already
        // held, the list is shown directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission("android.permission.READ_CONTACTS") != PackageManager.PERMISSION_GRANTED) {
            MaterialDialogFragment m = new MaterialDialogFragment();
            m.setActivity(this);
            m.setTitle("Información");
            m.setMessage("Para usar esta función la aplicacion debe tener permisos para leer los contactos.");
            m.setPositiveButton("Otorgar", new View.OnClickListener() {
                @RequiresApi(api = Build.VERSION_CODES.M)
                @Override
                public void onClick(View v) {
                    List<String> listPermissionsNeeded = new ArrayList<>();
                    if (checkSelfPermission("android.permission.READ_CONTACTS") != PackageManager.PERMISSION_GRANTED)
                        listPermissionsNeeded.add("android.permission.READ_CONTACTS");
                    if (listPermissionsNeeded.size() > 0) {
                        requestPermissions(listPermissionsNeeded.toArray(new String[0]), 90);
                    }
                }
            });
            m.setNegativeButton("Cancelar", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            m.showDialog();
        } else {
            showContactList();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 90: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // recreate() runs onCreate again, now with the permission held, which reaches
                    // showContactList. A denial, or an empty result from a cancelled request,
                    // finishes the activity.
                    recreate();
                } else {
                    finish();
                }
                return;
            }
        }
    }

    public void showContactList() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_container, new ContactsFragment());
        ft.commit();
        // Back button and title are set after the fragment transaction is queued.
        showBackButton(true);
        setTitle("Seleccione un contacto");
    }

    @Override
    public void onDuration(long positionId) {
        // positionId is used as the CONTACT_ID selection argument, so it must be a contacts row id
        // for any rows to match.
        Uri queryUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String projection[] = new String[]{ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.LABEL};
        String selectionArgs[] = new String[]{Long.toString(positionId)};
        Cursor c = getContentResolver().query(queryUri, projection, ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                + "=?", selectionArgs, null);
        Map<String, String> numberMap = new HashMap<>();
        String contactName = null;
        String number, contactNativeNumber;
        if (c.moveToFirst()) {
            do {
                // The display name is taken from the first row only; every row belongs to the same
                // contact.
                if (contactName == null)
                    contactName = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                number = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                // contactNativeNumber keeps the number as stored; number is normalized below and
                // used as the map key.
                contactNativeNumber = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                number = PhoneNumbers.removeFormatting(number);
                // Mobile numbers are expanded to full form. Other numbers are formatted with their
                // extracted area code, which parseInt expects to be digits, or normalized when no
                // code is found.
                if (PhoneNumbers.isMobile(number))
                    number = PhoneNumbers.toFullNumber(number);
                else {
                    String code = PhoneNumbers.extractAreaCode(number);
                    if (code != null)
                        number = PhoneNumbers.formatWithAreaCode(number, Integer.parseInt(code));
                    else
                        number = PhoneNumbers.normalizeNumber(number);
                }
                // Duplicates are removed by normalized number, and the first row's stored spelling
                // is kept. For example, two rows whose numbers normalize to the same value give
                // one entry. In only-mobile mode, non-mobile numbers are dropped.
                if (onlyMobile) {
                    if (PhoneNumbers.isMobile(number) && !numberMap.containsKey(number)) {
                        numberMap.put(number, contactNativeNumber);
                    }
                } else {
                    if (!numberMap.containsKey(number)) {
                        numberMap.put(number, contactNativeNumber);
                    }
                }
            } while (c.moveToNext());

            // The list comes from a HashMap key set, so its order is unspecified and may differ
            // from the contact's row order.
            List<String> contacNumbers = new ArrayList<>();
            contacNumbers.addAll(numberMap.keySet());
            final PhoneNumberAdapter ca = new PhoneNumberAdapter(ContactsPickerActivity.this, contacNumbers);
            // The dialog's listener returns the chosen number exactly as this activity's own
            // onResult does; its other callbacks do nothing.
            DialogManager.getInstance().showContactPhonesDialog(ContactsPickerActivity.this, ca, contactName, positionId, onlyMobile, new CallEventListener() {
                @Override
                public void onDuration(long positionId) {

                }

                @Override
                public void onResult(String number, String nativeNumber, String name) {
                    Intent i = new Intent();
                    i.putExtra("contact_id", number);
                    i.putExtra("phone_number", nativeNumber);
                    i.putExtra("contact_name", name);
                    setResult(Activity.RESULT_OK, i);
                    finish();
                }

                @Override
                public void onEnd() {

                }
            });
        } else {
            // Reached when the contact id matches no phone rows.
            Utils.shownToast(this, "Contacto corrupto, revise la información.");
        }
    }

    @Override
    public void onEnd() {
        Utils.shownToast(this, "Contacto no valido.");
    }

    @Override
    public void onResult(String number, String nativeNumber, String name) {
        // Despite its name, contact_id holds the normalized number; phone_number holds the number
        // as stored.
        Intent i = new Intent();
        i.putExtra("contact_id", number);
        i.putExtra("phone_number", nativeNumber);
        i.putExtra("contact_name", name);
        setResult(Activity.RESULT_OK, i);
        finish();
    }
}
