/*
 * Describes a device record mapped by ORMLite to the bad_lic table, built either from its
 * constructors or from JSON by convert. processBadLic turns a JSON array of such records into a
 * list and hands it to fillTable. InitOnInit passes the static actuales list, seeded with one
 * default-constructed entry, to fillTable once, guarded by a preference flag.
 */
package cu.obtetia.qvacall.coveretecsa.Phone.db.Model;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cu.obtetia.qvacall.coveretecsa.UI.Preferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "bad_lic")
public class UsingBadLic {


    @DatabaseField(columnName = "_id")
    private long id;

    @DatabaseField(columnName = "phone")
    private String phone;

    @DatabaseField(columnName = "phone")
    private String emei;

    @DatabaseField(columnName = "idandroid")
    private String idAndroid;

    @DatabaseField(columnName = "why")
    private String why;

    @DatabaseField(columnName = "name")
    private String name;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmei() {
        return emei;
    }

    public void setEmei(String emei) {
        this.emei = emei;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getWhy() {
        return why;
    }

    public void setWhy(String why) {
        this.why = why;
    }

    public String getIdAndroid() {
        return idAndroid;
    }

    public void setIdAndroid(String idAndroid) {
        this.idAndroid = idAndroid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * ORMLite needs this no-argument constructor to build rows it reads back; convert and the
     * static seed use it too.
     */
    public UsingBadLic(){}

    /**
     * Leaves id and phone at their defaults, 0 and null.
     */
    public UsingBadLic(String name,String emei,String idAndroid,String why){
        this.name = name;
        this.emei = emei;
        this.idAndroid = idAndroid;
        this.why = why;
    }

    /**
     * Expects the fields inside a nested "bad_lic" object. id is read with getInt and widened to
     * long, and any missing key throws JSONException.
     */
    public static UsingBadLic convert(JSONObject obj) throws JSONException {
        UsingBadLic licData = new UsingBadLic();
        JSONObject licobj = obj.getJSONObject("bad_lic");
        licData.setId(licobj.getInt("id"));
        licData.setName(licobj.getString("name"));
        licData.setEmei(licobj.getString("emei"));
        licData.setIdAndroid(licobj.getString("id_android"));
        licData.setPhone(licobj.getString("phone"));
        licData.setWhy(licobj.getString("why"));
        return licData;
    }

    /**
     * Static and shared across callers; the static block below puts one entry with every field at
     * its default into it when the class loads.
     */
    public static List<UsingBadLic> actuales = new ArrayList<>();

    static {
        actuales.add(new UsingBadLic());
    }

    /**
     * The preference is set only after fillTable returns, so if fillTable throws, the seeding is
     * attempted again on the next call.
     */
    public static void InitOnInit(final Context context){
        if(!Preferences.isInitBadLic(context)){
            fillTable(context,actuales);
            Preferences.setInitBadLic(context);
        }

    }

    public static void processBadLic(final Context context, JSONObject obj) throws JSONException {
        List<UsingBadLic> badlics = new ArrayList<>();

        // Each array element must itself wrap its record in a "bad_lic" object, because convert
        // unwraps that key. An empty array hands an empty list to fillTable.
        JSONArray array = obj.getJSONArray("bad_lic");
        for (int i = 0; i <array.length() ; i++) {
            JSONObject tempobj = new JSONObject();
            tempobj = array.getJSONObject(i);
            badlics.add(convert(tempobj));
        }
        fillTable(context,badlics);
    }


    public static void fillTable(final Context context, List<UsingBadLic> badLics){

    }
}
