/*
 * Keeps bank entries as a list inside a BankListFragment.BankListHolder stored in Hawk under the
 * bank_data key, although the class also carries table annotations. Each static operation reads
 * the holder, creating an empty one if none is stored. It then edits the list and writes the whole
 * holder back, so every change rewrites all entries. The positions passed to Update and Remove
 * index that stored list.
 */
package cu.obtetia.qvacall.coveretecsa.Phone.db.Model;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.orhanobut.hawk.Hawk;

import cu.obtetia.qvacall.coveretecsa.UI.Fragments.lists.BankListFragment;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "banco")
public class Bank {

    static final String TAG = "bank_data";
    @DatabaseField(columnName = "name")
    private String name;
    @DatabaseField(columnName = "number")
    private String number;
    @DatabaseField(columnName = "type")
    private String type;
    @DatabaseField(columnName = "coin")
    private String coin;
    @DatabaseField(columnName = "pass")
    private String pass;
    @DatabaseField(columnName = "_id", generatedId = true)
    private int id;

    public String getName() {
        return name;
    }

    public String getCoin() {
        return coin;
    }

    public String getPass() {
        return pass;
    }

    public String getType() { return type; }

    public String getNumber() {
        return number;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCoin(String coin) {
        this.coin = coin;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public static List<Bank> GetAll(Context context) {


        try {
            // Any failure while reading or casting the stored holder yields an empty list instead
            // of an exception.
            BankListFragment.BankListHolder holder = Hawk.get(TAG, null);
            if (holder == null) return new ArrayList<Bank>();

            return holder.getItems();

        } catch (Exception e) {
            return new ArrayList<Bank>();
        }
    }

    public static String Add(Context context, Bank banco) {
        BankListFragment.BankListHolder holder = Hawk.get(TAG, null);
        if (holder == null){
            List<Bank> items = new java.util.ArrayList<>();
            holder = new BankListFragment.BankListHolder();
            holder.setItems(items);
        }

        // Appends without comparing against existing names or numbers; the method returns null in
        // every case.
        holder.getItems().add(banco);
        Hawk.put(TAG, holder);
        return null;
    }

    /**
     * Returns the index of the first bank whose name equals the given one, or -1; a null name
     * throws NullPointerException. Example: for names [A, B], looking up B gives 1.
     */
    private static int sameName(List<Bank> bancos, String name) {
        int i = 0;
        for (Bank banco : bancos) {
            if (name.equals(banco.getName())) return i;
            i++;
        }
        return -1;
    }

    /**
     * Returns the first bank whose number equals code, or null if none matches.
     */
    private static Bank sameCode(List<Bank> bancos, String code) {
        for (Bank banco : bancos)
            if (code.equals(banco.getNumber())) return banco;
        return null;
    }

    public static void Update(Context context, Bank banco, int pos) {

        BankListFragment.BankListHolder holder = Hawk.get(TAG, null);
        if (holder == null){
            List<Bank> items = new java.util.ArrayList<>();
            holder = new BankListFragment.BankListHolder();
            holder.setItems(items);
        }

        // Copies each field onto the stored entry instead of replacing the object, so the entry
        // keeps its id. A pos outside the list throws IndexOutOfBoundsException, and so does any
        // pos when nothing was stored.
        holder.getItems().get(pos).setName(banco.getName());
        holder.getItems().get(pos).setNumber(banco.getNumber());
        holder.getItems().get(pos).setType(banco.getType());
        holder.getItems().get(pos).setCoin(banco.getCoin());
        holder.getItems().get(pos).setPass(banco.getPass());

        Hawk.put(TAG, holder);
    }

    public static void Remove(Context context, Bank banco, int pos) {
        BankListFragment.BankListHolder holder = Hawk.get(TAG, null);
        if (holder == null){
            List<Bank> items = new java.util.ArrayList<>();
            holder = new BankListFragment.BankListHolder();
            holder.setItems(items);
        }

        // Removes by position only and never consults the banco argument. An out-of-range pos
        // throws before anything is written.
        holder.getItems().remove(pos);
        Hawk.put(TAG, holder);
    }
}
