/*
 * Keeps an ordered list of FunctionEnum constants under a caller-chosen key, stored as Gson JSON
 * in the private SharedPreferences file prsonalizar_functions. getStoreInstance loads a store,
 * falling back to the balance, recharge, call and SMS defaults when the key has no entry; add,
 * insert, swap and remove change it in memory only, and save writes it back. reset deletes the
 * entry, so the next load gives the defaults again.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Functions;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FunctionStore {

    private static final String PREFKEY="prsonalizar_functions";
    private static Gson gson=new Gson();
    private String key;
    public static final String FUNCTIONSTOREKEYNOTIFICATION="com.obtetia.com.function_storenotification_key";
    private List<FunctionEnum> functions;

    //Aqui hacemos las instancias por defecto
    static Map<String,List<FunctionEnum>> defaultsFunctions=new HashMap<>();
    /**
     * Built once at class load; this list is only serialized as the fallback JSON, and
     * getStoreInstance parses it back, so callers get their own copy and never this shared list.
     */
    static
        {
        List<FunctionEnum> functionEnums=new ArrayList<>();
        functionEnums.add(FunctionEnum.CONSULTASALDOMAIN);
        functionEnums.add(FunctionEnum.RECHARGE);
        functionEnums.add(FunctionEnum.EXTERNALCALL);
        functionEnums.add(FunctionEnum.EXTERNALSMS);
        defaultsFunctions.put(FUNCTIONSTOREKEYNOTIFICATION,functionEnums);
        }

    /**
     * functions stays null here until setFunctions runs, so add, insert and remove need a list set
     * first.
     */
    public static FunctionStore getInstance(String key){
        FunctionStore functionStore=new FunctionStore();
        functionStore.key=key;
        return functionStore;
    }

    public static FunctionStore getStoreInstance(Context context,String key){
        SharedPreferences sp=context.getSharedPreferences(PREFKEY,Context.MODE_PRIVATE);
        FunctionStore functionStore= getInstance(key);
        functionStore.setFunctions(defaultsFunctions.get(FUNCTIONSTOREKEYNOTIFICATION));
        // The fallback is the notification default whatever key is asked for. Gson writes enum
        // constants by name, so renaming a constant makes saved lists fail to load it.
        FunctionStore functionStore1=gson.fromJson(sp.getString(key,gson.toJson(functionStore)),FunctionStore.class);
        return functionStore1;
    }

    public static void reset(Context context,String key){
        SharedPreferences sp=context.getSharedPreferences(PREFKEY,Context.MODE_PRIVATE);
        sp.edit().remove(key).commit();
    }

    public void add(FunctionEnum functionEnum){
        if (!getFunctions().contains(functionEnum))
            getFunctions().add(functionEnum);
    }

    /**
     * A constant already present is ignored; index must lie in 0..size or List.add throws.
     */
    public void insert(FunctionEnum functionEnum,int index){
        if(!getFunctions().contains(functionEnum))
            getFunctions().add(index,functionEnum);
    }

    /**
     * Rebuilds the list with functionEnum at index; an index outside 0..size-1 yields an unchanged
     * copy. No duplicate check: [A,B,C] with swap(C,0) gives [C,B,C].
     */
    public void swap(FunctionEnum functionEnum,int index){
        List<FunctionEnum> temp= new ArrayList<>();
        for (int i=0;i<getFunctions().size();i++){
            if (index==i){
                temp.add(functionEnum);
            }
            else {
                temp.add(getFunctions().get(i));
            }
        }
        functions=temp;
    }

    public void remove(FunctionEnum functionEnum){
        if (getFunctions().contains(functionEnum))
            getFunctions().remove(functionEnum);
    }

    public void remove(int index){
        if ((index>0)&&(index<getFunctions().size()))
            getFunctions().remove(index);
    }

    /**
     * commit() writes synchronously on the calling thread; the JSON holds both key and functions.
     */
    public void save(Context context){
        SharedPreferences sp=context.getSharedPreferences(PREFKEY,Context.MODE_PRIVATE);
        sp.edit().putString(key,gson.toJson(this)).commit();
    }

    public List<FunctionEnum> getFunctions() {
        return functions;
    }

    public void setFunctions(List<FunctionEnum> functions) {
        this.functions = functions;
    }
}
