/*
 * Manages propias.db at schema version 3 for PROPIA rows via OrmLite. The table is created on
 * first open and dropped and recreated on a version change, and a DAO is handed out lazily.
 */
package cu.obtetia.qvacall.coveretecsa.Phone.db.Helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.PROPIA;

import java.sql.SQLException;

public class PropiaDbHelper extends OrmLiteSqliteOpenHelper {

    private Dao<PROPIA, Integer> propias;

    public PropiaDbHelper(Context context) {
        super(context, "propias.db", null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            // A failure creating the table is rethrown unchecked, so opening the database fails
            // rather than continuing without the table.
            TableUtils.createTable(connectionSource, PROPIA.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // Dropping with ignore-errors set to true tolerates a missing table; every existing
            // row is discarded.
            TableUtils.dropTable(connectionSource, PROPIA.class, true);
            onCreate(db, connectionSource);
        } catch (SQLException e) {
        }
    }

    public Dao<PROPIA, Integer> getPropiasDao() throws SQLException {
        if (propias == null) {
            propias = getDao(PROPIA.class);
        }
        return propias;
    }
}
