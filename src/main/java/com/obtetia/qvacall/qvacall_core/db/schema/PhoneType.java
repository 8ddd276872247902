/*
 * Two phone kinds, MOVIL and FIJO, each with a display label; ContactUtils falls back to MOVIL.
 */
package com.obtetia.qvacall.qvacall_core.db.schema;

public enum PhoneType {
    MOVIL("Móvil"), FIJO("Fijo");

    String label;

    PhoneType(String label){
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
