package cu.obtetia.qvacall.coveretecsa.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CallLog.Calls;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zzp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cu.obtetia.ProxyUris;
import cu.obtetia.qvacall.Drive;
import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.quick.models.BlockCallModel;
import cu.obtetia.qvacall.coveretecsa.UI.view.welcome.WelcomeActivity;
import cu.obtetia.qvacall.coveretecsa.backup.exporter.BirstdayExporter;
import cu.obtetia.qvacall.coveretecsa.backup.exporter.BlockNumberExporter;
import cu.obtetia.qvacall.coveretecsa.backup.exporter.CallLogExporter;
import cu.obtetia.qvacall.coveretecsa.backup.exporter.ExportTask;
import cu.obtetia.qvacall.coveretecsa.backup.exporter.Exporter;
import cu.obtetia.qvacall.coveretecsa.backup.exporter.QvacallExporter;
import cu.obtetia.qvacall.coveretecsa.backup.exporter.SecurityExporter;
import cu.obtetia.qvacall.coveretecsa.backup.helper.DriveServiceHelper;
import cu.obtetia.qvacall.coveretecsa.backup.helper.MyGoogleDriveHelper;
import cu.obtetia.qvacall.coveretecsa.backup.parser.ImportTask;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.Birthday;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Each exporter writes its file, the state is wiped, and ImportTask brings the same data back; the
 * backup screen does the same for the kind tapped; the Drive copy goes up and down once signed in. */
@RunWith(RobolectricTestRunner.class)
public class BackupRoundTripTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        BackupActivity.DIR = new File(activity.getCacheDir(), "backup");
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("storage.location", BackupActivity.DIR.getPath()).commit();
        Preferences.Init(activity);
    }

    private File export(int id) throws Exception {
        Exporter exporter = Exporter.getById(id, new ExportTask(new ProgressDialog(activity), null, id, null));
        assertTrue(exporter.export() > 0);
        return new File(exporter.getExportedFilenames()[0]);
    }

    private String importFile(File file) throws Exception {
        return new ImportTask(new ProgressDialog(activity), file, 100).get();
    }

    private String done(File file) {
        return activity.getString(R.string.backup_import_done, file.getName());
    }

    private File damaged(String name, String content) throws Exception {
        File file = new File(BackupActivity.DIR, name + "_export_1.xml");
        FileWriter writer = new FileWriter(file);
        writer.write(content);
        writer.close();
        return file;
    }

    @Test
    public void birthdays() throws Exception {
        Birthday birthday = new Birthday();
        birthday.setName("Ana");
        birthday.setNumber("55512345");
        birthday.setDay(3);
        birthday.setMonth(7);
        Birthday.Add(activity, birthday);
        File file = export(BirstdayExporter.ID);
        Birthday.Remove(activity, -1);

        assertEquals(done(file), importFile(file));
        Birthday back = Birthday.getAll(activity).get(0);
        assertEquals("Ana", back.getName());
        assertEquals("55512345", back.getNumber());
        assertEquals(7, back.getMonth());

        Birthday.Remove(activity, -1);
        assertFalse(done(file).equals(importFile(damaged(BirstdayExporter.NAME, "{\"list\":[{\"name\""))));
        assertTrue(Birthday.getAll(activity).isEmpty());
    }

    @Test
    public void blockedNumbersAndSwitches() throws Exception {
        BlockCallModel.add(activity, new BlockCallModel("55598765", "Juan", 0));
        Preferences.setBlockEnable(true);
        Preferences.setlistanegra(false);
        File file = export(BlockNumberExporter.ID);
        activity.deleteDatabase("block.db");
        Preferences.setBlockEnable(false);
        Preferences.setlistanegra(true);

        assertEquals(done(file), importFile(file));
        assertEquals("Juan", BlockCallModel.getByNumber(activity, "55598765").getName());
        assertTrue(Preferences.getBlockEnable());
        assertFalse(Preferences.getlistanegra());

        assertFalse(done(file).equals(importFile(damaged(BlockNumberExporter.NAME, "not json"))));
    }

    @Test
    public void appSettings() throws Exception {
        activity.getSharedPreferences("qvacall_test", 0).edit().putString("theme", "oscuro").commit();
        File file = export(QvacallExporter.ID);
        File prefs = new File(activity.getFilesDir().getParentFile(), "shared_prefs/qvacall_test.xml");
        assertTrue(prefs.delete());

        assertEquals(done(file), importFile(file));
        assertTrue(new String(Files.readAllBytes(prefs.toPath()), "UTF-8").contains("oscuro"));

        assertFalse(done(file).equals(importFile(damaged(QvacallExporter.NAME, "not a zip"))));
    }

    @Test
    public void callLogThroughTheProxy() throws Exception {
        Drive.servicesPlugin(activity);
        Drive.call(activity, "55511111", Calls.OUTGOING_TYPE, 42, 1600000000000L);
        Drive.call(activity, "55511111", Calls.VOICEMAIL_TYPE, 42, 1600000000000L);
        File file = export(CallLogExporter.ID);
        activity.getContentResolver().delete(ProxyUris.callLogsProxyUri, null, null);

        assertEquals(done(file), importFile(file));
        assertEquals(done(file), importFile(file));
        Cursor c = activity.getContentResolver().query(ProxyUris.callLogsProxyUri, null, null, null, null);
        assertNotNull(c);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("55511111", c.getString(c.getColumnIndex(Calls.NUMBER)));
        assertEquals(42, c.getInt(c.getColumnIndex(Calls.DURATION)));
        c.close();

        String head = new String(Files.readAllBytes(file.toPath()), "UTF-8").substring(0, 80);
        assertFalse(done(file).equals(importFile(damaged(CallLogExporter.NAME, head))));
    }

    @Test
    public void backupScreenExportsAndImportsTheChosenKind() throws Exception {
        Birthday birthday = new Birthday();
        birthday.setName("Ana");
        birthday.setNumber("55512345");
        Birthday.Add(activity, birthday);
        BackupActivity screen = Robolectric.buildActivity(BackupActivity.class).setup().get();
        ListView kinds = screen.findViewById(R.id.backup_list);

        // Saved accounts are encrypted with the licence library's passkey: without it the export is refused.
        pick(kinds, "Seguridad");
        waitUntil(() -> message().startsWith("No se pudo exportar Seguridad"));
        assertEquals(0, BackupActivity.DIR.list().length);

        pick(kinds, "Cumpleaños");
        waitUntil(() -> message().startsWith("Cumpleaños exportado en:"));
        Birthday.Remove(activity, -1);
        screen.findViewById(R.id.backup_import).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        waitUntil(() -> !Birthday.getAll(activity).isEmpty());
        assertEquals("Ana", Birthday.getAll(activity).get(0).getName());
    }

    @Test
    public void driveUploadAndDownloadNeedTheSignIn() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DriveServiceHelper.FOLDER = new File(activity.getCacheDir(), "drive");
        Preferences.setPrefChageStatus(activity, true);
        MyGoogleDriveHelper.exportPrefThenUpload(activity);
        waitUntil(() -> "No se ha encontrado cuenta de google.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(DriveServiceHelper.FOLDER.exists());

        // Signing in: what the sign-in screen records when the user picks an account.
        zzp.zzd(activity).zzc(GoogleSignInOptions.DEFAULT_SIGN_IN, GoogleSignInAccount.createDefault());
        MyGoogleDriveHelper.exportPrefThenUpload(activity);
        waitUntil(() -> !Preferences.getPrefChageStatus(activity)); // cleared once the upload is done
        byte[] uploaded = Files.readAllBytes(new File(activity.getExternalFilesDir(null), MyGoogleDriveHelper.FILE_SETTING_NAME).toPath());
        MyGoogleDriveHelper.syncMethod(activity);
        File downloaded = new File(activity.getExternalFilesDir(null), "Downloaded" + MyGoogleDriveHelper.FILE_SETTING_NAME);
        waitUntil(() -> downloaded.exists() && Arrays.equals(uploaded, Files.readAllBytes(downloaded.toPath())));
    }

    @Test
    public void everythingWritesEachPartThatIsNotRefused() throws Exception {
        Birthday birthday = new Birthday();
        birthday.setName("Ana");
        Birthday.Add(activity, birthday);
        BackupActivity screen = Robolectric.buildActivity(BackupActivity.class).setup().get();
        pick(screen.findViewById(R.id.backup_list), "Todo");
        waitUntil(() -> message().startsWith("Todo exportado en:"));
        assertTrue(message().contains("\nNo se pudo exportar Seguridad: "));
        String[] files = BackupActivity.DIR.list();
        assertTrue(Arrays.stream(files).anyMatch(f -> f.startsWith(BirstdayExporter.NAME)));
        assertTrue(Arrays.stream(files).anyMatch(f -> f.startsWith(BlockNumberExporter.NAME)));
        assertFalse(Arrays.stream(files).anyMatch(f -> f.startsWith(SecurityExporter.NAME)));
    }

    @Test
    public void wizardDrivePageSignsInThenDownloads() throws Exception {
        DriveServiceHelper.FOLDER = new File(activity.getCacheDir(), "drive");
        File saved = new File(DriveServiceHelper.FOLDER, ".qvacall/" + MyGoogleDriveHelper.FILE_SETTING_NAME);
        saved.getParentFile().mkdirs();
        Files.write(saved.toPath(), "saved settings".getBytes("UTF-8"));
        WelcomeActivity wizard = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ((ViewPager) wizard.findViewById(R.id.welcome_pager)).setCurrentItem(5);
        shadowOf(Looper.getMainLooper()).idle();

        ((ViewGroup) wizard.findViewById(R.id.sign_in_button)).getChildAt(0).performClick();
        ShadowActivity.IntentForResult request = shadowOf(wizard).getNextStartedActivityForResult();
        assertEquals(MyGoogleDriveHelper.RC_SIGN_IN, request.requestCode);
        // The sign-in screen records the account that the user picks and hands it back.
        GoogleSignInAccount account = GoogleSignInAccount.createDefault();
        zzp.zzd(wizard).zzc(GoogleSignInOptions.DEFAULT_SIGN_IN, account);
        shadowOf(wizard).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        File downloaded = new File(wizard.getExternalFilesDir(null), "Downloaded" + MyGoogleDriveHelper.FILE_SETTING_NAME);
        waitUntil(() -> downloaded.exists() && Arrays.equals(Files.readAllBytes(saved.toPath()), Files.readAllBytes(downloaded.toPath())));
    }

    private static void pick(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++)
            if (name.equals(list.getItemAtPosition(i))) list.performItemClick(null, i, i);
    }

    private static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return text == null ? "" : text.getText().toString();
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Background tasks post their results to the main thread; run it until the condition holds. */
    public static void waitUntil(Condition condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }
}
