/*
 * One schema field: an attribute kind and a string value, which ContactUtils.detectPhoneType uses
 * as a cursor column name.
 */
package com.obtetia.qvacall.qvacall_core.db.schema;

public class ContactField {
    private String value;
    private ContactAttribute type;

    public String getValue() {
        return value;
    }

    public ContactAttribute getType() {
        return type;
    }
}
