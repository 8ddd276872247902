/*
 * Keeps StatData rows in stat.db under a .qvacall/dbs folder beneath the given home path, not in
 * the app's default database folder. Creation, rebuilding on a version change and lazy DAO access
 * work as in the other helpers.
 */
package cu.obtetia.qvacall.coveretecsa.Phone.db.Helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.StatData;

import java.sql.SQLException;

public class StatDbHelper extends OrmLiteSqliteOpenHelper {

	private Dao<StatData, Integer> favorite;

	public StatDbHelper(Context context, String homepath) {
		// The database name is a path built by plain concatenation, so the file's location depends
		// entirely on the homepath the caller passes.
		super(context, homepath + "/.qvacall/dbs/stat.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, StatData.class);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			TableUtils.dropTable(connectionSource, StatData.class, true);
			onCreate(db, connectionSource);
		} catch (SQLException e) {
		}
	}

	/**
	 * The field named favorite holds the StatData DAO; it is created once per helper and reused.
	 */
	public Dao<StatData, Integer> getStatDataDao() throws SQLException {
		if (favorite == null) {
			favorite = getDao(StatData.class);
		}
		return favorite;
	}
}
