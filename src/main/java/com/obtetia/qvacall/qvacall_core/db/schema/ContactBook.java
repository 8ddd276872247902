/*
 * Schema entries, with lookup of the first entry for a phone type, or null. A null list reads as a
 * fresh empty list, so adding to that list stores nothing.
 */
package com.obtetia.qvacall.qvacall_core.db.schema;

import java.util.ArrayList;

public class ContactBook {
    private ArrayList<ContactEntry> entries;

    public ArrayList<ContactEntry> getEntries() {
        if(entries==null)
            return new ArrayList<>();
        return entries;
    }

    public ContactEntry findEntry(PhoneType type){
        for (ContactEntry ce : getEntries()) {
            if(ce.getType().equals(type))
                return ce;
        }

        return null;
    }
}
