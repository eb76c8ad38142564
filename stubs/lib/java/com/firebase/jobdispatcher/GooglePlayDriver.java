// Stand-in for Firebase JobDispatcher (com.firebase.jobdispatcher), which cannot be had here.
// Own code holding only the members the app calls: scheduling a job runs its JobService in the app.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs scheduled jobs in this process: a Trigger.NOW job is started on the main thread as soon as
 * the main looper gets to it. A job still running after 3 minutes is stopped. A job asking for a
 * reschedule runs again 30 seconds after it ends.
 */
public class GooglePlayDriver {

    static final long RESCHEDULE_DELAY_MS = 30000;
    static final long MAX_RUN_MS = 3 * 60 * 1000;

    /** Running services by job tag, across dispatcher instances. */
    private static final Map<String, JobService> RUNNING = new HashMap<>();

    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext();
    }

    void schedule(final Job job) {
        final JobService service;
        try {
            service = job.service.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create " + job.service.getName(), e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                start(job, service);
            }
        });
    }

    private void start(Job job, final JobService service) {
        JobService current = RUNNING.get(job.tag);
        if (current != null) {
            if (!job.replaceCurrent) {
                return;
            }
            RUNNING.remove(job.tag);
            current.onStopJob(current.params);
            current.onDestroy();
        }
        JobParameters params = new JobParameters(job);
        service.setUp(context, this, params);
        service.onCreate();
        RUNNING.put(job.tag, service);
        if (!service.onStartJob(params)) {
            finished(service, false);
            return;
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (RUNNING.get(service.params.job.tag) == service) {
                    finished(service, service.onStopJob(service.params));
                }
            }
        }, MAX_RUN_MS);
    }

    void finished(JobService service, boolean needsReschedule) {
        final Job job = service.params.job;
        if (RUNNING.get(job.tag) != service) {
            return;
        }
        RUNNING.remove(job.tag);
        service.onDestroy();
        if (needsReschedule) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    schedule(job);
                }
            }, RESCHEDULE_DELAY_MS);
        }
    }
}
