/*
 * Autocomplete text field that suggests phone numbers from the device contacts and writes the
 * picked number into itself. Construction wires an adapter over a shared list and starts a
 * background scan that reads contacts, filters numbers by the only-mobile or only-fixed flags,
 * normalizes them and posts the new list to the main thread. Changing either flag to a new value
 * starts another scan. Picking a suggestion sets the text from its number and passes its name to
 * the registered listener.
 */
package com.obtetia.qvacall.qvacall_core.views;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.obtetia.qvacall.qvacall_core.R;
import com.obtetia.qvacall.qvacall_core.adapter.ContactAdapter;
import com.obtetia.qvacall.qvacall_core.util.AndroidUtils;
import com.obtetia.qvacall.qvacall_core.util.PhoneNumbers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AutoCompleteMobileContactView extends AppCompatAutoCompleteTextView {
    /*Implementacion de un AutoComplete desplegable*/
    /*Clase util para el autocompletado de contactos*/

    private Context mContext;
    public static final String TAG = "AutoCompleteContactView";
    /**
     * Backing list shared with the adapter; it is replaced only on the main thread, in the
     * runnable posted at the end of PopulatePeopleList.
     */
    ArrayList<Map<String,String>> mPeopleList;
    ContactAdapter adapter;
    private onSelelectNumber listener;

    /**
     * The two flags pick one of three filters in PopulatePeopleList: mobile only (the default),
     * fixed only, or every number when both are false; the setters keep them from both being true.
     */
    private boolean onlyMobile=true;
    private boolean onlyFix=false;

    public AutoCompleteMobileContactView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AutoCompleteMobileContactView(Context context) {
        this(context, null);
    }

    private void init(final Context context)
    {
        mContext = context;
        mPeopleList = new ArrayList<>();
        adapter = new ContactAdapter(context, R.layout.card_item_transfer, mPeopleList);
        setThreshold(1);//Numero de caracteres a partir de los cuales comienza a buscar

        setAdapter(adapter);

        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each suggestion is a map with the keys Name, Phone, Photo and Type; the keys
                // come from a HashMap, so whether the text is set before or after the listener
                // gets the name is not fixed.
                Map<String,String> map=((Map<String,String>)parent.getItemAtPosition(position));
                for(String key:map.keySet()){
                    if(key.equals("Phone")){
                        String ps=map.get(key);
                        // In only-mobile mode a number that fails the mobile check is not written
                        // here and a toast is shown; outside that mode the number is formatted
                        // with no mobile check.
                        if(isOnlyMobile()) {

                            if(PhoneNumbers.isMobile(ps))
                                setText(PhoneNumbers.toFullNumber(ps));
                            else
                                AndroidUtils.showToast(context,"El número seleccionado no es un móvil.");
                        }
                        else
                            setText(PhoneNumbers.formatNumber(ps));
                    }
                    else if(key.equals("Photo")){
                        String ps=map.get(key);
                    }else if("Name".equals(key)&&listener!=null){
                        listener.select(map.get(key));
                    }
                }
            }
        });

        // The scan runs off the main thread because it makes one phone query per contact with
        // numbers; suggestions stay empty until its result is posted.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                //Get all people from contacts
                PopulatePeopleList(mContext);
            }
        });
        thread.start();
    }

    @Override
    public void onFilterComplete(int count) {
        super.onFilterComplete(count);
        if (count == 0) {
            dismissDropDown();
        }
    }

    public boolean isOnlyMobile() {
        return onlyMobile;
    }

    public boolean isOnlyFix() {
        return onlyFix;
    }

    public void setOnlyMobile(boolean onlyMobile) {
        // A scan starts only when the value changes; setting the current value again only repeats
        // the assignments below.
        if(this.onlyMobile!=onlyMobile)
        {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    //Get all people from contacts
                    PopulatePeopleList(mContext);
                }
            });
            thread.start();
        }
        // Turning mobile-only on forces fixed-only off, but turning it off leaves fixed-only
        // alone, so setOnlyMobile(false) from the default state gives the unfiltered list.
        this.onlyMobile = onlyMobile;
        //si esta mobil no puede fijo
        if(onlyMobile)
            this.onlyFix=false;
    }

    public void setOnlyFix(boolean onlyFix) {
        if(this.onlyFix!=onlyFix)
        {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    //Get all people from contacts
                    PopulatePeopleList(mContext);
                }
            });
            thread.start();
        }
        // Mirror of setOnlyMobile: from the default state, setOnlyFix(true) sees a change, starts
        // a scan, then clears onlyMobile so the flags are never both true.
        this.onlyFix = onlyFix;
        //si esta fijo no puede ser mobil
        if(this.onlyFix)
            this.onlyMobile=false;
    }

    /**
     * Synchronized on the view, so scans from the constructor and the setters run one after
     * another; each posts its full result, and the last one posted is what the adapter shows.
     */
    public synchronized void PopulatePeopleList(Context context) {
        final ArrayList<Map<String,String>> peopleList = new ArrayList<>();
        ContentResolver cr = context.getContentResolver();
        // Without the contacts permission on Android 6 and later no query is made, and the empty
        // list is still posted, clearing any suggestions shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context.checkSelfPermission(android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {

        } else{
            Cursor people = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
            while (people.moveToNext()) {
                String name = people.getString(people.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                String id = people.getString(people.getColumnIndex(ContactsContract.Contacts._ID));
                String hasPhone = people.getString(people.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                String photo;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    photo = people.getString(people.getColumnIndex(ContactsContract.Contacts.Photo.PHOTO_URI));
                } else {
                    photo = null;
                }

                // Contacts whose HAS_PHONE_NUMBER parses to zero skip the phone query.
                if (Integer.parseInt(hasPhone) > 0) {
                    // You now have the contact id, so query its phone numbers
                    Cursor phones = context.getContentResolver().query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id,
                            null,
                            null);
                    while (phones.moveToNext()) {
                        String phone = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        // Rows missing a number or a type are dropped before filtering.
                        if (phone == null) {
                            continue;
                        }
                        String phoneType = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                        if (phoneType == null) {
                            continue;
                        }

                        if(isOnlyMobile()) {
                            if(!PhoneNumbers.isMobile(phone))
                                continue;
                        }
                        else if(isOnlyFix()){
                            // The fixed-line rule keeps a number only when it is not mobile and a
                            // non-empty area code is extracted from it.
                            String operatorCode= PhoneNumbers.extractAreaCode(phone);
                            if(!(!PhoneNumbers.isMobile(phone) && !operatorCode.isEmpty()))
                                continue;
                        }

                        // Normalizing to the full form makes the same number saved with different
                        // formatting produce equal maps.
                        phone= PhoneNumbers.removeFormatting(phone);
                        phone= PhoneNumbers.toFullNumber(phone);

                        Map<String, String> NamePhoneType = new HashMap<String, String>();
                        NamePhoneType.put("Name", name);
                        NamePhoneType.put("Phone", phone);
                        NamePhoneType.put("Photo", photo);
                        // Any type code other than 1, 2 or 3 gets the label "Otros".
                        if (phoneType.equals("3"))
                            NamePhoneType.put("Type", "Trabajo");
                        else if (phoneType.equals("1"))
                            NamePhoneType.put("Type", "Casa");
                        else if (phoneType.equals("2"))
                            NamePhoneType.put("Type", "Movil");
                        else
                            NamePhoneType.put("Type", "Otros");

                        // contains compares maps by value, so an entry with the same name, number,
                        // photo and type is added once.
                        if (!peopleList.contains(NamePhoneType)) {
                            peopleList.add(NamePhoneType);
                        }
                    }
                    phones.close();
                }
            }
            people.close();
        }
        // peopleList is a fresh local list, so after posting the background thread no longer
        // touches what the adapter shows.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mPeopleList.clear();
                mPeopleList.addAll(peopleList);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Receives the contact's display name when a suggestion is picked; only one listener is kept,
     * and with null the name is not passed on.
     */
    public interface onSelelectNumber{
        void select(String ps);
    }

    public void setListener(onSelelectNumber listener) {
        this.listener = listener;
    }
}
