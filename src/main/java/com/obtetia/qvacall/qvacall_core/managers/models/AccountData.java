/*
 * Holds one snapshot of account balances and bonuses and persists it in SharedPreferences under
 * keys prefixed "accountdata_". Plain fields are stored as strings, and the bonus and pack objects
 * as Gson JSON. save(settings) and load(settings) move the whole set, and load(settings) reads
 * each object through the JSON helper load(settings, name, class). The static save(settings, obj,
 * name) writes or removes a single entry under the same key scheme.
 */
package com.obtetia.qvacall.qvacall_core.managers.models;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.obtetia.qvacall.qvacall_core.util.AndroidUtils;

public class AccountData {

    public String phoneNumber;
    public String credit;
    public String expireAccount;
    /**
     * Persisted as the decimal text of the Long and parsed back with Long.parseLong in load.
     */
    public Long date;
    public String saldoDeuda;
    public BonoSaldo bonoSaldo;
    public BonusBasic bonusSms;
    public BonusBasic bonusNationalNavegation;
    public BonusBasic bonusNavegacion;
    public BonusBasic bonusLte;
    public BonusBasic bonusVoz;
    public PackBasic  packSms;
    public PackBasic  packVoz;
    public PackBasic  packBolsa;
    public PackBasic  packDiary;
    public PackInternet packInternet;

    /**
     * String concatenation turns credit "12.50" into "$12.50", and a null credit into "$null".
     */
    public String getCredit() {
        return "$"+credit;
    }
    /**
     * Slashes become dashes before daysFromToday is called. A null expireAccount throws here.
     */
    public String getDateOnDays(){

        // String.replace swaps every slash, not only the first, so a value like dd/mm/yy reaches
        // daysFromToday as dd-mm-yy.
        return  "("+AndroidUtils.daysFromToday(expireAccount.replace("/","-"))+" dias)";
    }

    /**
     * A null obj removes the key, so a later load returns null instead of stale JSON. apply queues
     * the write to disk asynchronously.
     */
    static public void save(SharedPreferences settings,Object obj,String name){
        if(obj==null) {
            SharedPreferences.Editor editor = settings.edit();
            editor.remove("accountdata_" + name);
            editor.apply();
            return;
        }
        Gson gson=new Gson();
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("accountdata_" + name, gson.toJson(obj));
        editor.apply();
    }
    /**
     * Returns null both when the key is absent and when Gson fails to parse the stored text; the
     * exception is only printed. Callers cast the result to the class they passed.
     */
    public Object load(SharedPreferences settings,String name,Class claz){
        Gson gson=new Gson();
        String s=settings.getString("accountdata_"+name,null);
        if(s==null)return null;
        try {
            Object btn=gson.fromJson(s,claz);
            return btn;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }
    /**
     * Strings are read back as stored, or null when missing. Objects go through the JSON helper,
     * so a missing or unparsable entry leaves that field null.
     */
    public void load(SharedPreferences settings){

        credit              = settings.getString("accountdata_credit",null);
        phoneNumber         = settings.getString("accountdata_phoneNumber",null);
        expireAccount       = settings.getString("accountdata_expireAccount",null);
        // Reads the key twice: once to test for null and once to parse. Stored text that is not a
        // number throws NumberFormatException here, since nothing catches it.
        date                = settings.getString("accountdata_date",null)==null?null:Long.parseLong(settings.getString("accountdata_date",null));
        saldoDeuda           = settings.getString("accountdata_saldoDeuda",null);
        bonoSaldo=(BonoSaldo)load(settings,"bonoSaldo",BonoSaldo.class);
        bonusNationalNavegation=(BonusBasic)load(settings,"bonusNationalNavegation",BonusBasic.class);
        bonusNavegacion=(BonusBasic)load(settings,"bonusNavegacion",BonusBasic.class);
        bonusVoz=(BonusBasic)load(settings,"bonusVoz",BonusBasic.class);
        bonusLte=(BonusBasic)load(settings,"bonusLte",BonusBasic.class);
        packDiary=(PackBasic)load(settings,"packDiary",PackBasic.class);
        packBolsa=(PackBasic)load(settings,"packBolsa",PackBasic.class);
        packVoz=(PackBasic)load(settings,"packVoz",PackBasic.class);
        packSms=(PackBasic)load(settings,"packSms",PackBasic.class);
        packInternet=(PackInternet)load(settings,"packInternet",PackInternet.class);

    }

    /**
     * date must be non-null, because date.toString() throws otherwise. All keys are written in one
     * editor, so they are applied together.
     */
    public void save(SharedPreferences settings){
        Gson gson=new Gson();
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("accountdata_credit"              ,credit);
        editor.putString("accountdata_phoneNumber"         ,phoneNumber);
        editor.putString("accountdata_expireAccount"       ,expireAccount);
        // Written as plain decimal text so load can parse it back with Long.parseLong.
        editor.putString("accountdata_date"                , date.toString());
        editor.putString("accountdata_saldoDeuda"          , saldoDeuda);
        editor.putString("accountdata_bonoSaldo",gson.toJson(bonoSaldo));
        editor.putString("accountdata_bonusNationalNavegation",gson.toJson(bonusNationalNavegation));
        editor.putString("accountdata_bonusNavegacion",gson.toJson(bonusNavegacion));
        editor.putString("accountdata_bonusVoz",gson.toJson(bonusVoz));
        editor.putString("accountdata_bonusLte",gson.toJson(bonusLte));
        editor.putString("accountdata_packDiary",gson.toJson(packDiary));
        editor.putString("accountdata_packBolsa",gson.toJson(packBolsa));
        editor.putString("accountdata_packVoz",gson.toJson(packVoz));
        editor.putString("accountdata_packSms",gson.toJson(packSms));
        editor.putString("accountdata_packInternet",gson.toJson(packInternet));

        editor.apply();
    }
}
