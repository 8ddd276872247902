/*
 * Gives static access to the default SharedPreferences, held in one static field that
 * initPreferences fills. Each getter taking a Context fills it on first use, so getPreferences
 * alone returns null until initPreferences or one of those getters has run.
 */
package com.obtetia.qvacall.qvacall_core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.obtetia.qvacall.qvacall_core.R;
import com.obtetia.qvacall.qvacall_core.db.schema.ContactBook;

public class AppPreferences {
    private static SharedPreferences prefs;

    /**
     * getSchema reads the JSON stored under this key.
     */
    public static String dbSchemaKey = "db_shcema";

    public static void initPreferences(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static SharedPreferences getPreferences() {
        return prefs;
    }



    /**
     * SIM types are stored as strings, so the value is parsed: a missing key gives 1 and
     * non-numeric text throws NumberFormatException.
     */
    public static int getSim1Type(Context cntx){
        if(getPreferences()==null) initPreferences(cntx);
        return Integer.parseInt(getPreferences().getString("type_sim1", "1"));
    }

    public static int getSim2Type(Context cntx){
        if(getPreferences()==null) initPreferences(cntx);
        return Integer.parseInt(getPreferences().getString("type_sim2", "1"));
    }

    /**
     * A missing key gives a newly constructed ContactBook; otherwise Gson rebuilds the stored
     * JSON.
     */
    public static ContactBook getSchema(Context cntx){
        if(getPreferences()==null) initPreferences(cntx);
        Gson gson = new Gson();
        String json = getPreferences().getString(dbSchemaKey, null);
        if(json == null) return new ContactBook();
        return gson.fromJson(json, ContactBook.class);
    }

    public static int getDefaultContactIcon(){
        return R.drawable.contact_blue;
    }

}
