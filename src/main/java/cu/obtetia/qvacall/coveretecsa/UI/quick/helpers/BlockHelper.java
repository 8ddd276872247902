/*
 * Opens the SQLite database "block.db" through ORMLite at schema version 7, holding one table for
 * block entries and one for their exceptions, and hands out one lazily created DAO per table. The
 * model classes create a new helper for each operation and close it afterwards.
 */
package cu.obtetia.qvacall.coveretecsa.UI.quick.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import cu.obtetia.qvacall.coveretecsa.UI.quick.models.BlockCallModel;
import cu.obtetia.qvacall.coveretecsa.UI.quick.models.BlockExceptsModel;

import java.sql.SQLException;

public class BlockHelper extends OrmLiteSqliteOpenHelper {

    private Dao<BlockCallModel, Integer> dao;
    private Dao<BlockExceptsModel, Integer> daoExcept;

    public BlockHelper(Context context) {
        // Raising this version number makes ORMLite call onUpgrade on existing installs.
        super(context, "block.db", null, 7);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            // Both tables are created together, so a fresh database always has both.
            TableUtils.createTable(connectionSource, BlockCallModel.class);
            TableUtils.createTable(connectionSource, BlockExceptsModel.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // The true flag ignores errors, so dropping a table that does not exist still lets
            // onCreate run.
            TableUtils.dropTable(connectionSource, BlockCallModel.class, true);
            TableUtils.dropTable(connectionSource, BlockExceptsModel.class, true);
            onCreate(sqLiteDatabase, connectionSource);
        } catch (SQLException e) {

        }
    }

    /**
     * The DAO is built on first use and reused for the lifetime of this helper instance.
     */
    public Dao<BlockCallModel, Integer> getDao() throws SQLException {
        if (dao == null) {
            dao = getDao(BlockCallModel.class);
        }
        return dao;
    }

    public Dao<BlockExceptsModel, Integer> getDaoExt() throws SQLException {
        if (daoExcept == null) {
            daoExcept = getDao(BlockExceptsModel.class);
        }
        return daoExcept;
    }

}
