/*
 * Stores NautaTemp entries (username, pass, offDate) as a list inside a
 * NautaTempListFragment.NautaTempListHolder that Hawk saves under the key in TAG. Every static
 * method reads the holder, changes its list and writes the whole holder back, so each change
 * rewrites the full list. Add refuses a username that is already stored. Update and Remove find an
 * entry by its position in the stored list, so callers must pass indexes that match the list order
 * GetAll returns.
 */
package cu.obtetia.qvacall.coveretecsa.Phone.db.Model;

import android.content.Context;

import com.orhanobut.hawk.Hawk;

import cu.obtetia.qvacall.coveretecsa.UI.Fragments.lists.NautaTempListFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NautaTemp {
    /**
     * All four static methods use this Hawk key; changing it makes entries saved earlier
     * unreachable.
     */
    static final String TAG = "nauta_temp_data";
    private String username;
    private String pass;
    private Date offDate;

    public String getUsername(){
        return username;
    }
    public void setUsername(String username){ this.username = username;}
    public String getPass(){
        return pass;
    }
    public void setPass(String pass){ this.pass = pass;}
    public Date getOffDate() {return offDate;}
    public void setOffDate(Date offDate) {this.offDate = offDate;}

    public static List<NautaTemp> GetAll()
    {
        // An exception while reading the stored holder is swallowed and gives an empty list, the
        // same result as when nothing has been saved yet.
        try {
            NautaTempListFragment.NautaTempListHolder tasks = Hawk.get(TAG, null);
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
     * Returns null once the entry is appended and saved, or an error message when the username
     * already exists; a missing holder is first replaced by one with an empty list.
     */
    public static String Add(Context context, NautaTemp _new)
    {
        NautaTempListFragment.NautaTempListHolder tasks = Hawk.get(TAG, null);
        if (tasks == null)
        {
            ArrayList<NautaTemp> items = new ArrayList<>();
            tasks = new NautaTempListFragment.NautaTempListHolder();
            tasks.setItems(items);
        }
        // _new must have a non-null username because sameName calls equals on it; matching is
        // exact and case-sensitive.
        if(sameName(tasks.getItems(),_new.getUsername()) == -1) {
            tasks.getItems().add(_new);
            Hawk.put(TAG, tasks);
            return null;
        }
        else return "Código ya existente, elija otro.";
    }
    /**
     * Scans the list in order and returns the index of the first entry whose username equals name,
     * or -1 when none match or the list is empty.
     */
    private static int sameName(List<NautaTemp> list,String name){
        int i = 0;
        for(NautaTemp nt:list){
            if(name.equals(nt.getUsername()))
                return i;
            i++;
        }
        return -1;
    }
    /**
     * Copies all three fields onto the stored entry at id in place and then saves. id must be a
     * valid index; with nothing stored the list is empty, so any id throws
     * IndexOutOfBoundsException.
     */
    public static void Update(NautaTemp _new, int id)
    {
        NautaTempListFragment.NautaTempListHolder tasks = Hawk.get(TAG, null);
        if (tasks == null)
        {
            ArrayList<NautaTemp> items = new ArrayList<>();
            tasks = new NautaTempListFragment.NautaTempListHolder();
            tasks.setItems(items);
        }
        tasks.getItems().get(id).setUsername(_new.getUsername());
        tasks.getItems().get(id).setPass(_new.getPass());
        tasks.getItems().get(id).setOffDate(_new.getOffDate());
        Hawk.put(TAG, tasks);
    }
    /**
     * Deletes by position only. Entries after id move down one index, so any indexes held
     * elsewhere are out of date after a removal.
     */
    public static void Remove(NautaTemp task, int id)
    {
        NautaTempListFragment.NautaTempListHolder tasks = Hawk.get(TAG, null);
        if (tasks == null)
        {
            ArrayList<NautaTemp> items = new ArrayList<>();
            tasks = new NautaTempListFragment.NautaTempListHolder();
            tasks.setItems(items);
        }
        tasks.getItems().remove(id);
        Hawk.put(TAG, tasks);
    }
}
