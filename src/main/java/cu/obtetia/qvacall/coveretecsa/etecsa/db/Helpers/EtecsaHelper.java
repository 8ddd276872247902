/*
 * Opens an ORMLite-backed SQLite database at a path the caller chooses and exposes DAOs for mobile
 * and fixed-line registry rows. Neither onCreate nor onUpgrade touches the schema, so the file
 * must already contain both tables; each DAO is built on first request and reused.
 */
package cu.obtetia.qvacall.coveretecsa.etecsa.db.Helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;

import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.FixPhoneRegistry;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.MovilPhoneRegistry;

import java.sql.SQLException;

public class EtecsaHelper extends OrmLiteSqliteOpenHelper {

    public static String DBPATHTAG = "db_path_etecsa";
    static final int DBVERSION = 1;
    private Dao<MovilPhoneRegistry, Integer> movilDao;
    private Dao<FixPhoneRegistry, Integer> fixDao;


    public EtecsaHelper(Context context, String path) {
        super(context, path, null, DBVERSION);
    }

    /**
     * Left empty, so opening a path with no existing file yields a database with no tables.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int i, int i1) {

    }

    /**
     * Built once and cached in movilDao, and later calls return that instance; getFixDao does the
     * same with fixDao.
     */
    public Dao<MovilPhoneRegistry, Integer> getMovilDao() throws SQLException {
        if (movilDao == null) {
            movilDao = getDao(MovilPhoneRegistry.class);
        }
        return movilDao;
    }

    public Dao<FixPhoneRegistry, Integer> getFixDao() throws SQLException {
        if (fixDao == null) {
            fixDao = getDao(FixPhoneRegistry.class);
        }
        return fixDao;
    }

}
