/*
 * Opens an SQLite database file named sms.db through OrmLite and creates the SMS table on first
 * open. The table is rebuilt whenever the schema version changes. Callers then use a lazily
 * created DAO for SMS rows.
 */
package cu.obtetia.qvacall.coveretecsa.Phone.db.Helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.SMS;

import java.sql.SQLException;

public class CustomSMSDbHelper extends OrmLiteSqliteOpenHelper {

    private Dao<SMS, Integer> customsms;

    public CustomSMSDbHelper(Context context) {
        super(context, "sms.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, SMS.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // Errors while dropping are ignored, so an upgrade discards every stored row and
            // onCreate then builds an empty table.
            TableUtils.dropTable(connectionSource, SMS.class, true);
            onCreate(db, connectionSource);
        } catch (SQLException e) {
        }
    }

    public Dao<SMS, Integer> getSMSDao() throws SQLException {
        // The DAO is created once per helper instance and reused on later calls.
        if (customsms == null) {
            customsms = getDao(SMS.class);
        }
        return customsms;
    }
}
