package cu.obtetia.qvacall.coveretecsa.etecsa.jobs;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.preference.PreferenceManager;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.quatatec.captivate.d.CaptiveLog;

import cu.obtetia.qvacall.coveretecsa.etecsa.BroadcastReceiver.BroadcastManager;
import cu.obtetia.qvacall.coveretecsa.etecsa.BroadcastReceiver.NetworkChangeReceiver;

/**
 * On API 24 and above, registers network-state receivers at runtime for as long as the job stays
 * open.
 */
public class ConnectivityJob extends JobService {
    Context context;
    ConnectivityManager connectivityManager;
    String tag = "EPA";
    NetworkChangeReceiver networkReceiver;
    ConnectivityManager.NetworkCallback networkCallback;

    @Override
    public boolean onStartJob(JobParameters params) {
        context = this;
        PreferenceManager.getDefaultSharedPreferences(context);
        CaptiveLog.i(tag, "Job created", new Object[]{});
        connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        // From API 24, manifest receivers no longer get connectivity broadcasts, so they must be
        // registered in code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            networkReceiver = BroadcastManager.enableNetworkStateBroadcast(context);
            BroadcastManager.enableCaptivateNetworkStateBroadcast(context);
        }
        CaptiveLog.i(tag, "Done with onStartJob", new Object[]{});
        // No jobFinished call, so the job and its receivers stay active until onStopJob.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning true asks the dispatcher to reschedule.
        if (networkCallback != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            connectivityManager.unregisterNetworkCallback(networkCallback);
        else if (networkReceiver != null) unregisterReceiver(networkReceiver);
        return true;
    }
}
