package com.obtetia.qvacall.qvacall_core.managers;

import android.content.Context;

import com.obtetia.qvacall.qvacall_core.util.Credential;
import com.obtetia.qvacall.qvacall_core.util.CredentialStore;
import com.orhanobut.hawk.Hawk;

import java.util.List;

/**
 * The saved Wi-Fi (Nauta internet) accounts. They are kept in a CredentialStore that Hawk holds
 * under its own key: init loads it, every change writes it back. get() returns the live list, so
 * an account taken from it can be handed back to remove.
 */
public class CredentialsManager {
    private static final Accounts accounts = new Accounts("wifi_credentials");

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
     * An account already saved under this username keeps its password and PIN.
     */
    public static void add(String username, String password) {
        accounts.add(username, password);
    }

    /**
     * Restores accounts from a backup, skipping usernames already saved.
     */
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

    /**
     * One list of accounts stored in Hawk under one key. Each credentials manager keeps its own.
     * The store is read from Hawk on first use when init has not run in this process yet, so Hawk
     * must be built before that.
     */
    static class Accounts {
        private final String key;
        private CredentialStore store;

        Accounts(String key) {
            this.key = key;
        }

        synchronized void load() {
            store = Hawk.get(key, new CredentialStore());
        }

        synchronized CredentialStore store() {
            if (store == null)
                load();
            return store;
        }

        private void save() {
            Hawk.put(key, store());
        }

        List<Credential> get() {
            return store().getCredentials();
        }

        boolean isEmpty() {
            return store().isEmpty();
        }

        void add(String username, String password) {
            store().add(username, password);
            save();
        }

        void add(Credential credential) {
            if (!store().isusernameSave(credential.getUsername())) {
                store().add(credential);
                save();
            }
        }

        void add(List<Credential> credentials) {
            for (Credential credential : credentials)
                add(credential);
        }

        /**
         * Matched by username, so an account read before the last load is still found.
         */
        void remove(Credential credential) {
            store().remove(store().getUser(credential.getUsername()));
            save();
        }

        /**
         * A PIN of 0 means none is set.
         */
        boolean isPinCodeEnable(String username) {
            Credential credential = store().getUser(username);
            return credential != null && credential.getPincode() != 0;
        }

        boolean checkPinCode(String username, int pin) {
            Credential credential = store().getUser(username);
            return credential != null && credential.getPincode() == pin;
        }

        void setPinCode(String username, int pin) {
            Credential credential = store().getUser(username);
            if (credential != null) {
                credential.setPincode(pin);
                save();
            }
        }
    }
}
