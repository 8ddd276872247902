package cu.obtetia.qvacall.coveretecsa.etecsa.db;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.Robolectric;

import java.io.File;

import cu.obtetia.dbprovider.provider.DirectoryProvider;

/** A small phone directory file (tables fix and movil, NativeDB's columns): the directory app's own. */
public class Directory {

    /**
     * Writes the file, with a test's own mobile rows (number with its code, name, address, identity number,
     * province) beside these, points the directory app's setting (dbprovider.file) at it and starts that app's provider.
     */
    public static void install(Context context, String[]... movil) {
        File file = new File(context.getFilesDir(), "etecsa.db");
        file.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE fix (number TEXT, name TEXT, address TEXT, province INTEGER)");
        db.execSQL("CREATE TABLE movil (number TEXT, name TEXT, address TEXT, identification TEXT, province INTEGER)");
        db.execSQL("INSERT INTO fix VALUES ('8301234', 'Bodega La Esquina', 'Calle 23 No 5, Vedado', 7)");
        db.execSQL("INSERT INTO fix VALUES ('212345', 'Farmacia Central', 'Marti 10, Santa Clara', 42)");
        db.execSQL("INSERT INTO fix VALUES ('212345', 'Panaderia El Sol', 'Prado 4, Cienfuegos', 43)");
        db.execSQL("INSERT INTO movil VALUES ('5358765432', 'Luis Gomez Diaz', 'Calle 23 No 7, Vedado', '90020254321', 7)");
        db.execSQL("INSERT INTO movil VALUES ('5352223344', 'Marta Ruiz Leon', 'Marti 12, Santa Clara', '85010112345', 42)");
        for (String[] row : movil) db.execSQL("INSERT INTO movil VALUES (?, ?, ?, ?, ?)", row);
        db.close();
        System.setProperty("dbprovider.file", file.getPath());
        Robolectric.setupContentProvider(DirectoryProvider.class, "cu.obtetia.dbprovider.provider.EData");
    }

    /**
     * Sends the file's schema as the directory app would: the action and "Schema" extra that AppController
     * listens for, a ContactBook as JSON (per table: its name, the code that mobile numbers carry before the
     * eight digits a user types, its kind, and which column fills which attribute).
     */
    public static void sendSchema(Context context) {
        String fields = "{'value':'number','type':'NUMBER'},{'value':'name','type':'NAME'},{'value':'address','type':'ADDRESS'},"
                + "{'value':'province','type':'PROVINCE'}";
        context.sendBroadcast(new Intent("cu.obtetia.qvacall.dbmanagerschema").putExtra("Schema", ("{'entries':["
                + "{'title':'movil','description':'53','type':'MOVIL','fields':[" + fields + ",{'value':'identification','type':'IDENTIFICATION'}]},"
                + "{'title':'fix','description':'','type':'FIJO','fields':[" + fields + "]}]}").replace('\'', '"')));
    }
}
