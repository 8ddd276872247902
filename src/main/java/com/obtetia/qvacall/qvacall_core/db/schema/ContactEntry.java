/*
 * One schema entry: title, description, its phone type and its fields, with lookup of a field
 * value by attribute.
 */
package com.obtetia.qvacall.qvacall_core.db.schema;

import java.util.ArrayList;

public class ContactEntry {
    private String title, description;
    private PhoneType type;
    private ArrayList<ContactField> fields;

    /**
     * Replaces a null description with an empty string and keeps it, so this never returns null.
     */
    public String getDescription() {
        if(description == null)
            description = "";
        return description;
    }

    public String getTitle() {
        return title;
    }

    public PhoneType getType() {
        return type;
    }

    public ArrayList<ContactField> getFields() {
        if(fields==null)
            return new ArrayList<>();
        return fields;
    }

    /**
     * Returns the first matching field's value; no match gives an empty string, the same as a
     * field with an empty value.
     */
    public String getFieldValue(ContactAttribute type){
        for (ContactField contactField : getFields()) {
            if(contactField.getType().equals(type))
                return contactField.getValue();
        }

        return "";
    }
}
