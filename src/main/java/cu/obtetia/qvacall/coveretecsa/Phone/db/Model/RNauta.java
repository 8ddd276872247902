/*
 * Stores RNauta records (code, name, serial, offDate, used flag, cant) in a list held by an
 * RNautaListFragment.RNautaList that Hawk saves under TAG. Add enforces unique codes, and Update
 * and Remove address records by list index. Every change reads the holder, changes its list and
 * puts the whole holder back under the same key.
 */
package cu.obtetia.qvacall.coveretecsa.Phone.db.Model;

import android.content.Context;

import com.orhanobut.hawk.Hawk;

import cu.obtetia.qvacall.coveretecsa.UI.Fragments.lists.RNautaListFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RNauta {
    static final String TAG = "rnauta_data";
    private String code;
    private String name;
    private String serial;
    private Date offDate;
    private boolean used;
    private int cant;

    public String getCode(){
        return code;
    }

    public void setCode(String code){ this.code = code;}
    public String getSerial(){
        return serial;
    }

    public void setSerial(String serial){ this.serial = serial;}
    public Date getOffDate() {return offDate;}
    public void setOffDate(Date offDate) {this.offDate = offDate;}
    public int getCant(){
        return cant;
    }

    public void setCant(int cant){ this.cant = cant;}

    /**
     * A missing key and a read exception both give a new empty list.
     */
    public static List<RNauta> GetAll(Context context)
    {
        try {
            RNautaListFragment.RNautaList tasks = Hawk.get(TAG, null);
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
     * Returns null when the code is new and the record was saved, or an error message otherwise;
     * the list is left unchanged on a duplicate.
     */
    public static String Add(Context context, RNauta _new)
    {
            RNautaListFragment.RNautaList tasks = Hawk.get(TAG, null);
            if (tasks == null)
            {
                ArrayList<RNauta> items = new ArrayList<>();
                tasks = new RNautaListFragment.RNautaList();
                tasks.setItems(items);
            }
            // Compares the new code with each stored code using equals, so the new code must be
            // non-null.
            if(sameName(tasks.getItems(),_new.getCode()) == -1) {
                tasks.getItems().add(_new);
                Hawk.put(TAG, tasks);
                return null;
            }
            else return "Código ya existente, elija otro.";
    }
    /**
     * Returns the index of the first record whose code equals name, or -1 when none match or the
     * list is empty.
     */
    private static int sameName(List<RNauta> list,String name){
        int i = 0;
        for(RNauta nt:list){
            if(name.equals(nt.getCode()))
                return i;
            i++;
        }
        return -1;
    }
    /**
     * Updates the record at id in place: code, cant, offDate, serial and used are copied, and name
     * keeps its stored value. The code is not checked for duplicates here, and id must be a valid
     * index.
     */
    public static void Update(RNauta _new, int id)
    {
            RNautaListFragment.RNautaList tasks = Hawk.get(TAG, null);
            if (tasks == null)
            {
                ArrayList<RNauta> items = new ArrayList<>();
                tasks = new RNautaListFragment.RNautaList();
                tasks.setItems(items);
            }
            tasks.getItems().get(id).setCode(_new.getCode());
            tasks.getItems().get(id).setCant(_new.getCant());
            tasks.getItems().get(id).setOffDate(_new.getOffDate());
            tasks.getItems().get(id).setSerial(_new.getSerial());
            tasks.getItems().get(id).setUsed(_new.isUsed());
            Hawk.put(TAG, tasks);
    }
    /**
     * Removes the record at id and saves; later records move down one position.
     */
    public static void Remove(RNauta task, int id)
    {
            RNautaListFragment.RNautaList tasks = Hawk.get(TAG, null);
            if (tasks == null)
            {
                ArrayList<RNauta> items = new ArrayList<>();
                tasks = new RNautaListFragment.RNautaList();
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
