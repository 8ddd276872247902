/*
 * In-memory list of credentials keyed by username. Only the username-and-password add refuses a
 * username already present, while add(Credential) and setCredentials store whatever they get.
 */
package com.obtetia.qvacall.qvacall_core.util;

import java.util.ArrayList;
import java.util.List;

public class CredentialStore {
    private List<Credential> credentials = new ArrayList<>();

    public boolean isEmpty(){
        return  credentials.size() == 0;
    }

    public void add(Credential credential){
        credentials.add(credential);
    }

    /**
     * Same as the three-argument add with pin 0.
     */
    public void add(String username, String password){
        add(username, password, 0);
    }

    public void remove(Credential credential){
        credentials.remove(credential);
    }

    /**
     * If the username is already stored, the call does nothing and the existing password and pin
     * stay.
     */
    public void add(String username, String password, int pin){
        if(isusernameSave(username) == true){
            return;
        }

        Credential credential = new Credential();
        credential.setUsername(username);
        credential.setPass(password);
        credential.setPincode(pin);
        credential.setRedundantData("dfezhtn3r96ca1vfsuxwl1998");

        credentials.add(credential);
    }

    /**
     * Returns the store's own list, so changes made through it change the store.
     */
    public List<Credential> getCredentials() {
        return credentials;
    }

    public void setCredentials(List<Credential> credentials) {
        this.credentials = credentials;
    }

    public boolean isusernameSave(String username){
        for (Credential credential: credentials) {
            if(credential.getUsername().equals(username) == true){
                return true;
            }
        }

        return  false;
    }

    /**
     * Returns the first credential whose username equals the given one, or null if there is none.
     */
    public Credential getUser(String username){
        for (Credential credential: credentials) {
            if(credential.getUsername().equals(username) == true){
                return credential;
            }
        }

        return null;
    }
}
