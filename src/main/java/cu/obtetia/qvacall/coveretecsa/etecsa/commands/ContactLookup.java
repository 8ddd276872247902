/*
 * Matches phone numbers against the device's contact phone rows and keeps matches in
 * ContactRegistryCache. The three number lookups reject null and numbers of five or fewer
 * characters, normalize with PhoneNumbers.normalizeNumber, and check the cache before querying the
 * contacts provider. getPhotoUri and findContactByNumber scan every phone row and compare
 * normalized forms in Java. findContactByAnyFormat lets the provider filter on two exact string
 * forms. getBirthdays walks all rows, skips repeated normalized numbers, and builds Birthday
 * entries for mobile numbers from PhoneRegistry data.
 */
package cu.obtetia.qvacall.coveretecsa.etecsa.commands;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.provider.ContactsContract;

import com.obtetia.qvacall.qvacall_core.util.PhoneNumbers;

import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.Birthday;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.ContactPhoneRegistry;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.PhoneRegistry;
import cu.obtetia.qvacall.coveretecsa.etecsa.helpers.registry.ContactRegistryCache;

import java.util.ArrayList;
import java.util.List;

public class ContactLookup {

    /**
     * Only the number and photo columns are read, which is all getPhotoUri needs to match and
     * answer.
     */
    private static final String[] NUMBER_PROJECTION={
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.PHOTO_URI
    };
    /**
     * Adds the contact id and display name so a ContactPhoneRegistry can be built from a matching
     * row.
     */
    private static final String[] FULL_PROJECTION = {
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.PHOTO_URI
    };

    public static String getPhotoUri(Context context, String number) {
        if (number == null)
            return null;

        // Short inputs such as "12345" return null without touching the cache or the provider.
        if(number.length() <= 5) {
            return null;
        }

        // The cache is queried with the normalized form. A cache hit answers with its stored photo
        // URI, which may itself be null.
        number = PhoneNumbers.normalizeNumber(number);

        // numbers already in the cache are not looked up again
        PhoneRegistry cacheRegistry = ContactRegistryCache.lookup(number);
        if(cacheRegistry != null)
            return cacheRegistry.getPhotouri();

        String photoUri = null;
        // No selection is given, so every phone row is returned and matching is linear in the
        // number of rows.
        Cursor cursor =  context.getContentResolver()
                .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, NUMBER_PROJECTION, null, null, null);
        if(cursor!=null)
        {
            // An empty contact list gives null.
            if (!cursor.moveToFirst()) {
                cursor.close();
                return null;
            }

            int nameIndex = cursor.getColumnIndex(
                    ContactsContract.CommonDataKinds.Phone.NUMBER);
            int uriIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI);
            do
            {
                String callerNumber = cursor.getString(nameIndex);
                // A row whose number is null ends the search with null.
                if(callerNumber == null)
                    return null;
                // Both sides are normalized before comparing, so formatting that normalizeNumber
                // removes does not block a match. The first matching row wins.
                if(number.equals(PhoneNumbers.normalizeNumber(callerNumber)))
                {
                    photoUri = cursor.getString(uriIndex);
                    return photoUri;
                }
            }
            while (cursor.moveToNext());
            cursor.close();
        }
        return null;
    }

    public static ContactPhoneRegistry findContactByNumber(Context context, String number) {
        if (number == null)
            return null;

        if(number.length() <= 5) {
            return null;
        }

        // From API 23 the READ_CONTACTS permission is checked at run time. Without it the method
        // returns null and callers fall through to their next lookup.
        if (Build.VERSION.SDK_INT  >= 23)
            if (context.checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
                return null;

        number = PhoneNumbers.normalizeNumber(number);

        ContactPhoneRegistry cacheRegistry = ContactRegistryCache.lookup(number);

        if (cacheRegistry != null)
            return cacheRegistry;

        // Same full scan as getPhotoUri, but with the projection needed to build a contact.
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, FULL_PROJECTION, null, null, null);
        cursor.moveToFirst();

        int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
        int name2Index = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        int contactId = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);

        int uriIndex = -1;
        // The PHOTO_URI column is used from API 11. Below that, the photo path is fetched by
        // contact id, and any exception there makes the whole lookup return null.
        if (Build.VERSION.SDK_INT >= 11)
            uriIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI);

        // An empty cursor skips the loop and returns null.
        if (cursor.getCount() != 0) {
            do {
                String callerNumber = cursor.getString(nameIndex);
                if (callerNumber == null)
                    return null;
                if (number.equals(PhoneNumbers.normalizeNumber(callerNumber))) {
                    String photoUri;
                    if (Build.VERSION.SDK_INT >= 11)
                        photoUri = cursor.getString(uriIndex);
                    else {
                        try {
                            photoUri = Utils.getPhotoUriById(context, cursor.getLong(contactId)).getPath();
                        } catch (Exception e) {
                            return null;
                        }
                    }
                    // The registry keeps the number exactly as stored in the contact, not the
                    // normalized form. Caching it lets repeated calls from the same number skip
                    // the scan.
                    ContactPhoneRegistry contact =
                            new ContactPhoneRegistry(cursor.getLong(contactId), cursor.getString(name2Index), photoUri, callerNumber);
                    ContactRegistryCache.cache(contact);
                    cursor.close();
                    return contact;
                }
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        return null;
    }

    //TODO: optimizarla :D
    public static List<Birthday> getBirthdays(Context context) {
        List<Birthday> birthdays = new ArrayList<>();

        // Without permission the user gets a toast and an empty list, not null.
        if (Build.VERSION.SDK_INT >= 23)
            if (context.checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED){
                Utils.shownToast(context, "No hay permisos para leer contactos.");
                return birthdays;
            }

        Cursor cursor =  context.getContentResolver()
                .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, FULL_PROJECTION, null, null, null);

        // canread is false when there are no phone rows, and the result is then an empty list.
        boolean canread = cursor.moveToFirst();

        int nameIndex = cursor.getColumnIndex(
                ContactsContract.CommonDataKinds.Phone.NUMBER);
        int name2Index = cursor.getColumnIndex(
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);

        int uriIndex = -1;

        int contactId = cursor.getColumnIndex(
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID);

        if (Build.VERSION.SDK_INT >= 11)
            uriIndex = cursor.getColumnIndex(
                    ContactsContract.CommonDataKinds.Phone.PHOTO_URI);
        List<String> phoneList = new ArrayList<>();
        if(canread){
            do
            {
                String callerNumber = cursor.getString(nameIndex);
                String compressed = PhoneNumbers.normalizeNumber(callerNumber);
                // Deduplicates on the normalized number with List.contains, so a contact saved
                // twice in formats that normalize alike is processed once. The check is linear per
                // row.
                if (phoneList.contains(compressed))
                    continue;
                phoneList.add(compressed);
                // Only mobile numbers are checked for birthdays.
                if(PhoneNumbers.isMobile(compressed)){
                    String uri;
                    if (Build.VERSION.SDK_INT >= 11)
                        uri = cursor.getString(uriIndex);
                    else {
                        try {
                            uri = Utils.getPhotoUriById(context, cursor.getLong(contactId)).getPath();
                        } catch (Exception e) {
                            // On old API levels a failed photo lookup returns null for the whole
                            // call, not a partial list.
                            return null;
                        }
                    }
                    // The raw stored number is passed. A null registry means nothing is added for
                    // this row.
                    PhoneRegistry registry = PhoneRegistry.searchNumberInMovil(context, callerNumber, true);
                    if (registry != null){
                        registry.setPhotouri(uri);
                        // Birthday.convert may return null, and such rows are skipped. A missing
                        // number is filled from the contact row.
                        Birthday birthday = Birthday.convert(registry, cursor.getString(name2Index));
                        if (birthday != null){
                            if (birthday.getNumber() == null)
                                birthday.setNumber(callerNumber);
                            birthdays.add(birthday);
                        }
                    }
                }

            }while (cursor.moveToNext());
        }
        cursor.close();
        return birthdays;
    }

    public static ContactPhoneRegistry findContactByAnyFormat(Context context, String number)
    {
        if (number == null)
            return null;

        if(number.length() <= 5)
            return null;

        if (Build.VERSION.SDK_INT  >= 23)
            if (context.checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
                return null;

        String originalNumber = PhoneNumbers.normalizeNumber(number);

        ContactPhoneRegistry cacheRegistry = ContactRegistryCache.lookup(originalNumber);
        if(cacheRegistry != null )
            return cacheRegistry;

        // The provider matches the NUMBER column exactly against the normalized form or its
        // international form. Contacts stored in any other formatting are missed here, which is
        // why the full scan exists as a later fallback.
        Cursor cursor =  context.getContentResolver()
                .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        FULL_PROJECTION, ContactsContract.CommonDataKinds.Phone.NUMBER + " = ? OR " +ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?",
                        new String[]{originalNumber,PhoneNumbers.toInternational(originalNumber)},
                        null);

        int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
        int name2Index = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        int contactId = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
        int uriIndex = -1;
        if (Build.VERSION.SDK_INT >= 11)
            uriIndex = cursor.getColumnIndex(
                    ContactsContract.CommonDataKinds.Phone.PHOTO_URI);

        // The cursor starts before the first row, so moveToNext reads row one. The body always
        // returns, so at most the first matching row is used.
        while(cursor.moveToNext())
        {
            String callerNumber = cursor.getString(nameIndex);

            // A null stored number returns null without trying further rows.
            if(callerNumber == null)
                return null;

            String photo_uri;
            if (Build.VERSION.SDK_INT >= 11)
                photo_uri = cursor.getString(uriIndex);
            else {
                try {
                    photo_uri = Utils.getPhotoUriById(context, cursor.getLong(contactId)).getPath();
                } catch (Exception e) {
                    return null;
                }
            }
            String normalizedNumber = PhoneNumbers.normalizeNumber(callerNumber);
            ContactPhoneRegistry contact = new ContactPhoneRegistry(cursor.getLong(contactId),cursor.getString(name2Index),photo_uri,callerNumber);
            ContactRegistryCache.cache(contact);

            cursor.close();
            return contact;
        }
        cursor.close();
        return  null;
    }
}
