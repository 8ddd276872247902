package cu.obtetia.qvacall.coveretecsa.etecsa.jobs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

import cu.obtetia.qvacall.apnOnOff.ApnOnOff;
import cu.obtetia.qvacall.coveretecsa.etecsa.commands.JobScheduler;

/**
 * Acts on the saved notification action: plays a tone, vibrates, disables the APN, or does
 * nothing.
 */
public class AlarmJob extends JobService {

    Context context;
    /**
     * Static so onStopJob can cancel the task that onStartJob started. Each start replaces the one
     * held before.
     */
    private static AsyncTask jobTask;
    String tag = "EPA";
    final int msgPlayTone = 1254;
    final int msgPlayToneLog = 1255;
    final int msgUnused = 1256;
    final int msgToastError = 1257;
    final int msgVibrate = 1258;

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgToastError:
                    cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils.shownToast(getApplicationContext(),"No se pudo detener la conexión. Esta función es solo válida en sistemas rooteados o anteriores a Lollipop.");
                    break;
                case msgVibrate:
                    Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    if (v != null)
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)  v.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
                        else v.vibrate(500);
                    break;
                case msgPlayToneLog:
                    String ring = cu.obtetia.qvacall.coveretecsa.UI.Preferences.getToneOnMObileData(getApplicationContext());
                    Uri notification;
                    // The preference holds either the literal "default ringtone" or a ringtone URI
                    // string.
                    if ("default ringtone".equals(ring)) notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION); else notification = Uri.parse(ring);
                    Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                    if (r != null) r.play();
                    // Only action 1 cancels the "alarm-job" schedule after playing. Action 2
                    // leaves it scheduled.
                    JobScheduler.cancelJob(context, "alarm-job");
                    break;
                case msgPlayTone:

                    String ring2 = cu.obtetia.qvacall.coveretecsa.UI.Preferences.getToneOnMObileData(getApplicationContext());
                    Uri notification2;
                    if ("default ringtone".equals(ring2)) notification2 = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION); else notification2 = Uri.parse(ring2);

                    Ringtone r2 = RingtoneManager.getRingtone(getApplicationContext(), notification2);

                    // getRingtone returns null when the URI cannot be resolved.
                    if (r2 != null) {
                        r2.play();
                    }
                    break;
            }

        }
    };

    @Override
    public boolean onStartJob(final JobParameters params) {
        context = this;
        AlarmJob.jobTask = new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] objects) {
                PreferenceManager.getDefaultSharedPreferences(context);
                int action = cu.obtetia.qvacall.coveretecsa.UI.Preferences.gettone_notification_action(getApplicationContext());
                // 1 plays a tone and cancels the alarm job, 2 plays a tone, 3 plays a tone and
                // disables the APN, 4 only disables the APN, and 5 vibrates. Any other value does
                // nothing.
                switch (action) {
                    case 0://Do nothing
                        break;
                    case 1:
                        // UI work is posted to messageHandler because doInBackground runs off the
                        // main thread.
                        messageHandler.sendEmptyMessage(msgPlayToneLog);
                        break;
                    case 2:
                        messageHandler.sendEmptyMessage(msgPlayTone);
                        break;
                    case 3:
                        messageHandler.sendEmptyMessage(msgPlayTone);
                        reportApnFailure();
                        break;
                    case 4:
                        reportApnFailure();
                        break;
                    case 5: //vibrate
                        messageHandler.sendEmptyMessage(msgVibrate);
                }

               Log.i("TAG","onStartJob");
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                // needsReschedule is false, so a finished run is not retried.
                jobFinished(params, false);
                Log.i("TAG","onStartJob- OnPost");
            }

        };
        jobTask.execute();
        return true;
    }

    /**
     * Called from the worker thread, so the failure toast is posted to messageHandler.
     */
    private void reportApnFailure() {
        boolean result = ApnOnOff.setApnEnabled(getApplicationContext(), false);
        if (!result) messageHandler.sendEmptyMessage(msgToastError);

    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // A cancelled task skips onPostExecute, so jobFinished is not called. Returning true asks
        // the dispatcher to reschedule.
        if (AlarmJob.jobTask != null) AlarmJob.jobTask.cancel(true);
        Log.i("TAG", "onStopJob");
        return true;
    }

}
