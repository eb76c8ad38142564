// Stand-in for Firebase JobDispatcher (com.firebase.jobdispatcher), which cannot be had here.
// Own code holding only the members the app calls: scheduling a job runs its JobService in the app.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * The work of a job. onStartJob runs on the main thread; it returns true while work goes on in
 * the background, and that work ends with jobFinished.
 */
public abstract class JobService extends Service {

    private GooglePlayDriver driver;
    JobParameters params;

    void setUp(Context context, GooglePlayDriver driver, JobParameters params) {
        attachBaseContext(context);
        this.driver = driver;
        this.params = params;
    }

    public abstract boolean onStartJob(JobParameters job);

    /**
     * Returns whether the job should be run again.
     */
    public abstract boolean onStopJob(JobParameters job);

    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        driver.finished(this, needsReschedule);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
