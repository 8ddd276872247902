/*
 * Opens favorites.db at schema version 3 through OrmLite and exposes a cached DAO for favorite
 * contacts. The table is built when the file is first created. It is rebuilt from scratch whenever
 * the stored version differs.
 */
package cu.obtetia.qvacall.coveretecsa.Phone.db.Helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.FavoriteContact;

import java.sql.SQLException;

public class FavoriteContactDbHelper extends OrmLiteSqliteOpenHelper {

    private Dao<FavoriteContact, Integer> favorite;

    public FavoriteContactDbHelper(Context context) {
        super(context, "favorites.db", null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, FavoriteContact.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // An upgrade drops and recreates the table, so all saved favorites are lost when the
            // version number rises; a failure while dropping is swallowed.
            TableUtils.dropTable(connectionSource, FavoriteContact.class, true);
            onCreate(db, connectionSource);
        } catch (SQLException e) {
        }
    }

    public Dao<FavoriteContact, Integer> getFavoriteDao() throws SQLException {
        // Cached per helper instance, so callers that create a new helper each time also get a new
        // DAO.
        if (favorite == null) {
            favorite = getDao(FavoriteContact.class);
        }
        return favorite;
    }
}
