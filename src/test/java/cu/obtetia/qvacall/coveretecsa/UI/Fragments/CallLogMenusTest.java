package cu.obtetia.qvacall.coveretecsa.UI.Fragments;

import static cu.obtetia.qvacall.Drive.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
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

/** Issue 5, job 1: the menu of a call log row calls, texts, shows the directory owner (copy, add contact), blocks, deletes and opens the summary. */
@RunWith(RobolectricTestRunner.class)
public class CallLogMenusTest {

    /** The call-log proxy plugin's provider: keeps the inserted calls, serves them and deletes by _ID. */
    public static class CallRows extends CallLogFragmentTest.RowsProvider {
        static int deleted;
        @Override public int delete(Uri uri, String selection, String[] args) { deleted++; return 1; }
    }

    private MainActivity screen;
    private RecyclerView list;

    @Test
    public void menuActionsDoWhatTheySay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
        PackageInfo plugin = new PackageInfo();
        plugin.packageName = "cu.obtetia.qvacall.plugins.qvacallservices";
        shadowOf(app.getPackageManager()).installPackage(plugin);
        Robolectric.setupContentProvider(CallRows.class, ProxyUris.callLogsProxyUri.getAuthority());
        Robolectric.setupContentProvider(CallLogFragmentTest.RowsProvider.class, ContactsContract.AUTHORITY);
        ContentValues call = new ContentValues();
        call.put(CallLog.Calls._ID, 5);
        call.put(CallLog.Calls.NUMBER, "58765432");
        call.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
        call.put(CallLog.Calls.DURATION, 30);
        call.put(CallLog.Calls.DATE, System.currentTimeMillis());
        app.getContentResolver().insert(ProxyUris.callLogsProxyUri, call);

        screen = Drive.mainScreen();
        Directory.install(app); // the user points the path setting at the directory file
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
        pick(menu(), 7); // block
        assertNotNull(BlockCallModel.getByNumber(app, "58765432"));
        pick(menu(), 8); // delete through the proxy
        assertEquals(1, CallRows.deleted);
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
