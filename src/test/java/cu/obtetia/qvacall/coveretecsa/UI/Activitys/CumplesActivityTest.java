package cu.obtetia.qvacall.coveretecsa.UI.Activitys;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import cu.obtetia.qvacall.Drive;
import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.UI.Fragments.CallLogFragmentTest;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.quick.models.QuickModel;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Directory;

/** The contacts' birthdays listed, and the daily alarm's reminder for today's. */
@RunWith(RobolectricTestRunner.class)
public class CumplesActivityTest {

    /** The directory's mobile rows: each contact's number, with the identity number that holds the birth date. */
    static final List<String[]> people = new ArrayList<>();

    static void contact(Context context, long id, String name, String number, Calendar born) {
        ContentValues row = new ContentValues();
        row.put(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, id);
        row.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, name);
        row.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        context.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, row);
        people.add(new String[]{"53" + number, "TITULAR", "", String.format(Locale.ROOT, "%1$ty%1$tm%1$td12345", born), "7"});
    }

    @Test
    public void birthdaysListedAndTodaysReminded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(CallLogFragmentTest.RowsProvider.class, ContactsContract.AUTHORITY);
        Calendar today = Calendar.getInstance();
        SystemClock.setCurrentTimeMillis(today.getTimeInMillis()); // the host's clock shows the same day as the JVM's
        Calendar later = Calendar.getInstance();
        later.add(Calendar.DATE, 3);
        later.set(Calendar.YEAR, 2005);
        contact(app, 1, "Luis", "52001122", later);
        Calendar born = (Calendar) today.clone();
        born.set(Calendar.YEAR, 1990);
        contact(app, 2, "Ana", "53334455", born);
        Directory.install(app, people.toArray(new String[0][]));
        Preferences.Init(app);

        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        QuickModel.BIRSTDAY.executeOnClick(home); // the quick dashboard's birthdays button
        Intent open = shadowOf(home).getNextStartedActivity();
        CumplesActivity screen = Robolectric.buildActivity(CumplesActivity.class, open).setup().get();
        RecyclerView list = Drive.loadedList(screen.getWindow().getDecorView(), R.id.list, 2); // contacts are read off the UI thread
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Ana", ((TextView) list.getChildAt(0).findViewById(R.id.txtNombre)).getText().toString());
        assertEquals("Hoy", ((TextView) list.getChildAt(0).findViewById(R.id.txtDuracion)).getText().toString());
        assertEquals(String.format(Locale.ROOT, "%1$td/%1$tm/1990", today), ((TextView) list.getChildAt(0).findViewById(R.id.txtFecha)).getText().toString());
        assertEquals("Luis", ((TextView) list.getChildAt(1).findViewById(R.id.txtNombre)).getText().toString()); // three days ahead: nearest first
        assertEquals(String.format(Locale.ROOT, "%1$td/%1$tm/2005", later), ((TextView) list.getChildAt(1).findViewById(R.id.txtFecha)).getText().toString());

        Utils.InstallBirthdayAlarm(app); // as the main screen does; the alarm goes off
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        ShadowLooper.idleMainLooper();
        assertEquals(java.util.Collections.singletonList("Cumpleaños de Ana hoy"), Drive.notificationTexts(app));
    }
}
