/*
 * Holds the result of an update check parsed from a JSON response. convert reads the
 * update_other_data flag and the optional license keys from the top-level object, and the version,
 * force flag, urls, description and change log from its nested "update" object. The rest of the
 * class is plain accessors.
 */
package cu.obtetia.qvacall.coveretecsa.Phone.db.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class Updater {

    private int version;

    private int realversion;

    private String reqlicdata;

    private String url;

    private boolean forzar;

    private String durl;

    private String description;

    private String change_log;

    private boolean licnotfound;

    private int size;

    public int getVersion() {
        return version;
    }

    public boolean getForzar() {
        return forzar;
    }

    public String getUrl() {
        return url;
    }

    public String getDUrl() {
        return durl;
    }

    public String getDescription() {
        return description;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setForzar(boolean forzar) {
        this.forzar = forzar;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDUrl(String durl) {
        this.durl = durl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    private boolean getOtherData;

    /**
     * Any required key that is missing throws JSONException, so no partial Updater is ever
     * returned. The keys liqnotfound, reqlicdata and size are optional and keep their defaults
     * (false, null, 0) when absent.
     */
    public static Updater convert(JSONObject obj) throws JSONException {
        Updater ret = new Updater();

        // Only the integer 1 sets the flag; 0 or any other number gives false.
        ret.setGetOtherData(obj.getInt("update_other_data") == 1);
        JSONObject update = obj.getJSONObject("update");


        ret.setVersion(update.getInt("version"));
        ret.setRealversion(update.getInt("versionreal"));
        // The value is read as a string and parsed, so only "true" in any letter case yields true,
        // and "1" or "yes" yield false.
        ret.setForzar(Boolean.parseBoolean(update.getString("force")));
        ret.setUrl(update.getString("url"));
        ret.setDUrl(update.getString("durl"));
        ret.setDescription(update.getString("descripcion"));

        // These optional keys are looked up on the top-level object, not inside "update".
        if(obj.has("liqnotfound")){
            ret.setLicnotfound(Boolean.parseBoolean(obj.getString("liqnotfound")));
        }
        if(obj.has("reqlicdata")){
            ret.setReqlicdata(obj.getString("reqlicdata"));
        }
        if(obj.has("size")){
            ret.setSize(obj.getInt("size"));
        }
        // change_log is required too; even though it is read last, its absence still aborts the
        // whole conversion.
        ret.setChange_log(update.getString("change_log"));

        return ret;
    }

    public String getChange_log() {
        return change_log;
    }

    public void setChange_log(String change_log) {
        this.change_log = change_log;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public boolean isGetOtherData() {
        return getOtherData;
    }

    public void setGetOtherData(boolean getOtherData) {
        this.getOtherData = getOtherData;
    }

    public boolean isLicnotfound() {
        return licnotfound;
    }

    public void setLicnotfound(boolean licnotfound) {
        this.licnotfound = licnotfound;
    }

    public String getReqlicdata() {
        return reqlicdata;
    }

    public void setReqlicdata(String reqlicdata) {
        this.reqlicdata = reqlicdata;
    }

    public int getRealversion() {
        return realversion;
    }

    public void setRealversion(int realversion) {
        this.realversion = realversion;
    }
}
