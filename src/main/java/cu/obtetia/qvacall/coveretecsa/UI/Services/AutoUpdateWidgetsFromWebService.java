/*
 * Keeps stored balance and package data fresh in the background. onCreate starts a Timer whose
 * ticks are posted to a Handler; when the device is online, each tick launches MiCubacelInfoTask.
 * Each successful result goes through UpdateWidgets, which writes every figure into Preferences or
 * the default SharedPreferences and then refreshes two home-screen widget providers.
 * onStartCommand handles three action strings that move the service into the foreground with a
 * notification, swap that notification, or stop the service. onDestroy cancels the timer and drops
 * pending Handler posts.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.obtetia.qvacall.qvacall_core.managers.MiCubacelOfertasManager;
import com.obtetia.qvacall.qvacall_core.managers.WifiNautaManager;
import com.obtetia.qvacall.qvacall_core.util.AndroidUtils;

import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.Providers.Saldo2WidgetPrivider;
import cu.obtetia.qvacall.coveretecsa.UI.Providers.WidgetAllSaldoPantallaProvider;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.BalanceFloatingWindow;
import cu.obtetia.qvacall.coveretecsa.etecsa.tasks.MiCubacelInfoTask;
import cu.obtetia.qvacall.coveretecsa.etecsa.commands.NotificationHelper;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class AutoUpdateWidgetsFromWebService extends Service {


    /**
     * Intent actions read by onStartCommand; any other action, or an intent with no action, only
     * keeps the service running.
     */
    public static final String ACTION_START_FOREGROUND_SERVICE = "ACTION_START_FOREGROUND_SERVICE";
    public static final String ACTION_STOP_FOREGROUND_SERVICE = "ACTION_STOP_FOREGROUND_SERVICE";
    public static final String ACTION_CHANGE_FOREGROUND_SERVICE = "ACTION_CHANGE_FOREGROUND_SERVICE";
    private static BalanceFloatingWindow specialFloatWindow;
    private static AsyncTask mBackgroundTask;
    public static Boolean isRunnig = false;
    private final String tag="[[ClipboardWatcherService]] ";
    Timer timer;
    Context context;
    TimerTask task;
    private Handler handler;
    /**
     * Holds the instance most recently created, assigned in onCreate.
     */
    public static AutoUpdateWidgetsFromWebService current;

    @Override
    public IBinder onBind(Intent arg0) {
        // Binding is not offered; the service is driven only through start intents.
        return null;
    }


    /**
     * Stores the service as both context and current, then starts the refresh schedule with the
     * rate from Preferences. onCreate runs on the main thread, so the Handler created in
     * UpdateTimerRate is bound to the main looper.
     */
    @SuppressLint("StaticFieldLeak")
    @Override
    public void onCreate() {
        context = this;
        current = this;
        UpdateTimerRate(Preferences.getWidgetBackgroundUpdateRate(context));


    }

    /**
     * Replaces any running schedule with one that fires at once and then every rateMinutes
     * minutes. The old task and timer are cancelled only when both exist. rateMinutes is unboxed
     * for the period, so a null rate throws. A rate of 0 gives a period of 0, which Timer.schedule
     * rejects with IllegalArgumentException.
     */
    public void UpdateTimerRate(final Integer rateMinutes) {
        if (timer != null) {
            if (task != null) {
                task.cancel();
                timer.cancel();
            }
        }
        // The Handler is created on the calling thread, so the Timer thread only posts; the online
        // check and the task launch run on the caller's looper.
        handler = new Handler();
        timer = new Timer();
        task = new TimerTask() {
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        // A tick is skipped when the device is offline or when
                        // MiCubacelOfertasManager reports empty; nothing is retried before the
                        // next period.
                        if (Utils.isOnline(context)) {
                            if (!MiCubacelOfertasManager.isEmpty()) {
                                // Fetched data reaches UpdateWidgets only through onInfodate. The
                                // error and status callbacks are empty, so a failed fetch makes
                                // this service write nothing.
                                new MiCubacelInfoTask(context, false, new MiCubacelOfertasManager.UpdateInfoListener() {
                                    @Override
                                    public void onInfodate(MiCubacelOfertasManager.MapSaveClass msc) {
                                        UpdateWidgets(context, msc);
                                    }

                                    @Override
                                    public void onInfoError(String error) {

                                    }

                                    @Override
                                    public void onPostExecute(final WifiNautaManager.LOGINSTATUS status) {

                                    }


                                }).execute();
                            }
                        }
                    }
                });
            }
        };

        // The period is in milliseconds: a rate of 15 gives 15 * 60 * 1000 = 900000. The delay of
        // 0 starts the first fetch as soon as the timer thread runs.
        timer.schedule(task, 0, rateMinutes * 60 * 1000);
    }
    /**
     * Static and given its own context, so it needs no service instance. Each pack present in
     * msc's data is stored with its value, its expiry text, its days-left text and currentDate as
     * the fetch time. Each missing pack is overwritten with zero placeholders, so an old figure is
     * not left behind.
     */
    public static void UpdateWidgets(Context context,MiCubacelOfertasManager.MapSaveClass msc){
        Preferences.Init(context);
        // National browsing and the three bonuses have no Preferences setter. They go straight
        // into the default SharedPreferences under fixed keys, which readers must match exactly.
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        long currentDate = new Date().getTime();
        // Credit is written only when present, and unlike the packs below it has no else branch,
        // so an absent credit keeps the last stored balance. expiraAccount must be non-null
        // whenever credit is, because replace is called on it. Its slashes become dashes before
        // daysFromToday, which yields text such as "(12 dias)".
        if (msc.getData().credit != null) {
            Preferences.setSaldo(context, "$" + msc.getData().credit);
            Preferences.setSaldoFecha(context, currentDate);
            Preferences.setSaldoVenceFecha(context, msc.getData().expiraAccount);
            Preferences.setSaldoVenceFechaDays(context, "(" + AndroidUtils.daysFromToday(msc.getData().expiraAccount.replace("/", "-")) + " dias)");
        }
        if (msc.getData().vozpack != null) {
            String value = msc.getData().vozpack;
            String valueDate = msc.getData().vozpackExpira;
            String valueDateDays = msc.getData().vozpackExpiradays;
            Preferences.setSaldoPlanMIN(context, value);
            Preferences.setSaldoPlanMINValides(context, valueDate);
            Preferences.setSaldoPlanMINValidesDays(context, valueDateDays);
            Preferences.setSaldoPlanMINFecha(context, currentDate);
        } else {
            Preferences.setSaldoPlanMIN(context, "0 MIN");
            Preferences.setSaldoPlanMINValides(context, "0");
            Preferences.setSaldoPlanMINValidesDays(context, "0");
            // A fetch time of -1 marks the pack as absent, in place of the real timestamp written
            // when the pack exists.
            Preferences.setSaldoPlanMINFecha(context, -1);
        }
        if (msc.getData().smspack != null) {
            String value = msc.getData().smspack;
            String valueDate = msc.getData().smspackExpira;
            String valueDateDays = msc.getData().smspackExpiradays;
            Preferences.setSaldoPlanSMS(context, value);
            Preferences.setSaldoPlanSMSValides(context, valueDate);
            Preferences.setSaldoPlanSMSValidesDays(context, valueDateDays);
            Preferences.setSaldoPlanSMSFecha(context, currentDate);
        } else {
            Preferences.setSaldoPlanSMS(context, "0 SMS");
            Preferences.setSaldoPlanSMSValides(context, "0");
            Preferences.setSaldoPlanSMSValidesDays(context, "0");
            Preferences.setSaldoPlanSMSFecha(context, -1);
        }

        if (msc.getData().datapack != null) {
            String value = msc.getData().datapack;
            String valueDate = msc.getData().datapackExpira;
            String valueDateDays = msc.getData().datapackExpiradays;
            Preferences.setSaldoInternet(context, value);
            Preferences.setSaldoInternetValidez(context, valueDate);
            Preferences.setSaldoInternetValidezDays(context, valueDateDays);
            Preferences.setSaldoInternetFecha(context, currentDate);
        } else {
            Preferences.setSaldoInternet(context, "0.00MB");
            Preferences.setSaldoInternetValidez(context, "0");
            Preferences.setSaldoInternetValidezDays(context, "0");
            Preferences.setSaldoInternetFecha(context, -1);
        }


        if (msc.getData().bolsapack != null) {
            String value = msc.getData().bolsapack;
            String valueDate = msc.getData().bolsapackExpira;
            String valueDateDays = msc.getData().bolsapackExpiradays;
            Preferences.setSaldoBolsa(context, value);
            Preferences.setSaldoBolsaValides(context, valueDate);
            Preferences.setSaldoBolsaValidesDays(context, valueDateDays);
            Preferences.setSaldoBolsaFecha(context, currentDate);
        } else {
            Preferences.setSaldoBolsa(context, "0.00MB");
            Preferences.setSaldoBolsaValides(context, "0");
            Preferences.setSaldoBolsaValidesDays(context, "0");
            // An absent bolsa pack stores 0 as its fetch time, rather than the -1 used for the
            // other absent packs.
            Preferences.setSaldoBolsaFecha(context, 0);
        }


        // applaication_saldo_bono_date is shared: national browsing and each present bonus set it
        // to currentDate. Only the check after the bonus blocks resets it to -1, and only when all
        // four are absent.
        if (msc.getData().navegacionNacional != null) {
            String value = msc.getData().navegacionNacional;
            String valueDate = msc.getData().navegacionNacionalExpira;
            String valueDays = msc.getData().navegacionNacionalExpiradays;
            // Each put uses its own editor and apply, so every write is queued on its own rather
            // than committed as one batch.
            defaultSharedPreferences.edit().putString("applaication_saldo_bono_intercu", value).apply();
            defaultSharedPreferences.edit().putString("applaication_saldo_bono_intercu_vence", valueDate).apply();
            defaultSharedPreferences.edit().putString("applaication_saldo_bono_intercu_vencedays", valueDays).apply();
            defaultSharedPreferences.edit().putLong("applaication_saldo_bono_cu_date", currentDate).apply();
            defaultSharedPreferences.edit().putLong("applaication_saldo_bono_date", currentDate).apply();

        } else {
            // Storing null with putString removes the key. Absent national browsing therefore
            // drops its amount, writes "0" for both expiry texts, and sets -1 on its own date key.
            defaultSharedPreferences.edit().putString("applaication_saldo_bono_intercu", null).apply();
            defaultSharedPreferences.edit().putString("applaication_saldo_bono_intercu_vence", "0").apply();
            defaultSharedPreferences.edit().putString("applaication_saldo_bono_intercu_vencedays", "0").apply();
            defaultSharedPreferences.edit().putLong("applaication_saldo_bono_cu_date", -1).apply();
        }

        if (msc.getData().bono != null) {
            String value = msc.getData().bono;
            String valueDate = msc.getData().bonoexp;
            defaultSharedPreferences.edit().putString("applaication_saldo_bono", value).apply();
            defaultSharedPreferences.edit().putString("applaication_saldo_bono_vence", valueDate).apply();
            defaultSharedPreferences.edit().putLong("applaication_saldo_bono_date", currentDate).apply();

        } else {
            // An absent bonus removes its keys through null puts and does not touch the shared
            // bono date.
            defaultSharedPreferences.edit().putString("applaication_saldo_bono", null).apply();
            defaultSharedPreferences.edit().putString("applaication_saldo_bono_vence", null).apply();
        }

        if (msc.getData().bonovoz != null) {
            String value = msc.getData().bonovoz;
            String valueDate = msc.getData().bonovozexp;
            String valueDays = msc.getData().bonovozexpdays;
            defaultSharedPreferences.edit().putString("applaication_saldo_bono_min", value).apply();
            defaultSharedPreferences.edit().putString("applaication_saldo_bono_min_vence", valueDate).apply();
            defaultSharedPreferences.edit().putString("applaication_saldo_bono_min_vencedays", valueDays).apply();
            defaultSharedPreferences.edit().putLong("applaication_saldo_bono_date", currentDate).apply();

        } else {
            defaultSharedPreferences.edit().putString("applaication_saldo_bono_min", null).apply();
            defaultSharedPreferences.edit().putString("applaication_saldo_bono_min_vence", null).apply();
            defaultSharedPreferences.edit().putString("applaication_saldo_bono_min_vencedays", null).apply();
        }

        if (msc.getData().bonosms != null) {
            String value = msc.getData().bonosms;
            String valueDate = msc.getData().bonosmsexp;
            String valueDays = msc.getData().bonosmsexpdays;
            defaultSharedPreferences.edit().putString("applaication_saldo_bono_sms", value).apply();
            defaultSharedPreferences.edit().putString("applaication_saldo_bono_sms_vence", valueDate).apply();
            defaultSharedPreferences.edit().putString("applaication_saldo_bono_sms_vencedays", valueDays).apply();
            defaultSharedPreferences.edit().putLong("applaication_saldo_bono_date", currentDate).apply();

        } else {
            defaultSharedPreferences.edit().putString("applaication_saldo_bono_sms", null).apply();
            defaultSharedPreferences.edit().putString("applaication_saldo_bono_sms_vence", null).apply();
            defaultSharedPreferences.edit().putString("applaication_saldo_bono_sms_vencedays", null).apply();
        }


        // This check runs after all the bonus blocks, so its -1 is the final value when none of
        // the four sources exist, and it cannot be overwritten by a block above.
        if (msc.getData().bonosms == null && msc.getData().bonovoz == null && msc.getData().bono == null && msc.getData().navegacionNacional == null) {
            defaultSharedPreferences.edit().putLong("applaication_saldo_bono_date", -1).apply();
        }

        // Stored values always update, but the two widget providers are told to redraw only when
        // the background-update preference is on.
        if (Preferences.getWidgetBackgroundUpdate(context)) {
            WidgetAllSaldoPantallaProvider.notifyDatasetChanged(context);
            Saldo2WidgetPrivider.notifyDatasetChanged(context);
        }

    }

        /**
         * Does nothing below Android O. On O and later it shows the permanent notification from
         * NotificationHelper when that preference is on and the helper returns non-null. Otherwise
         * it uses the generic foreground notification under wifiOffNotificationId.
         */
        private void moveToForeground(){

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (Preferences.shownotificationPerma(this)) {
                    Notification notification = NotificationHelper.showPermanentNotification(this, true,false);
                    if (notification != null) {
                        super.startForeground(NotificationHelper.permanentNotificationId, notification);
                    } else {
                        Notification mynotification = NotificationHelper.getForegroundNotification(this);
                        super.startForeground(NotificationHelper.wifiOffNotificationId, mynotification);
                    }
                } else {
                    Notification mynotification = NotificationHelper.getForegroundNotification(this);
                    super.startForeground(NotificationHelper.wifiOffNotificationId, mynotification);
                }
            }

        }


    @Override
    public void onDestroy() {
        // Stops future ticks and drops any tick already posted to the Handler, so no new fetch
        // starts after destruction; a MiCubacelInfoTask already launched is not touched here.
        if (task != null) {
            task.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();

    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system delivers a null intent when it restarts this sticky service, so a null intent
        // is tolerated and the service keeps the timer started in onCreate.
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {

                switch (action) {
                    case ACTION_START_FOREGROUND_SERVICE:
                        moveToForeground();


                        break;
                    case ACTION_STOP_FOREGROUND_SERVICE:
                        stopForegroundService();
                        break;

                    case ACTION_CHANGE_FOREGROUND_SERVICE:
                        changeNotification();
                        break;

                }
            }
        }

        // Start service. If the service is killed, the system will recreate it.
        return START_STICKY;
    }

    /**
     * On Android O and later, posts the generic foreground notification under
     * wifiOffNotificationId. Calling startForeground again with the same id replaces the
     * notification shown under that id.
     */
    private void changeNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            Notification notification = NotificationHelper.getForegroundNotification(this);
            super.startForeground(NotificationHelper.wifiOffNotificationId, notification);
        }
    }


    /**
     * stopForeground(true) removes the notification before stopSelf ends the service; the system
     * then runs onDestroy, which cancels the timer.
     */
    private void stopForegroundService() {
        stopForeground(true);
        stopSelf();
    }





}
