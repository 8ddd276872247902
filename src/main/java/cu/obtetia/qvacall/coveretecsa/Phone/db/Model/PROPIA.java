/*
 * Keeps a list of PROPIA records (name, serie, number) in Hawk under TAG, wrapped in a
 * PropiaListFragment.PropiaList holder. ORMLite annotations map the same fields to a propia table,
 * but the static methods here read and write only the Hawk entry. Add requires a unique name and,
 * when a number is given, a unique number. Update and Remove act on a list index, and every change
 * stores the whole holder back.
 */
package cu.obtetia.qvacall.coveretecsa.Phone.db.Model;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.orhanobut.hawk.Hawk;

import cu.obtetia.qvacall.coveretecsa.UI.Fragments.lists.PropiaListFragment;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "propia")
public class PROPIA {
    static final String TAG = "propia_data";

    /**
     * ORMLite assigns this value only when a row is created through ORMLite; records added through
     * Add keep whatever id they were given, 0 by default.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    private int id;
    @DatabaseField(columnName = "name")
    private String name;
    public String getName(){
        return name;
    }
    public String getSerie(){
        return serie;
    }
    public String getNumber(){
        return number;
    }
    public void setName(String name){this.name = name;}
    public void setNumber(String number){this.number = number;}
    public void setSerie(String serie){this.serie = serie;}
    @DatabaseField(columnName = "serie")
    private String serie;
    @DatabaseField(columnName = "number")
    private String number;

    public int getId() {
        return id;
    }

    public void setId(int id) { this.id = id; }

    public static List<PROPIA> GetAll(Context context)
    {
        try {
            PropiaListFragment.PropiaList tasks = Hawk.get(TAG, null);
            if (tasks == null)
            {
                return new ArrayList<>();
            }
            return tasks.getItems();
        }catch (Exception ex){
            return new ArrayList<>();
        }

    }

    /**
     * Returns null after saving, or an error message. The name is checked first, so a record that
     * clashes on both name and number reports the name.
     */
    public static String Add(Context context, PROPIA _new)
    {
            PropiaListFragment.PropiaList tasks = Hawk.get(TAG, null);
            if (tasks == null)
            {
                ArrayList<PROPIA> items = new ArrayList<>();
                tasks = new PropiaListFragment.PropiaList();
                tasks.setItems(items);
            }
            // name must be non-null because sameName calls equals on it.
            if(sameName(tasks.getItems(),_new.getName()) == -1) {
                // A null number skips the number check, so any number of records may have no
                // number; a non-null number must not equal any stored number.
                if (_new.getNumber() == null || sameCode(tasks.getItems(), _new.getNumber()) == null) {
                    tasks.getItems().add(_new);
                    Hawk.put(TAG, tasks);
                    return null;
                } else return "Número ya existente, elija otro.";
            }
            else return "Nombre ya existente, elija otro.";
    }
    private static int sameName(List<PROPIA> list, String name){
        int i = 0;
        for(PROPIA nt:list){
            if(name.equals(nt.getName()))
                return i;
            i++;
        }
        return -1;
    }
    /**
     * Returns the first record with an equal number, or null; Add only tests whether the result is
     * null.
     */
    private static PROPIA sameCode(List<PROPIA> list, String number){
        for(PROPIA rm:list){
            if(number.equals(rm.getNumber()))
                return rm;
        }
        return null;
    }

    /**
     * Overwrites name, number and serie of the record at id in place. None of Add's uniqueness
     * checks run here, so an update can give two records the same name or number.
     */
    public static void Update(Context context, PROPIA _new, int id)
    {
            PropiaListFragment.PropiaList tasks = Hawk.get(TAG, null);
            if (tasks == null)
            {
                ArrayList<PROPIA> items = new ArrayList<>();
                tasks = new PropiaListFragment.PropiaList();
                tasks.setItems(items);
            }
            tasks.getItems().get(id).setName(_new.getName());
            tasks.getItems().get(id).setNumber(_new.getNumber());
            tasks.getItems().get(id).setSerie(_new.getSerie());
            Hawk.put(TAG, tasks);
    }
    /**
     * Removes by list position and saves; later records move down one index.
     */
    public static void Remove(Context context, PROPIA task, int id)
    {
            PropiaListFragment.PropiaList tasks = Hawk.get(TAG, null);
            if (tasks == null)
            {
                ArrayList<PROPIA> items = new ArrayList<>();
                tasks = new PropiaListFragment.PropiaList();
                tasks.setItems(items);
            }
            tasks.getItems().remove(id);
            Hawk.put(TAG, tasks);

    }
}
