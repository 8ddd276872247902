/*
 * Stores notes (title and text) as a list inside a NotasListFragment.NotasListHolder that Hawk
 * saves under TAG. Add appends with no duplicate check, so several notes may share a title. Update
 * and Remove find a note by its index in the stored list. Each write reads the holder, changes the
 * list and stores the whole holder again.
 */
package cu.obtetia.qvacall.coveretecsa.Phone.db.Model;

import android.content.Context;

import com.orhanobut.hawk.Hawk;

import cu.obtetia.qvacall.coveretecsa.UI.Fragments.lists.NotasListFragment;

import java.util.ArrayList;
import java.util.List;

public class Notas {
    static final String TAG = "notas_data";
    private String title;
    private String text;

    public String getTitle(){
        return title;
    }
    public void setTitle(String title){this.title = title;}
    public String getText(){ return text; }
    public void setText(String text){ this.text = text; }

    public static List<Notas> GetAll(Context context)
    {
        // A read exception and a missing key both give a new empty list.
        try {
            NotasListFragment.NotasListHolder tasks = Hawk.get(TAG, null);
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
     * Always returns null. A missing holder is created with an empty list before the note is
     * appended and saved.
     */
    public static String Add(Context context, Notas _new)
    {
            NotasListFragment.NotasListHolder tasks = Hawk.get(TAG, null);
            if (tasks == null)
            {
                ArrayList<Notas> items = new ArrayList<>();
                tasks = new NotasListFragment.NotasListHolder();
                tasks.setItems(items);
            }
            tasks.getItems().add(_new);
            Hawk.put(TAG, tasks);
            return null;
    }
    private static int sameName(List<Notas> list,String name){
        int i = 0;
        for(Notas nt:list){
            if(name.equals(nt.getTitle()))
                return i;
            i++;
        }
        return -1;
    }

    /**
     * Overwrites the title and text of the note at position id in place; id must lie within the
     * stored list or get throws.
     */
    public static void Update(Context context, Notas _new, int id)
    {
            NotasListFragment.NotasListHolder tasks = Hawk.get(TAG, null);
            if (tasks == null)
            {
                ArrayList<Notas> items = new ArrayList<>();
                tasks = new NotasListFragment.NotasListHolder();
                tasks.setItems(items);
            }
            tasks.getItems().get(id).setTitle(_new.getTitle());
            tasks.getItems().get(id).setText(_new.getText());
            Hawk.put(TAG, tasks);
    }
    /**
     * Removes the note at position id and saves; later notes move up one index.
     */
    public static void Remove(Context context, Notas task, int id)
    {
            NotasListFragment.NotasListHolder tasks = Hawk.get(TAG, null);
            if (tasks == null)
            {
                ArrayList<Notas> items = new ArrayList<>();
                tasks = new NotasListFragment.NotasListHolder();
                tasks.setItems(items);
            }
            tasks.getItems().remove(id);
            Hawk.put(TAG, tasks);
    }
}
