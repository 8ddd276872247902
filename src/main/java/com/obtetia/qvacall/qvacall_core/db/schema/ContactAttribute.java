/*
 * Kinds of contact field, each with a Spanish display label; ContactField and
 * ContactEntry.getFieldValue match fields by these constants.
 */
package com.obtetia.qvacall.qvacall_core.db.schema;

public enum ContactAttribute {
    NAME("Nombre"), SURNAME("Apellido"), NUMBER("Número"), IDENTIFICATION("Identificación"), ADDRESS("Dirección"), PROVINCE("Provincia"), BIRTHDAY("Cumpleaños");

    String label;

    ContactAttribute(String label){
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
