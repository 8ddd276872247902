/*
 * Maps a text message to the sms table through ORMLite, with columns for id, inner_number, name,
 * smsbody, date, number, type and enums. photo_uri, sender and treath_id have no DatabaseField
 * annotation, so ORMLite neither stores nor loads them; they exist only on the in-memory object.
 * fromPhoneRegistry starts a message from a PhoneRegistry entry and fills in only name and number.
 */
package cu.obtetia.qvacall.coveretecsa.Phone.db.Model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import cu.obtetia.qvacall.coveretecsa.Phone.sms.PhoneFeature;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.ContactPhoneRegistry;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.PhoneRegistry;

@DatabaseTable(tableName = "sms")
public class SMS {

    /**
     * ORMLite fills this in when the row is created; objects built in code carry 0 until they are
     * saved.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    private int id;

    public String getName(){
        return name;
    }
    /**
     * Date and type are held as plain strings; nothing shown here parses or formats them.
     */
    public String getDate(){
        return date;
    }
    public String getType(){
        return type;
    }
    public String getSmsbody(){
        return smsbody;
    }
    public String getPhoto_uri(){
        return photo_uri;
    }
    public String getNumber(){
        return number;
    }



    public void setName(String name){this.name = name;}
    public void setType(String type){this.type = type;}
    public void setDate(String date){this.date = date;}
    public void setNumber(String number){this.number = number;}
    public void setSmsbody(String smsbody){this.smsbody = smsbody;}
    public void setPhoto_uri(String photo_uri){this.photo_uri = photo_uri;}

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getInner_number() {
        return inner_number;
    }

    public void setInner_number(String inner_number) {
        this.inner_number = inner_number;
    }

    @DatabaseField(columnName = "inner_number")
    private String inner_number;
    @DatabaseField(columnName = "name")
    private String name;
    @DatabaseField(columnName = "smsbody")
    private String smsbody;
    @DatabaseField(columnName = "date")
    private String date;
    @DatabaseField(columnName = "number")
    private String number;
    @DatabaseField(columnName = "type")
    private String type;
    /**
     * These three fields are not persisted; a message loaded from the table has them null.
     */
    private String photo_uri;

    private ContactPhoneRegistry sender;
    private String treath_id;

    public String getTreath_id() {
        return treath_id;
    }

    public void setTreath_id(String treath_id) {
        this.treath_id = treath_id;
    }

    /**
     * Only name and number are copied; every other field keeps its default, so enums is
     * PhoneFeature.NORMAL and id is 0.
     */
    public static SMS fromPhoneRegistry(PhoneRegistry entry){
        SMS sms = new SMS();
        sms.setName(entry.getName());
        sms.setNumber(entry.getNumber());
        return sms;
    }

    /**
     * Stored in the enums column; it defaults to PhoneFeature.NORMAL for objects built in code.
     */
    @DatabaseField(columnName = "enums")
    private PhoneFeature enums = PhoneFeature.NORMAL;

    public ContactPhoneRegistry getSender() {
        return sender;
    }

    public void setSender(ContactPhoneRegistry sender) {
        this.sender = sender;
    }

    public PhoneFeature getEnums() {
        return enums;
    }

    public void setEnums(PhoneFeature enums) {
        this.enums = enums;
    }

}
