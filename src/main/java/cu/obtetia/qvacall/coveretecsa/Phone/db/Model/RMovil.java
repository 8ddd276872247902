/*
 * Manages RMovil records (name, code, used flag, cant) as a list inside an
 * RMovilListFragment.RMovilList that Hawk saves under TAG. Add keeps codes unique, Update copies
 * every field onto the entry at a given index, and Remove deletes by index. Each change writes the
 * whole holder back. The write methods catch a failed read and go on with a new empty holder, and
 * their save then replaces whatever was stored under the key.
 */
package cu.obtetia.qvacall.coveretecsa.Phone.db.Model;

import android.content.Context;

import com.orhanobut.hawk.Hawk;

import cu.obtetia.qvacall.coveretecsa.UI.Fragments.lists.RMovilListFragment;

import java.util.ArrayList;
import java.util.List;

public class RMovil {
    static final String TAG = "rmovil_data";
    private String name;
    private String code;
    private boolean used;
    private int cant;

    public String getCode(){
        return code;
    }

    public void setCode(String code){ this.code = code;}

    public int getCant(){
        return cant;
    }

    public void setCant(int cant){ this.cant = cant;}

    /**
     * Returns an empty list both when no holder is saved and when reading it throws.
     */
    public static List<RMovil> GetAll(Context context)
    {
        try {
            RMovilListFragment.RMovilList tasks = Hawk.get(TAG, null);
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
     * Returns null after appending and saving, or an error message when the code is already in the
     * list; on a duplicate the stored list is left as it was.
     */
    public static String Add(Context context, RMovil _new)
    {
            RMovilListFragment.RMovilList tasks = null;
            // A read exception is swallowed here so the method can carry on with an empty holder.
            try {
                tasks = Hawk.get(TAG, null);
            }catch (Exception err){}
            if (tasks == null)
            {
                ArrayList<RMovil> items = new ArrayList<>();
                tasks = new RMovilListFragment.RMovilList();
                tasks.setItems(items);
            }
            // Matching is on code, exact and case-sensitive; _new must have a non-null code
            // because sameName calls equals on it.
            if(sameName(tasks.getItems(),_new.getCode()) == -1) {
                tasks.getItems().add(_new);
                Hawk.put(TAG, tasks);
                return null;
            }
            else return "Código ya existente, elija otro.";
    }
    /**
     * Returns the index of the first record whose code equals name, or -1 when none match.
     */
    private static int sameName(List<RMovil> list,String name){
        int i = 0;
        for(RMovil nt:list){
            if(name.equals(nt.getCode()))
                return i;
            i++;
        }
        return -1;
    }
    /**
     * Copies name, code, cant and used onto the stored element at id. Add's duplicate-code check
     * does not run here, and id must lie within the list.
     */
    public static void Update(RMovil _new, int id)
    {
            RMovilListFragment.RMovilList tasks = null;
            try {
                tasks = Hawk.get(TAG, null);
            }catch (Exception err){}
            if (tasks == null)
            {
                ArrayList<RMovil> items = new ArrayList<>();
                tasks = new RMovilListFragment.RMovilList();
                tasks.setItems(items);
            }
            tasks.getItems().get(id).setName(_new.getName());
            tasks.getItems().get(id).setCode(_new.getCode());
            tasks.getItems().get(id).setCant(_new.getCant());
            tasks.getItems().get(id).setUsed(_new.isUsed());
            Hawk.put(TAG, tasks);
    }
    /**
     * Deletes the element at id and saves; entries after it move down one index, so positions held
     * elsewhere must be refreshed.
     */
    public static void Remove(RMovil task, int id)
    {
            RMovilListFragment.RMovilList tasks = null;
            try {
                tasks = Hawk.get(TAG, null);
            }catch (Exception err){}
            if (tasks == null)
            {
                ArrayList<RMovil> items = new ArrayList<>();
                tasks = new RMovilListFragment.RMovilList();
                tasks.setItems(items);
            }
            tasks.getItems().remove(id);
            Hawk.put(TAG, tasks);
    }

    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
