/*
 * Schedules and cancels background jobs through FirebaseJobDispatcher with the Google Play driver:
 * connectivity, ads, alarm, drive sync and Wi-Fi disconnect services. Every job uses
 * Lifetime.FOREVER, linear retry and replace-current, so scheduling again with the same tag
 * replaces the earlier job. Execution windows are in seconds. Most methods turn a preference in
 * minutes or days into a window from period to period + 1. When a preference or API-level check
 * fails, nothing is scheduled and any existing job with that tag is left as it was.
 */
package cu.obtetia.qvacall.coveretecsa.etecsa.commands;

import android.content.Context;
import android.os.Build;

import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;

import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.backup.jobs.SyncJob;
import cu.obtetia.qvacall.coveretecsa.etecsa.jobs.AdsJob;
import cu.obtetia.qvacall.coveretecsa.etecsa.jobs.AlarmJob;
import cu.obtetia.qvacall.coveretecsa.etecsa.jobs.AutoDisconnectWifiJob;
import cu.obtetia.qvacall.coveretecsa.etecsa.jobs.ConnectivityJob;

import java.util.Random;

public class JobScheduler {

    public static void scheduleConnectivityJob(Context context, String tag) {

        // Below API 24 this method schedules nothing.
        if (Build.VERSION.SDK_INT >= 24) {
            GooglePlayDriver driver = new GooglePlayDriver(context);
            FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(driver);

            // A one-shot job with a 0 to 0 window, meant to run as soon as any network is
            // available.
            Job myJob = dispatcher.newJobBuilder()
                    .setService(ConnectivityJob.class)    //el jobservice
                    .setTag(tag)   //el jobtag
                    .setLifetime(Lifetime.FOREVER)
                    .setRetryStrategy(RetryStrategy.DEFAULT_LINEAR)
                    .setRecurring(false)
                    .setReplaceCurrent(true)
                    .setConstraints(Constraint.ON_ANY_NETWORK)
                    .setTrigger(Trigger.executionWindow(0, 0))
                    .build();
            dispatcher.schedule(myJob);
        }
    }

    public static void scheduleAdsJob(Context context, String tag, Boolean paidCall) {

        // nextInt(30) gives 0 to 29 minutes, turned into 0 to 1740 s. For example, 7 becomes a 420
        // to 421 s window.
        Integer job_period = new Random().nextInt(30) * 60;

        // Unboxing paidCall means a null argument throws. When it is false, the random delay is
        // replaced by a fixed 600 s.
        if (!paidCall)
        {
            job_period = 600;//iniciar en 10 min...
        }
        Integer job_period_deviation = job_period + 1;

        GooglePlayDriver driver = new GooglePlayDriver(context);
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(driver);

        // A recurring job that runs only on an unmetered network, repeating on the computed
        // window.
        Job myJob = dispatcher.newJobBuilder()
                .setService(AdsJob.class)    //el jobservice
                .setTag(tag)   //el jobtag
                .setLifetime(Lifetime.FOREVER)
                .setRetryStrategy(RetryStrategy.DEFAULT_LINEAR)
                .setRecurring(true)
                .setReplaceCurrent(true)
                .setConstraints(Constraint.ON_UNMETERED_NETWORK)
                .setTrigger(Trigger.executionWindow(job_period, job_period_deviation))
                .build();

        dispatcher.schedule(myJob);
    }

    public static void scheduleAlarmJob(Context context, String tag) {

        // The frequency preference is in minutes. For example, 15 gives a 900 to 901 s recurring
        // window, but only from API 24.
        if (Preferences.getnotification_ontime_datamobile(context) == true) {
            Integer job_period = Preferences.getfrecuency_ontime_datamobile(context) * 60;
            Integer job_period_deviation = job_period + 1;

            if (Build.VERSION.SDK_INT >= 24) {
                GooglePlayDriver driver = new GooglePlayDriver(context);
                FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(driver);

                Job myJob = dispatcher.newJobBuilder()
                        .setService(AlarmJob.class)    //el jobservice
                        .setTag(tag)   //el jobtag
                        .setLifetime(Lifetime.FOREVER)
                        .setRetryStrategy(RetryStrategy.DEFAULT_LINEAR)
                        .setRecurring(true)
                        .setReplaceCurrent(true)
                        .setConstraints(Constraint.ON_ANY_NETWORK)
                        .setTrigger(Trigger.executionWindow(job_period, job_period_deviation))
                        .build();
                dispatcher.schedule(myJob);
            }
        }
    }

    public static void scheduleDriveSync(Context appContext, String tag) {
        boolean is_drive_enabled = Preferences.isDriveEnable(appContext);

        if (is_drive_enabled) {
            // The preference is in days. For example, 2 days × 86400 gives a 172800 to 172801 s
            // window.
            Integer job_period_day = Preferences.getFrecuencyDriveSync(appContext);

            // days to seconds
            Integer job_period = job_period_day * 60 * 60 * 24;

            Integer job_period_deviation = job_period + 1;

            // A frequency of zero or less schedules no sync.
            if (job_period > 0){
                GooglePlayDriver driver = new GooglePlayDriver(appContext);
                FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(driver);

                Job myJob = dispatcher.newJobBuilder()
                        .setService(SyncJob.class)    //el jobservice
                        .setTag(tag)   //el jobtag
                        .setLifetime(Lifetime.FOREVER)
                        .setRetryStrategy(RetryStrategy.DEFAULT_LINEAR)
                        .setRecurring(true)
                        .setReplaceCurrent(true)
                        .setConstraints(Constraint.ON_ANY_NETWORK)
                        .setTrigger(Trigger.executionWindow(job_period,job_period_deviation))
                        .build();

                dispatcher.schedule(myJob);

                com.quatatec.captivate.d.CaptiveLog.d("Driveeeee", "SYNC STATUS EVERY "+ job_period +" segundos");
                com.quatatec.captivate.d.CaptiveLog.d("Driveeeee", "SYNC STATUS EVERY "+ job_period +" segundos");
                com.quatatec.captivate.d.CaptiveLog.d("Driveeeee", "SYNC STATUS EVERY "+ job_period +" segundos");
            }
        }
    }

    public static void scheduleWifiDisconnect(Context appContext, String tag) {
        boolean auto_disable_wifi = Preferences.getAutoDisableWifiStatus(appContext);

        if (auto_disable_wifi) {
            // The preference is in minutes. For example, 30 gives a one-shot job at 1800 to 1801
            // s, constrained to an unmetered network.
            Integer manual_job_period = Preferences.getAutoDisableWifiTime(appContext);

            Integer job_period = manual_job_period * 60;
            Integer job_period_deviation = job_period + 1;

            if (Build.VERSION.SDK_INT >= 24) {
                GooglePlayDriver driver = new GooglePlayDriver(appContext);
                FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(driver);
                Job myJob = dispatcher.newJobBuilder()
                        .setService(AutoDisconnectWifiJob.class)    //el jobservice
                        .setTag(tag)   //el jobtag
                        .setLifetime(Lifetime.FOREVER)
                        .setRetryStrategy(RetryStrategy.DEFAULT_LINEAR)
                        .setRecurring(false)
                        .setReplaceCurrent(true)
                        .setConstraints(Constraint.ON_UNMETERED_NETWORK)
                        .setTrigger(Trigger.executionWindow(job_period,job_period_deviation))
                        .build();

                dispatcher.schedule(myJob);
            }
        }
    }

    /**
     * Cancels by tag with no API-level or preference check, so it also removes jobs that the gated
     * methods would no longer schedule.
     */
    public static void cancelJob(Context context, String tag) {

        GooglePlayDriver driver = new GooglePlayDriver(context);
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(driver);
        dispatcher.cancel(tag);

        com.quatatec.captivate.d.CaptiveLog.d("Driveeeee", "JOBS "+ tag +" STOPED");
        com.quatatec.captivate.d.CaptiveLog.d("Driveeeee", "JOBS "+ tag +" STOPED");
        com.quatatec.captivate.d.CaptiveLog.d("Driveeeee", "JOBS "+ tag +" STOPED");
    }
}
