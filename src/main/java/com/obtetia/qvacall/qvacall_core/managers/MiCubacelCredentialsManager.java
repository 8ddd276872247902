package com.obtetia.qvacall.qvacall_core.managers;

import android.content.Context;

import com.obtetia.qvacall.qvacall_core.util.Credential;

import java.util.List;

/**
 * The saved self-care (Mi Cubacel) accounts: a phone number, its password and the alias the
 * self-care site reported, kept in the same way as CredentialsManager keeps the Wi-Fi accounts.
 */
public class MiCubacelCredentialsManager {
    private static final CredentialsManager.Accounts accounts = new CredentialsManager.Accounts("micubacel_credentials");

    public static void init(Context context) {
        accounts.load();
    }

    public static List<Credential> get() {
        return accounts.get();
    }

    public static boolean isEmpty() {
        return accounts.isEmpty();
    }

    /**
     * An account already saved under this username is kept as it is.
     */
    public static void add(Credential credential) {
        accounts.add(credential);
    }

    public static void add(List<Credential> credentials) {
        accounts.add(credentials);
    }

    public static void remove(Credential credential) {
        accounts.remove(credential);
    }

    public static boolean isPinCodeEnable(String username) {
        return accounts.isPinCodeEnable(username);
    }

    public static boolean checkPinCode(String username, int pin) {
        return accounts.checkPinCode(username, pin);
    }

    public static void setPinCode(String username, int pin) {
        accounts.setPinCode(username, pin);
    }

    public static void resetCode(String username) {
        accounts.setPinCode(username, 0);
    }
}
