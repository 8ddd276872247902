package cu.obtetia.qvacall.coveretecsa.UI.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.orhanobut.dialogplus.DialogPlus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import cu.obtetia.ProxyUris;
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
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("welcomeseee133", true).commit();
        ContentValues call = new ContentValues();
        call.put(CallLog.Calls._ID, 5);
        call.put(CallLog.Calls.NUMBER, "58765432");
        call.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
        call.put(CallLog.Calls.DURATION, 30);
        call.put(CallLog.Calls.DATE, System.currentTimeMillis());
        app.getContentResolver().insert(ProxyUris.callLogsProxyUri, call);

        screen = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView title = dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
            if (title != null && "Términos de uso básico".contentEquals(title.getText()))
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        Directory.install(app); // the user points the path setting at the directory file
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        list = CallLogFragment.getInstance().getView().findViewById(R.id.list);
        for (int i = 0; i < 250 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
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
        assertNotNull(find(details.getHolderView(), "Luis Gomez Diaz"));
        find(details.getHolderView(), "Copiar").performClick();
        String copied = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, copied.contains("Luis Gomez Diaz") && copied.contains("Calle 23 No 7, Vedado"));
        pick(menu(), 4); // add contact
        find(DialogManager.getInstance().currentDialog.getHolderView(), "Agregar").performClick();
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
    private DialogPlus menu() throws InterruptedException {
        DialogManager.getInstance().currentDialog = null;
        list.getChildAt(0).findViewById(R.id.frontLayout).performClick();
        for (int i = 0; i < 250 && DialogManager.getInstance().currentDialog == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return DialogManager.getInstance().currentDialog;
    }

    private static void pick(DialogPlus menu, int position) {
        AdapterView<?> grid = (AdapterView<?>) menu.getHolderView();
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        ShadowLooper.idleMainLooper();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }
}
