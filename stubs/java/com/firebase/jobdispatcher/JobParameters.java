// Stand-in for Firebase JobDispatcher's JobParameters: the platform job parameters of one run.
package com.firebase.jobdispatcher;

public final class JobParameters {
    final android.app.job.JobParameters params;

    JobParameters(android.app.job.JobParameters params) {
        this.params = params;
    }
}
