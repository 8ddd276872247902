/*
 * ORMLite entity for the "blockcallmodel" table, a number with a name, a numeric type and an
 * active flag, plus static helpers that each open a new BlockHelper, run one query or write, and
 * close it in a finally block. Exceptions are printed and swallowed, so callers get null, an empty
 * list or a default value rather than an error. Entries with a type above zero own exception rows
 * in BlockExceptsModel whose block_id equals this entry's id, and remove deletes those first. add
 * enforces a limit on new entries unless a license preference or debug mode is present.
 */
package cu.obtetia.qvacall.coveretecsa.UI.quick.models;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.common.Manager.LicenseManager2;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.UI.quick.helpers.BlockHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@DatabaseTable(tableName = "blockcallmodel")
public class BlockCallModel {

    /**
     * The database assigns the id; 0 means the row has not been stored yet, which add uses to tell
     * a new entry from an update.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    private int id;
    @DatabaseField(columnName = "number")
    private String number;
    @DatabaseField(columnName = "name")
    private String name;
    @DatabaseField(columnName = "type")
    private int type;
    @DatabaseField(columnName = "active")
    private boolean active;

    /**
     * No-argument constructor that ORMLite uses to build rows read from the table; active defaults
     * to true.
     */
    public BlockCallModel() {
        active = true;
    }

    /**
     * Parameter order here is name then number, unlike the other constructors.
     */
    public BlockCallModel(String name, String number) {
        this.number = number;
        this.name = name;
        this.type = 0;
        this.active = true;
    }

    public BlockCallModel(int id, String number, String name) {
        this.id = id;
        this.number = number;
        this.name = name;
        this.type = 0;
        this.active = true;
    }

    /**
     * Parameter order here is number, name, type.
     */
    public BlockCallModel(String number, String name, int type) {
        this.number = number;
        this.name = name;
        this.type = type;
        this.active = true;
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

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returns all rows sorted by type descending, then name ascending; for rows (2,"Zed"),
     * (0,"Ana"), (2,"Bob") the result is (2,"Bob"), (2,"Zed"), (0,"Ana"). A null name makes
     * compareTo throw inside the sort; the catch absorbs it and r keeps the queried rows, possibly
     * partly reordered.
     */
    public static List<BlockCallModel> getAll(Context context) {
        List<BlockCallModel> r = new ArrayList<>();
        BlockHelper helper = new BlockHelper(context);
        try {
            QueryBuilder<BlockCallModel, Integer> queryBuilder =
                    helper.getDao().queryBuilder();
            // A query with no where clause selects every row.
            r = helper.getDao().query(queryBuilder.prepare());
            if (r != null && r.size() > 0) {
                // higher types first, then by name
                Collections.sort(r, new Comparator<BlockCallModel>() {
                    @Override
                    public int compare(BlockCallModel o1, BlockCallModel o2) {

                        if (o1.getType() > o2.getType())
                            return -1;

                        if (o1.getType() < o2.getType())
                            return 1;

                        // Names compare by String.compareTo, which is case-sensitive, so uppercase
                        // names sort before lowercase ones.
                        return o1.getName().compareTo(o2.getName());
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            helper.close();
        }
        return r;
    }

    /**
     * Same rows as getAll but in the order the database returns them; empty list if the query
     * fails.
     */
    public static List<BlockCallModel> getAllUnorder(Context context) {
        List<BlockCallModel> r = new ArrayList<>();
        BlockHelper helper = new BlockHelper(context);
        try {
            QueryBuilder<BlockCallModel, Integer> queryBuilder =
                    helper.getDao().queryBuilder();
            r = helper.getDao().query(queryBuilder.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            helper.close();
        }
        return r;
    }

    /**
     * The pattern has % on both sides, so it matches any stored number containing the argument:
     * "1234" matches a stored "5551234". Returns the first match or null; the return inside try
     * still runs the finally block that closes the helper.
     */
    public static BlockCallModel getByNumber(Context context, String number) {
        BlockCallModel r = null;
        BlockHelper helper = new BlockHelper(context);
        try {
            QueryBuilder<BlockCallModel, Integer> queryBuilder =
                    helper.getDao().queryBuilder();
            queryBuilder.where().like("number", "%"+number+"%");
            // Logs the generated SQL statement for debugging.
            Log.d("query for block: ", queryBuilder.prepareStatementString());

            return helper.getDao().queryForFirst(queryBuilder.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            helper.close();
        }
        return r;
    }

    /**
     * Returns the first row whose type equals the argument exactly, or null if there is none or
     * the query fails.
     */
    public static BlockCallModel getByType(Context context, int type) {
        BlockCallModel r = null;
        BlockHelper helper = new BlockHelper(context);
        try {
            QueryBuilder<BlockCallModel, Integer> queryBuilder =
                    helper.getDao().queryBuilder();
            queryBuilder.where().eq("type", type);
            return helper.getDao().queryForFirst(queryBuilder.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            helper.close();
        }
        return r;
    }

    /**
     * Selects rows whose type is any of the given values; unlike the other list queries this
     * returns null, not an empty list, when the query fails.
     */
    public static List<BlockCallModel> getByType(Context context, Integer... type) {
        List<BlockCallModel> r = null;
        BlockHelper helper = new BlockHelper(context);
        try {
            QueryBuilder<BlockCallModel, Integer> queryBuilder =
                    helper.getDao().queryBuilder();
            // The cast passes the array as the list of IN values.
            queryBuilder.where().in("type", (Object[]) type);
            r = helper.getDao().query(queryBuilder.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            helper.close();
        }
        return r;
    }

    /**
     * The argument is matched against block_id, so callers pass a block entry's id, as remove
     * does.
     */
    public static List<BlockExceptsModel> getExceptsByType(Context context, int type) {
        List<BlockExceptsModel> r = new ArrayList<>();
        BlockHelper helper = new BlockHelper(context);
        try {
            QueryBuilder<BlockExceptsModel, Integer> queryBuilder =
                    helper.getDaoExt().queryBuilder();
            queryBuilder.where().eq("block_id", type);
            r = helper.getDaoExt().query(queryBuilder.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            helper.close();
        }
        return r;
    }

    /**
     * Counts every row in the table; returns 0 if the count fails.
     */
    public static long count(Context context) {
        long r = 0;

        BlockHelper helper = new BlockHelper(context);
        try {
            r = helper.getDao().countOf();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            helper.close();
        }
        return r;
    }

    /**
     * A new entry (id 0) is refused with a toast when no license preference is set, the app is not
     * in debug mode and more than one row exists; with two rows stored, adding a third returns
     * false. Existing entries with a nonzero id can always be updated.
     */
    public static boolean add(Context context, BlockCallModel messageModel) {
        if (messageModel.getId()==0&&
                !LicenseManager2.preferencesActivity(context)
                && !Utils.APPINDEBUG(context)
                && count(context) > 1) {
            Utils.shownToast(context,
                    context.getResources().getString(R.string.blocklimit));
            return false;
        }
        BlockHelper helper = new BlockHelper(context);
        try {
            // createOrUpdate inserts when no row has this id and updates otherwise; a failed write
            // is only printed, and the method still returns true.
            helper.getDao().createOrUpdate(messageModel);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            helper.close();
        }

        return true;
    }
    /**
     * Same write as add, without the entry limit check.
     */
    public static boolean addforce(Context context, BlockCallModel messageModel) {

        BlockHelper helper = new BlockHelper(context);
        try {
            helper.getDao().createOrUpdate(messageModel);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            helper.close();
        }

        return true;
    }

    /**
     * Entries with a type above zero first lose their exception rows, found by block_id equal to
     * this entry's id, then the entry itself is deleted by id. getExceptsByType opens and closes
     * its own helper while this one stays open.
     */
    public static void remove(Context context, BlockCallModel messageModel) {

        BlockHelper helper = new BlockHelper(context);
        try {
            if (messageModel.getType()>0)
                helper.getDaoExt().delete(
                        getExceptsByType(context, messageModel.getId()));
            helper.getDao().delete(messageModel);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            helper.close();
        }
    }

    /**
     * Stored in the active column; constructors set it to true.
     */
    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
