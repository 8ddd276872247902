package cu.obtetia.qvacall.coveretecsa.etecsa.jobs;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.quatatec.captivate.d.CaptiveLog;

import cu.obtetia.qvacall.coveretecsa.Phone.Manager.AdsManager;

/**
 * Runs on the main thread and shows full-screen ads each time the job starts.
 */
public class AdsJob extends JobService {
    String tag = "EPA";
    @Override
    public boolean onStartJob(JobParameters params) {
        CaptiveLog.i(tag, "Done with onStartJob", new Object[] { });
        AdsManager.createFullScreenAds(this);
        // Returning true without calling jobFinished keeps the job open until the dispatcher stops
        // it.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return true;
    }
}
