package cu.obtetia.qvacall.coveretecsa.UI.Fragments;

import static cu.obtetia.qvacall.Drive.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.widget.AdapterView;

import com.orhanobut.dialogplus.DialogPlus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import cu.obtetia.ProxyUris;
import cu.obtetia.qvacall.Drive;
import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.MainActivity;
import cu.obtetia.qvacall.coveretecsa.UI.Activitys.ResumeActivity;
import cu.obtetia.qvacall.coveretecsa.UI.adapters.dialogs.DialogManager;
import cu.obtetia.qvacall.coveretecsa.UI.quick.models.BlockCallModel;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Directory;

/** The menu of a call log row calls, texts, shows the directory owner (copy, add contact), blocks, deletes and opens the summary; the list follows the proxy's changes. */
@RunWith(RobolectricTestRunner.class)
public class CallLogMenusTest {

    private MainActivity screen;
    private RecyclerView list;

    @Test
    public void menuActionsDoWhatTheySay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
        Drive.servicesPlugin(app);
        Robolectric.setupContentProvider(CallLogFragmentTest.RowsProvider.class, ContactsContract.AUTHORITY);
        Directory.install(app);
        Drive.call(app, "58765432", CallLog.Calls.INCOMING_TYPE, 30, System.currentTimeMillis());

        screen = Drive.mainScreen();
        list = CallLogFragmentTest.calls();
        while (shadowOf(screen).getNextStartedActivity() != null) ;

        pick(menu(), 0); // call: the call type menu, then a normal call
        pick(DialogManager.getInstance().currentDialog, 0);
        assertEquals("tel:58765432", shadowOf(screen).getNextStartedActivity().getDataString());
        pick(menu(), 1); // SMS
        Intent sms = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:58765432", sms.getDataString());

        pick(menu(), 4); // the number in the directory: its owner, then copy
        DialogPlus details = DialogManager.getInstance().currentDialog;
        assertNotNull(findText(details.getHolderView(), "Luis Gomez Diaz"));
        findText(details.getHolderView(), "Copiar").performClick();
        String copied = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, copied.contains("Luis Gomez Diaz") && copied.contains("Calle 23 No 7, Vedado"));
        pick(menu(), 4); // add contact
        findText(DialogManager.getInstance().currentDialog.getHolderView(), "Agregar").performClick();
        Intent add = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, add.getAction());
        assertEquals("Luis Gomez Diaz", add.getStringExtra("name"));

        pick(menu(), 6); // details: the call summary screen
        assertEquals(ResumeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("58765432", ResumeActivity.currentCallLog.getNumber());
        pick(menu(), 7); // block, under the name the row shows
        assertEquals("(BD) luis gomez diaz", BlockCallModel.getByNumber(app, "58765432").getName());
        pick(menu(), 8); // delete through the proxy, and the list follows its changes
        assertEquals(0, app.getContentResolver().query(ProxyUris.callLogsProxyUri, null, null, null, null).getCount());
        Drive.waitFor(() -> list.getAdapter().getItemCount() == 0); // the shown list follows the proxy, without reopening
        Drive.call(app, "52345678", CallLog.Calls.OUTGOING_TYPE, 10, System.currentTimeMillis());
        Drive.waitFor(() -> list.getAdapter().getItemCount() == 1);
    }

    /** Taps the first row and waits for its menu (the favourite check runs on a worker thread). */
    private DialogPlus menu() throws Exception {
        return Drive.panel(() -> list.getChildAt(0).findViewById(R.id.frontLayout).performClick());
    }

    private static void pick(DialogPlus menu, int position) {
        AdapterView<?> grid = (AdapterView<?>) menu.getHolderView();
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        ShadowLooper.idleMainLooper();
    }
}
