/*
 * Contact helpers: detectPhoneType matches a cursor's columns against the stored schema entries to
 * choose a phone type. parseBirthday reads the first six digits of a numeric string as year, month
 * and day into a Calendar. ageOf and yearsBetween turn such a Calendar into whole years.
 */
package com.obtetia.qvacall.qvacall_core.util;

import android.content.Context;
import android.database.Cursor;

import com.obtetia.qvacall.qvacall_core.db.schema.ContactEntry;
import com.obtetia.qvacall.qvacall_core.db.schema.ContactField;
import com.obtetia.qvacall.qvacall_core.db.schema.PhoneType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class ContactUtils {
    private static final String[] PROJECTION = {"data1", "photo_uri"};

    /**
     * Tries schema entries with the most fields first. Returns the type of the first entry whose
     * field count fits the cursor's column count and whose columns are all found. Otherwise
     * returns MOVIL.
     */
    public static PhoneType detectPhoneType(Context activity, Cursor cursor){
        ArrayList<ContactEntry> items = AppPreferences.getSchema(activity).getEntries();

        // An entry with more fields than the cursor has columns cannot match, so it is skipped.
        int cul = cursor.getColumnNames().length;

        // order by the most fields first
        Collections.sort(items, new Comparator() {
            @Override
            public int compare(Object o, Object t1) {
                return compareBySize((ContactEntry)o, (ContactEntry)t1);
            }

            // f2 minus f1 sorts descending: sizes 2 and 5 give 3, so the 5-field entry is checked
            // first and wins over any entry whose fields are a subset of it.
            public int compareBySize (ContactEntry f1, ContactEntry f2){
                return f2.getFields().size ()-f1.getFields().size ();
            }
        });

        for (ContactEntry ce : items) {
            if(ce.getFields().size() > cul)
                continue;

            Boolean allColumnFound = true;
            for (ContactField field : ce.getFields()) {
                try{
                    // Each field's value is treated as a column name; getColumnIndex returns -1
                    // for a missing one.
                    if (cursor.getColumnIndex(field.getValue()) < 0)
                        allColumnFound = false;
                } catch (Exception e){
                    allColumnFound = false;
                }
            }

            if(allColumnFound)
                return ce.getType();
        }

        return PhoneType.MOVIL;
    }

    /**
     * Needs a numeric string longer than six characters; any other input, or any parse error,
     * returns null. Digits 90 03 15 give year 1990, month index 2 and day 15; the time of day
     * stays at the moment of the call.
     */
    public static Calendar parseBirthday(String birthday){
        Boolean isNumeric = true;
        try{
            Float.parseFloat(birthday);
        }
        catch(Exception ex){
            isNumeric = false;
        }

        try {
            if(birthday!=null && isNumeric && birthday.length() > 6) {
                String anio = birthday.substring(0, 2);
                String mes = birthday.substring(2, 4);
                String dia = birthday.substring(4, 6);

                Calendar calendar = Calendar.getInstance();
                calendar.get(Calendar.DATE);
                calendar.get(Calendar.MONTH);

                int today = calendar.get(Calendar.YEAR);
                int year = Integer.parseInt(anio) + 2000;

                // A two-digit year yy becomes 20yy only when that is before the current year,
                // otherwise 19yy.
                if(today > year)
                    calendar.set(Calendar.YEAR, year);
                else
                    calendar.set(Calendar.YEAR, Integer.parseInt(anio) + 1900);

                int month = Integer.parseInt(mes.startsWith("0") ? mes.substring(1) : mes);
                calendar.set(Calendar.DATE,  Integer.parseInt(dia));
                // Calendar months are zero-based, hence month - 1.
                calendar.set(Calendar.MONTH, month - 1);

                return calendar;
            }
        } catch (Exception e){}

        return null;
    }

    public static int ageOf(Calendar birthday){
        Calendar now = Calendar.getInstance();

        return yearsBetween(birthday, now);
    }

    /**
     * Subtracts the years, then one more when now's month and day come before the birthday's.
     * Example: birth day 15 and now day 10, in the same month and 34 years apart, give 33.
     */
    public static int yearsBetween(Calendar birthday, Calendar now){
        int age = now.get(Calendar.YEAR) - birthday.get(Calendar.YEAR);

        if(birthday.get(Calendar.MONTH) > now.get(Calendar.MONTH)){
            age --;
        }
        else if(birthday.get(Calendar.MONTH) == now.get(Calendar.MONTH)
                && birthday.get(Calendar.DAY_OF_MONTH) > now.get(Calendar.DAY_OF_MONTH)){
            age --;
        }

        return age;
    }
}
