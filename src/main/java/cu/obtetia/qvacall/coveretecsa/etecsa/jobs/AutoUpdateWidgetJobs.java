package cu.obtetia.qvacall.coveretecsa.etecsa.jobs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.obtetia.qvacall.qvacall_core.managers.MiCubacelOfertasManager;
import com.obtetia.qvacall.qvacall_core.managers.WifiNautaManager;

import cu.obtetia.qvacall.coveretecsa.UI.Providers.Saldo2WidgetPrivider;
import cu.obtetia.qvacall.coveretecsa.UI.Providers.WidgetAllSaldoPantallaProvider;

import java.util.Date;

/**
 * Stores the latest balances from MiCubacelOfertasManager, then tells both balance widgets to
 * redraw.
 */
public class AutoUpdateWidgetJobs extends JobService {


    Context context;
    private static AsyncTask updateTask;

    @SuppressLint("StaticFieldLeak")
    @Override
    public boolean onStartJob(final JobParameters params) {
        context = this;
        AutoUpdateWidgetJobs.updateTask = new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] objects) {
                // When isEmpty() is true, nothing is fetched. Either way onPostExecute ignores the
                // result and finishes the job.
                if (!MiCubacelOfertasManager.isEmpty()) return MiCubacelOfertasManager.accountInfo(context, new MiCubacelOfertasManager.UpdateInfoListener() {
                    @Override
                    public void onInfodate(MiCubacelOfertasManager.MapSaveClass msc) {
                        // A null result stores nothing and leaves the widgets untouched.
                        if(msc != null){
                            cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils.shownToast(context,msc.getMap().toString());
                            cu.obtetia.qvacall.coveretecsa.UI.Preferences.Init(context);
                            // The credit is stored with a "$" prefix, so a credit of 12.50 becomes
                            // "$12.50".
                            cu.obtetia.qvacall.coveretecsa.UI.Preferences.setSaldo(context,"$"+msc.getData().credit);
                            // One timestamp is shared by the balance, data and bonus entries, so
                            // all three show the same update time.
                            long date = new Date().getTime();
                            cu.obtetia.qvacall.coveretecsa.UI.Preferences.setSaldoFecha(context,date);
                                String s1 = msc.getData().datapack;
                                String s1Date = msc.getData().datapackExpira;
                                cu.obtetia.qvacall.coveretecsa.UI.Preferences.setSaldoInternet(context,s1);
                                cu.obtetia.qvacall.coveretecsa.UI.Preferences.setSaldoInternetValidez(context,s1Date);
                                cu.obtetia.qvacall.coveretecsa.UI.Preferences.setSaldoInternetFecha(context,date);
                                String msIntercu1 = msc.getData().navegacionNacional;
                                String msIntercu1Date = msc.getData().navegacionNacionalExpira;
                                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                                // Key strings are used exactly as spelled, and renaming one
                                // orphans its stored value. Each apply() is a separate
                                // asynchronous commit.
                                sharedPref.edit().putString("applaication_saldo_bono_intercu", msIntercu1).apply();
                                sharedPref.edit().putString("applaication_saldo_bono_intercu_vence", msIntercu1Date).apply();
                                sharedPref.edit().putLong("applaication_saldo_bono_min_date", date).apply();


                            // Notified only after every value is written. apply() updates the
                            // in-memory preferences at once, so the widgets read the new values.
                            WidgetAllSaldoPantallaProvider.notifyDatasetChanged(context);
                            Saldo2WidgetPrivider.notifyDatasetChanged(context);
                        }
                    }

                    @Override
                    public void onInfoError(String error) {

                    }

                    @Override
                    public void onPostExecute(WifiNautaManager.LOGINSTATUS status) {

                    }
                });
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                jobFinished(params, false);
                Log.i("TAG", "onStartJob- OnPost");
            }

        };
        updateTask.execute();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        if (AutoUpdateWidgetJobs.updateTask != null)
            AutoUpdateWidgetJobs.updateTask.cancel(true);
        Log.i("TAG", "onStopJob");
        return true;
    }

}
