/*
 * ORMLite entity for the "blockexceptsmodel" table, a number and name tied to a block entry
 * through block_id, which holds that entry's id, as BlockCallModel.remove relies on. Each static
 * method opens a new BlockHelper, runs one query or write through the exceptions DAO, and closes
 * the helper in a finally block. Exceptions are printed and swallowed, so failures show up as
 * empty lists, null or 0. No limit is checked on writes, so add and addforce do the same work.
 */
package cu.obtetia.qvacall.coveretecsa.UI.quick.models;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import cu.obtetia.qvacall.coveretecsa.UI.quick.helpers.BlockHelper;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "blockexceptsmodel")
public class BlockExceptsModel {

    /**
     * The database assigns the id on insert; 0 marks an unsaved row for createOrUpdate.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    private int id;
    @DatabaseField(columnName = "number")
    private String number;
    @DatabaseField(columnName = "name")
    private String name;
    /**
     * Holds the id of the owning BlockCallModel row; the annotation declares no foreign key, so
     * the database does not enforce the link.
     */
    @DatabaseField(columnName = "block_id")
    private int block_id;

    /**
     * No-argument constructor that ORMLite uses when building rows read from the table.
     */
    public BlockExceptsModel() {

    }

    /**
     * Parameter order is name, number, then the owning entry's id.
     */
    public BlockExceptsModel(String name, String number,int block_id) {
        this.name = name;
        this.number = number;
        this.block_id = block_id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getBlock_id() {
        return block_id;
    }

    public void setBlock_id(int block_id) {
        this.block_id = block_id;
    }

    /**
     * Inserts or updates by id and returns true even when the write failed.
     */
    public static boolean add(Context context, BlockExceptsModel messageModel) {

        BlockHelper helper = new BlockHelper(context);

            try {
                helper.getDaoExt().createOrUpdate(messageModel);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                helper.close();
            }

        return true;
    }

    /**
     * Returns exception rows for every block entry, in database order.
     */
    public static List<BlockExceptsModel> getAllUnorder(Context context) {
        List<BlockExceptsModel> r = new ArrayList<>();
        BlockHelper helper = new BlockHelper(context);
        try {
            QueryBuilder<BlockExceptsModel, Integer> queryBuilder =
                    helper.getDaoExt().queryBuilder();
            r = helper.getDaoExt().query(queryBuilder.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            helper.close();
        }
        return r;
    }

    /**
     * Returns only the rows whose block_id equals the argument; empty list on failure.
     */
    public static List<BlockExceptsModel> getAllUnorder(Context context, int block_id) {
        List<BlockExceptsModel> r = new ArrayList<>();
        BlockHelper helper = new BlockHelper(context);
        try {
            QueryBuilder<BlockExceptsModel, Integer> queryBuilder =
                    helper.getDaoExt().queryBuilder();
            queryBuilder.where().eq("block_id", block_id);
            r = helper.getDaoExt().query(queryBuilder.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            helper.close();
        }
        return r;
    }

    /**
     * Identical to add.
     */
    public static boolean addforce(Context context, BlockExceptsModel messageModel) {

        BlockHelper helper = new BlockHelper(context);
        try {
            helper.getDaoExt().createOrUpdate(messageModel);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            helper.close();
        }

        return true;
    }

    /**
     * Substring match on number across all block entries: "1234" matches a stored "5551234" under
     * any block_id. Returns the first match or null.
     */
    public static BlockExceptsModel getByNumber(Context context, String number) {
        BlockExceptsModel r = null;
        BlockHelper helper = new BlockHelper(context);
        try {
            QueryBuilder<BlockExceptsModel, Integer> queryBuilder =
                    helper.getDaoExt().queryBuilder();
            queryBuilder.where().like("number", "%"+number+"%");
            Log.d("query for block: ", queryBuilder.prepareStatementString());

            return helper.getDaoExt().queryForFirst(queryBuilder.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            helper.close();
        }
        return r;
    }

    /**
     * Both conditions must hold: "1234" with block_id 3 matches a stored "5551234" only if that
     * row's block_id is 3. Returns null when nothing matches or the query fails.
     */
    public static BlockExceptsModel getByNumber(Context context, String number, int block_id) {
        BlockHelper helper = new BlockHelper(context);
        try {
            QueryBuilder<BlockExceptsModel, Integer> queryBuilder =
                    helper.getDaoExt().queryBuilder();
            queryBuilder.where().like("number", "%"+number+"%")
                    .and()
                    .eq("block_id",block_id);
            Log.d("query for block: ", queryBuilder.prepareStatementString());

            return helper.getDaoExt().queryForFirst(queryBuilder.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            helper.close();
        }
        return null;
    }

    /**
     * setCountOf turns the query into a row count filtered by block_id; returns 0 if it fails.
     */
    public static long count(Context context, int block_id) {
        long r = 0;

        BlockHelper helper = new BlockHelper(context);
        try {
            QueryBuilder<BlockExceptsModel, Integer> queryBuilder =
                    helper.getDaoExt().queryBuilder();
            queryBuilder.setCountOf(true);
            queryBuilder.where().eq("block_id",block_id);
            r = helper.getDaoExt().countOf(queryBuilder.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            helper.close();
        }
        return r;
    }

    /**
     * Deletes this one row by id; the owning block entry is left untouched.
     */
    public static void remove(Context context, BlockExceptsModel messageModel) {

        BlockHelper helper = new BlockHelper(context);
        try {
            helper.getDaoExt().delete(messageModel);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            helper.close();
        }
    }

}
