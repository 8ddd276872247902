/*
 * Builds Promo objects from org.json values and filters lists of them. convert reads the required
 * keys _id, name, description and category directly, and reads optional keys only when they are
 * present. It then splits the comma-joined phones string into the numbers list. convertlist runs
 * convert on each array element and keeps only items whose type is 0 and whose showed flag is set.
 * convert also writes every premium item into PromoListActivity.selectedPromo, so after a list is
 * converted that field holds the last premium item seen, if there was one.
 */
package cu.obtetia.qvacall.coveretecsa.Phone.db.Model;

import cu.obtetia.qvacall.coveretecsa.UI.Activitys.PromoListActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Promo implements Serializable {
    private int id;
    private String name;
    private String photo;
    private String number;
    private ArrayList<String> numbers;
    private String description;
    private String address;
    private int province;
    private String category;
    private String gpsx;
    private String gpsy;
    private boolean recommended;
    /**
     * Defaults to true, so JSON without a showed key still passes the convertlist filter.
     */
    private boolean showed = true;
    private float rating = 0;
    /**
     * Defaults to 0, and convertlist keeps only type 0, so a missing type key counts as a kept
     * type.
     */
    private int type = 0;

    public String getName() {        return name;    }

    public String getPhoto() {
        return photo;
    }

    public String getNumber() {        return number;    }

    public ArrayList<String> getNumbers() {
        return numbers;
    }

    public String getDescription() {        return description;    }

    public int getProvince() {
        return province;
    }

    public String getCategory() {        return category;    }

    public void setName(String name) {        this.name = name;    }

    public void setDescription(String description) {        this.description = description;    }

    public void setNumber(String number) {        this.number = number;    }

    public void setAddress(String address) {        this.address = address;    }

    public void setProvince(int province) {        this.province = province;    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setNumbers(ArrayList<String> numbers) {
        this.numbers = numbers;
    }

    private boolean premium = false;

    public static Promo convert(JSONObject json) throws JSONException {
        Promo p = new Promo();
        // _id is read as a string and then parsed; a non-numeric value throws
        // NumberFormatException rather than JSONException. A missing _id, name or description
        // throws JSONException, because getString is called with no has check.
        p.setId(Integer.parseInt(json.getString("_id")));
        p.setName(json.getString("name"));

        p.setDescription(json.getString("description"));
        if (json.has("image"))
            p.setPhoto(json.getString("image"));
        if (json.has("phones"))
            p.setNumber(json.getString("phones"));
        if (json.has("province"))
            p.setProvince(json.getInt("province"));
        if (json.has("address"))
            p.setAddress(json.getString("address"));
        // The literal text null is skipped and rating stays 0; any other value goes through
        // Float.parseFloat.
        if (json.has("rating") && !json.getString("rating").equals(("null")))
            p.setRating(Float.parseFloat(json.getString("rating")));
        // Only the exact string 1 counts as shown; any other value that is present, such as 0,
        // sets showed to false.
        if (json.has("showed"))
            p.setShowed(json.getString("showed").equals("1"));
        if (json.has("recommended"))
            p.setRecommended(json.getString("recommended").equals("true"));
        if (json.has("premium"))
            p.setPremium(json.getString("premium").equals("true"));
        // Empty coordinate strings are skipped, so gpsx and gpsy stay null.
        if (json.has("gps_x") && !json.getString("gps_x").equals(""))
            p.setGpsx(json.getString("gps_x"));
        if (json.has("gps_y") && !json.getString("gps_y").equals(""))
            p.setGpsy(json.getString("gps_y"));

        if (json.has("type"))
            p.setType(Integer.parseInt(json.getString("type")));

        // category is required; if it is missing, JSONException is thrown after the earlier fields
        // are already set.
        p.setCategory(json.getString("category"));
        ArrayList<String> arr = new ArrayList<String>();
        // Example: phones 555111,555222 gives [555111, 555222]. Parts are not trimmed, so a space
        // after a comma stays at the start of the next number. Without phones, or with an empty
        // string, numbers becomes an empty list rather than null.
        if(p.getNumber() != null && p.getNumber().length() > 0) {
            ArrayList<String> input = new ArrayList<>(Arrays.asList(p.getNumber().split(",")));
            p.setNumbers(input);
        }else p.setNumbers(arr);
        // This runs for every premium item converted, including items that convertlist then drops.
        if(p.isPremium())
            PromoListActivity.selectedPromo = p;
        return p;
    }

    /**
     * Converts the elements in index order, and an exception from any element aborts the whole
     * list. Items of another type or with showed false are left out of the result.
     */
    public static ArrayList<Promo> convertlist(JSONArray json) throws JSONException {
        ArrayList<Promo> res = new ArrayList<Promo>();
        JSONObject value = new JSONObject();
        Promo p = new Promo();
        for(int i = 0; i < json.length(); i++){
            value = json.getJSONObject(i);
            p = convert(value);
            if(p.getType() == 0 && p.isShowed())
                res.add(p);
        }
        return res;
    }

    public String getAddress() { return address;    }

    public String getGpsx() {
        return gpsx;
    }

    public void setGpsx(String gpsx) {
        this.gpsx = gpsx;
    }

    public String getGpsy() {
        return gpsy;
    }

    public void setGpsy(String gpsy) {
        this.gpsy = gpsy;
    }

    public boolean isRecommended() {
        return recommended;
    }

    public void setRecommended(boolean recommended) {
        this.recommended = recommended;
    }

    public boolean isPremium() {
        return premium;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {        this.id = id;    }

    public boolean isShowed() {
        return showed;
    }

    public void setShowed(boolean showed) {
        this.showed = showed;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
