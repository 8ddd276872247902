package com.obtetia.qvacall.qvacall_core.managers;

import android.content.Context;

import com.obtetia.qvacall.qvacall_core.util.Credential;

import java.util.List;

/**
 * The saved Nauta mail accounts (username@nauta.cu), kept apart from the Wi-Fi accounts in the
 * same way as CredentialsManager keeps those.
 */
public class NautaCredentialsManager {
    private static final CredentialsManager.Accounts accounts = new CredentialsManager.Accounts("nauta_credentials");

    public static void init(Context context) {
        accounts.load();
    }

    public static List<Credential> get() {
        return accounts.get();
    }

    public static boolean isEmpty() {
        return accounts.isEmpty();
    }

    public static void add(String username, String password) {
        accounts.add(username, password);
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
