/*
 * Manages a SQLite database named by DBPATHTAG that holds one table mapped from Birthday through
 * ORMLite, and hands out one cached DAO for it. The table is created with the database and rebuilt
 * on any version change, so callers only need getDao.
 */
package cu.obtetia.qvacall.coveretecsa.etecsa.db.Helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.Birthday;

import java.sql.SQLException;

public class BirthdayHelper extends OrmLiteSqliteOpenHelper {

    public static String DBPATHTAG = "birthday";
    static final int DBVERSION = 4;
    private Dao<Birthday, Integer> dao;

    public BirthdayHelper(Context context) {
        super(context, DBPATHTAG, null, DBVERSION);
    }

    public BirthdayHelper(Context context, String path) {
        super(context, DBPATHTAG, null, DBVERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, Birthday.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int i, int i1) {
        try {
            // Any version change drops the table before recreating it, so stored rows are lost,
            // not migrated; raising DBVERSION triggers this on existing installs.
            TableUtils.dropTable(connectionSource, Birthday.class, true);
            TableUtils.createTable(connectionSource, Birthday.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The DAO is built on the first call and the same instance is returned afterwards.
     */
    public Dao<Birthday, Integer> getDao() throws SQLException {
        if (dao == null) {
            dao = getDao(Birthday.class);
        }
        return dao;
    }
}
