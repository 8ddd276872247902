/*
 * Wraps one SQLite file at a given path for searches by a raw WHERE clause, copying matching rows
 * into fix or movil registry objects. open must run first: it sets the table and column names and
 * opens the file only if it exists. Every other method checks isOpen, and searches return 0 while
 * db is null.
 */
package cu.obtetia.qvacall.coveretecsa.etecsa.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.FixPhoneRegistry;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.MovilPhoneRegistry;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.PhoneRegistry;

import java.io.File;
import java.util.List;

public class NativeDB {


    public static String QVASENDPACKAGENAME = "cu.chendroid.obtetia.qvasms";
    /**
     * Static and null until some instance calls open, which then assigns them for all instances.
     */
    public static String DATABASE_TABLE_FIX;
    public static String DATABASE_TABLE_MOVIL;
    private String ADDRESS;
    private String NAME;
    private String NUMBER;
    private String PROVINCE;
    private String IDENT;

    private SQLiteDatabase db;
    private Context context;
    private String path;

    public NativeDB(Context ctx, String aPath) {
        this.context = ctx;
        this.path = aPath;
    }

    private void initData() {
        DATABASE_TABLE_FIX = "fix";
        DATABASE_TABLE_MOVIL = "movil";
        ADDRESS = "address";
        NAME = "name";
        NUMBER = "number";
        PROVINCE = "province";
        IDENT = "identification";
    }

    /**
     * Replaces double and single quotes with spaces, so O'Neil becomes O Neil.
     */
    private String escapeBadChars(String term) {
        String answer;
        answer = term.replace('"', ' ');
        answer = answer.replace('\'', ' ');
        return answer;
    }

    public NativeDB open() {
        String path = this.path;
        initData();
        // A missing file leaves db null rather than creating one, and a failure to open leaves it
        // null too.
        if (new File(path).exists()) {
            try {
                db = SQLiteDatabase.openOrCreateDatabase(new File(path), null);
            } catch (Exception e) {

            }
        }
        return this;

    }

    public boolean isOpen() {
        if (this.db != null)
            return this.db.isOpen();
        else
            return false;
    }

    public void close() {
        if (isOpen())
            this.db.close();
    }

    /**
     * open() uses path directly, while this resolves it through Context.getDatabasePath.
     */
    public File getDatabasePath() {
        return this.context.getDatabasePath(this.path);
    }

    public int searchByNameInTable(String term, List<PhoneRegistry> adresses, String table, String limitResult, int jump) {
        if (!isOpen()) return 0;
        String orderBy = NAME;

        Cursor c = this.db.query(false, table, null, term, null, null, null, null, null);
        int nameIndex = c.getColumnIndex(NAME);
        int numberIndex = c.getColumnIndex(NUMBER);
        int addressIndex = c.getColumnIndex(ADDRESS);
        int provinceIndex = c.getColumnIndex(PROVINCE);
        int identIndex = -1;
        // Compared with ==, so identification is read only when table is the same String reference
        // as DATABASE_TABLE_MOVIL.
        if (DATABASE_TABLE_MOVIL == table)
            identIndex = c.getColumnIndex(IDENT);
        int countRead = 0;
        int counter = 0;
        int counTotal = limitResult.equals("Todos")? c.getCount():Integer.parseInt(limitResult) ;
        if (c.moveToFirst()) {
            do {
                if (counter < jump)
                    ++counter;
                else {
                    countRead++;

                    String name = c.getString(nameIndex);
                    String number = c.getString(numberIndex);
                    String address = c.getString(addressIndex);
                    int province = c.getInt(provinceIndex);
                    if (table == DATABASE_TABLE_MOVIL) {
                        String ident = c.getString(identIndex);

                        MovilPhoneRegistry m = new MovilPhoneRegistry();
                        m.setName(name);
                        m.setNumber(number);
                        m.setAddress(address);
                        m.setIdentification(ident);
                        m.setProvince(province);
                        adresses.add(m);
                        counTotal--;
                        if (counTotal == 0) break;
                    } else {
                        FixPhoneRegistry f = new FixPhoneRegistry();
                        f.setName(name);
                        f.setNumber(number);
                        f.setAddress(address);
                        f.setProvince(province);
                        adresses.add(f);
                        counTotal--;
                        if (counTotal == 0) break;
                    }


                }
            } while (c.moveToNext());
        }
        c.close();
        return jump + countRead;

    }

    /**
     * With STRICT_SEARCH true every word must occur in the sentence; with false any one word is
     * enough. Case is ignored, so the words ana and cruz match "Ana Perez" only when not strict.
     * An empty list returns STRICT_SEARCH.
     */
    private boolean searchOnList(String sentence, List<String> words, boolean STRICT_SEARCH) {
        for (String word : words) {
            if (STRICT_SEARCH) {
                if (!sentence.toLowerCase().contains(word.toLowerCase()))
                    return false;
            } else {
                if (sentence.toLowerCase().contains(word.toLowerCase()))
                    return true;
            }
        }
        return STRICT_SEARCH;
    }
}
