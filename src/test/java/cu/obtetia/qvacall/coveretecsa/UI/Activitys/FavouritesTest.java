package cu.obtetia.qvacall.coveretecsa.UI.Activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.orhanobut.dialogplus.DialogPlus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import cu.obtetia.qvacall.Drive;
import cu.obtetia.qvacall.coveretecsa.Phone.db.Model.FavoriteContact;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.CallLogFragmentTest;
import cu.obtetia.qvacall.coveretecsa.UI.adapters.dialogs.DialogManager;
import cu.obtetia.qvacall.coveretecsa.UI.quick.models.QuickModel;

/** A favourite is added from the contacts picker, listed, and removed from its menu. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    /** The contacts provider: one contact with one phone, whatever is asked. */
    public static class Contacts extends CallLogFragmentTest.RowsProvider {
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            String[] columns = {ContactsContract.Contacts._ID, ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                    ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.Contacts.PHOTO_URI, ContactsContract.CommonDataKinds.Phone.TYPE,
                    ContactsContract.CommonDataKinds.Phone.LABEL};
            MatrixCursor cursor = new MatrixCursor(projection == null ? columns : projection);
            Object[] row = new Object[cursor.getColumnCount()];
            for (int i = 0; i < row.length; i++) {
                String column = cursor.getColumnName(i);
                row[i] = column.equals(columns[2]) ? "Ana Pérez" : column.equals(columns[3]) ? "52345678"
                        : column.endsWith("_id") ? (Object) 7L : null;
            }
            cursor.addRow(row);
            return cursor;
        }
    }

    @Test
    public void favouriteIsAddedFromContactsListedAndRemoved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        MainActivity screen = Drive.mainScreen();
        while (shadowOf(screen).getNextStartedActivity() != null) ;

        favourites(screen); // none yet: offers to add one
        find(DialogManager.getInstance().currentDialog.getHolderView(), "Aceptar").performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        ContactsPickerActivity picker = Robolectric.buildActivity(ContactsPickerActivity.class, pick).setup().get();
        ListView contacts = waitForRows(picker);
        contacts.performItemClick(contacts.getChildAt(0), 0, contacts.getAdapter().getItemId(0));
        pick(DialogManager.getInstance().currentDialog, 1); // the contact's only number
        assertTrue(picker.isFinishing());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(1, FavoriteContact.GetAll(app).size());

        DialogPlus list = favourites(screen);
        assertNotNull(find(list.getHolderView(), "Ana Pérez\n+5352345678"));
        pick(list, 1);
        pick(DialogManager.getInstance().currentDialog, 3); // the favourite's menu: favourite on/off
        assertEquals(0, FavoriteContact.GetAll(app).size());
    }

    /** Taps the favourites function and waits for its panel (the list is read in the background). */
    private static DialogPlus favourites(Activity screen) throws Exception {
        return Drive.panel(() -> QuickModel.FAV.executeOnClick(screen));
    }

    private static ListView waitForRows(Activity picker) throws InterruptedException {
        ListView rows = null;
        for (int i = 0; i < 250 && (rows == null || rows.getChildCount() == 0); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            View container = picker.findViewById(cu.obtetia.qvacall.R.id.fragment_container);
            rows = container instanceof ViewGroup && ((ViewGroup) container).getChildCount() > 0
                    ? (ListView) ((ViewGroup) container).getChildAt(0) : null;
            if (rows != null) { rows.measure(0, 0); rows.layout(0, 0, 480, 800); }
        }
        return rows;
    }

    /** Taps a row of a panel; lists count from 1 as the panels report them. */
    private static void pick(DialogPlus panel, int position) {
        AdapterView<?> rows = (AdapterView<?>) panel.getHolderView();
        int index = rows instanceof ListView ? position - 1 + ((ListView) rows).getHeaderViewsCount() : position;
        rows.performItemClick(rows.getAdapter().getView(index, null, rows), index, index);
        ShadowLooper.idleMainLooper();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) return view;
        if (view instanceof AdapterView) // rows not laid out yet
            for (int i = 0; i < ((AdapterView<?>) view).getCount(); i++) {
                View found = find(((AdapterView<?>) view).getAdapter().getView(i, null, (ViewGroup) view), text);
                if (found != null) return found;
            }
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }
}
