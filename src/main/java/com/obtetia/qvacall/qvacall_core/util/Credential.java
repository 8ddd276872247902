package com.obtetia.qvacall.qvacall_core.util;

/**
 * One saved account: the username, its password, an optional PIN (0 means none) and an optional
 * alias shown instead of the username. Stored through Hawk and written to backups with Gson, so
 * the field names are the stored format.
 */
public class Credential {
    private String username;
    private String pass;
    private int pincode;
    private String redundantData;
    private String alias;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public int getPincode() {
        return pincode;
    }

    public void setPincode(int pincode) {
        this.pincode = pincode;
    }

    public void setRedundantData(String redundantData) {
        this.redundantData = redundantData;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
