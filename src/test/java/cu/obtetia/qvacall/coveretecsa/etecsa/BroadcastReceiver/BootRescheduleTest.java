package cu.obtetia.qvacall.coveretecsa.etecsa.BroadcastReceiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cu.obtetia.qvacall.coveretecsa.etecsa.jobs.ConnectivityJob;

@RunWith(RobolectricTestRunner.class)
public class BootRescheduleTest {

    @Test
    public void bootSchedulesTheConnectivityJobAndTheBirthdayAlarmAgain() {
        Application app = RuntimeEnvironment.getApplication();
        new BootBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob("connectivity-job".hashCode());
        assertEquals(ConnectivityJob.class.getName(), job.getService().getClassName());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Intent fired = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(BirtdayBroadcastReceiver.class.getName(), fired.getComponent().getClassName());
    }
}
