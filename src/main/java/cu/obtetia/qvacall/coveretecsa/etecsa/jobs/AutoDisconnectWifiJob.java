package cu.obtetia.qvacall.coveretecsa.etecsa.jobs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

import cu.obtetia.qvacall.coveretecsa.etecsa.commands.NotificationHelper;

/**
 * Shows the Wi-Fi auto-disconnect notification off the main thread, then finishes without
 * rescheduling.
 */
public class AutoDisconnectWifiJob extends JobService {


    Context context;
    /**
     * Static so onStopJob can cancel it. Only the most recent task is held.
     */
    private static AsyncTask disconnectTask;

    @SuppressLint("StaticFieldLeak")
    @Override
    public boolean onStartJob(final JobParameters params) {
        context = this;
        AutoDisconnectWifiJob.disconnectTask = new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] objects) {
                NotificationHelper.showWifiAutoDisconnectNotification(context, false);
                Log.i("TAG", "onStartJob");
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                jobFinished(params, false);
                Log.i("TAG", "onStartJob- OnPost");
            }

        };
        disconnectTask.execute();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // A cancelled task skips onPostExecute. Returning true asks for a reschedule.
        if (AutoDisconnectWifiJob.disconnectTask != null)
            AutoDisconnectWifiJob.disconnectTask.cancel(true);
        Log.i("TAG", "onStopJob");
        return true;
    }

}
