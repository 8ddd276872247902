package cu.obtetia.qvacall.coveretecsa.backup.jobs;

import android.content.Context;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.quatatec.captivate.d.c_2;

import cu.obtetia.qvacall.coveretecsa.backup.helper.MyGoogleDriveHelper;

public class SyncJob extends JobService {

    String LOG_TAG = "SYNCJOB";
    Context context;

    @Override
    public boolean onStartJob(JobParameters job) {
        context=this;
        c_2.c(LOG_TAG,"Job created", new Object[0]);
        MyGoogleDriveHelper.exportPrefThenUpload(context);
        c_2.c(LOG_TAG,"Done with onStartJob", new Object[0]);
        // Returning true tells the job dispatcher that the job's work may still be running after
        // this method returns.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        // Returning true asks the dispatcher to reschedule the job when it is stopped early.
        return true;
    }

}
