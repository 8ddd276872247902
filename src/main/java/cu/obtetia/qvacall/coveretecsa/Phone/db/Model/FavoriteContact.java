/*
 * Stores favorite contacts in the contacts table of the favorites database. Each static method
 * opens a new FavoriteContactDbHelper to add, remove, test for or list entries. Add skips numbers
 * already present and, without a license, allows at most two rows. Add and Remove then notify
 * FavoriteListProvider. SQL errors are printed and swallowed.
 */
package cu.obtetia.qvacall.coveretecsa.Phone.db.Model;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;
import com.obtetia.qvacall.qvacall_core.util.PhoneNumbers;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.common.Manager.LicenseManager2;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Helper.FavoriteContactDbHelper;
import cu.obtetia.qvacall.coveretecsa.UI.Providers.FavoriteListProvider;
import cu.obtetia.qvacall.coveretecsa.UI.listeners.DialogBooleanListener;

import java.sql.SQLException;
import java.util.List;

@DatabaseTable(tableName = "contacts")
public class FavoriteContact {

    @DatabaseField(columnName = "name")
    private String name;
    @DatabaseField(columnName = "number")
    private String number;
    @DatabaseField(columnName = "photouri")
    private String photouri;
    /**
     * OrmLite fills this in when the row is created.
     */
    @DatabaseField(columnName = "_id", generatedId = true)
    private long id;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getPhotouri() {
        return photouri;
    }

    public FavoriteContact() {
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setPhotoUri(String photouri) {
        this.photouri = photouri;
    }


    public static void Add(Context context, FavoriteContact contact, DialogBooleanListener callback) {
        try {
            boolean exists;
            FavoriteContactDbHelper phoneMessagesDbHelper = new FavoriteContactDbHelper(context);
            // Existence is matched on the exact number given, while Remove strips formatting
            // first. If the number is already saved, nothing happens and the callback is not
            // called.
            exists = Exist(context, contact.getNumber());
            Dao<FavoriteContact, Integer> favoritesDao = phoneMessagesDbHelper.getFavoriteDao();
            if (!exists) {
                if (LicenseManager2.isLicensed(context))
                {
                    favoritesDao.create(contact);
                    callback.onResult(true);

                }
                else {
                    // without a license only two favorites are allowed
                    if (favoritesDao.queryForAll().size()<2)
                    {
                        favoritesDao.create(contact);
                        callback.onResult(true);
                    }
                    else {
                        callback.onResult(false);
                        Utils.shownToast(context,context.getString(R.string.license_favorite_restriction_message));

                    }
                }
                // Runs for both accepted and refused new contacts, but not when the number already
                // exists.
                FavoriteListProvider.notifyDatasetChanged(context);

            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static void Remove(Context context, String number) {
        try {
            FavoriteContactDbHelper phoneMessagesDbHelper = new FavoriteContactDbHelper(context);
            QueryBuilder<FavoriteContact, Integer> builder = phoneMessagesDbHelper.getFavoriteDao().queryBuilder();
            // Formatting is stripped before matching, so a row is found only if its number is
            // stored in stripped form; only the first match is deleted.
            number = PhoneNumbers.stripFormatting(number);
            builder.where().eq("number", number);
            FavoriteContact favoriteContact = phoneMessagesDbHelper.getFavoriteDao().queryForFirst(builder.prepare());
            Dao<FavoriteContact, Integer> favoritesDao = phoneMessagesDbHelper.getFavoriteDao();
            if (favoriteContact != null) {
                favoritesDao.delete(favoriteContact);
            }

            // Notifies even when nothing was deleted.
            FavoriteListProvider.notifyDatasetChanged(context);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static boolean Exist(Context context, String number) {
        try {
            FavoriteContactDbHelper phoneMessagesDbHelper = new FavoriteContactDbHelper(context);
            QueryBuilder<FavoriteContact, Integer> builder = phoneMessagesDbHelper.getFavoriteDao().queryBuilder();
            builder.where().eq("number", number);
            // Any SQL error makes this method report false, meaning not present.
            FavoriteContact favoriteContact = phoneMessagesDbHelper.getFavoriteDao().queryForFirst(builder.prepare());

            if (favoriteContact != null) {
                return true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return false;
    }

    public static List<FavoriteContact> GetAll(Context context) {
        try {
            FavoriteContactDbHelper phoneMessagesDbHelper = new FavoriteContactDbHelper(context);
            List<FavoriteContact> favoriteContacts =phoneMessagesDbHelper.getFavoriteDao().queryForAll();
            // Closes the helper after reading. On an SQL failure the method returns null rather
            // than an empty list, so callers must check.
            phoneMessagesDbHelper.close();
            return favoriteContacts;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return null;
    }

}
