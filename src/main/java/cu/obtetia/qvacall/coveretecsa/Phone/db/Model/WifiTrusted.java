/*
 * Keeps a user list of trusted Wi-Fi networks in Hawk storage under one key, identifying each by
 * BSSID or, failing that, by SSID. Every operation reads the whole list with GetAll, changes it in
 * memory and writes it back with Hawk.put, so Hawk must be initialized before any call.
 */
package cu.obtetia.qvacall.coveretecsa.Phone.db.Model;

import android.content.Context;

import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WifiTrusted {

    static final String TAG = "trusted_wifi_data";

    private String ssid;

    private String bssid;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    /**
     * Creates and stores an empty list on first use. If Hawk throws, the error is printed and the
     * result may be null.
     */
    public static List<WifiTrusted> GetAll(){
        List<WifiTrusted> wifis = null;
        try{
            wifis = Hawk.get(TAG,null);
            if(wifis==null) {
                wifis = new ArrayList<>();
                Hawk.put(TAG,wifis);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return wifis;
    }

    public static List<String> GetAllBssid(){
        List<String> wifis = new ArrayList<>();
        for(WifiTrusted wifi : GetAll()){
            wifis.add(wifi.bssid);
        }

        return wifis;
    }

    /**
     * Entries with a BSSID are rejected when that BSSID is already stored, while SSID-only entries
     * are appended without a duplicate check. The result is a user-facing Spanish message.
     */
    public static String Add(Context ctx, WifiTrusted wifitrusted){
        List<WifiTrusted> wifis = GetAll();
        if(wifitrusted.bssid!=null && !wifitrusted.bssid.isEmpty()){
            if(sameBssid(wifis,wifitrusted.getBssid())==-1){
                wifis.add(wifitrusted);
                Hawk.put(TAG,wifis);
                return "Agregado Correctamente";
            }
            else
                return "Red ya existente";
        }
        else if(wifitrusted.ssid!=null && !wifitrusted.ssid.isEmpty()){
        wifis.add(wifitrusted);
        Hawk.put(TAG,wifis);
        return "Agregado Correctamente";
        }
        else {
            return "Error al guardar";
        }

    }

    /**
     * Returns the index of the first stored entry with this BSSID, or -1. bssid must be non-null,
     * and stored entries without a BSSID never match.
     */
    private static int sameBssid(List<WifiTrusted> wifis,String bssid){
        int index = 0;
        for(WifiTrusted wf : wifis){
            if(bssid.equals(wf.getBssid()))
               return index;
            index++;
        }
        return -1;
    }

    public static void Remove(WifiTrusted wifiTrusted){
        List<WifiTrusted> wifis = GetAll();
        Iterator<WifiTrusted> iter =  wifis.listIterator();
        while(iter.hasNext()) {
            WifiTrusted wf = iter.next();
            // A stored entry with a BSSID matches by BSSID. A stored SSID-only entry matches only
            // when the argument also lacks a BSSID and has the same SSID. For example, removing
            // {ssid "Casa", bssid null} deletes every SSID-only "Casa" entry but none that has a
            // BSSID.
            if(wf.bssid != null ? wf.bssid.equals(wifiTrusted.bssid)
                    : wifiTrusted.bssid == null && wf.ssid != null && wf.ssid.equals(wifiTrusted.ssid))
                iter.remove();
        }
        Hawk.put(TAG,wifis);
    }
}
