package cu.obtetia.qvacall.coveretecsa.backup.jobs;

import android.content.Context;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import android.util.Log;

import cu.obtetia.qvacall.coveretecsa.backup.helper.MyGoogleDriveHelper;

public class SyncJob extends JobService {

    String LOG_TAG = "SYNCJOB";
    Context context;

    @Override
    public boolean onStartJob(JobParameters job) {
        context=this;
        Log.d(LOG_TAG,"Job created");
        MyGoogleDriveHelper.exportPrefThenUpload(context);
        Log.d(LOG_TAG,"Done with onStartJob");
        // Returning false tells the job dispatcher that the job's work is complete when
        // this method returns.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        // Returning true asks the dispatcher to reschedule the job when it is stopped early.
        return true;
    }

}
