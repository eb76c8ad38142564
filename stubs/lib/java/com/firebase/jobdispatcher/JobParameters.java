// Stand-in for Firebase JobDispatcher (com.firebase.jobdispatcher), which cannot be had here.
// Own code holding only the members the app calls: scheduling a job runs its JobService in the app.
package com.firebase.jobdispatcher;

/**
 * What a running JobService is told about its job.
 */
public class JobParameters {

    final Job job;

    JobParameters(Job job) {
        this.job = job;
    }

    public String getTag() {
        return job.tag;
    }
}
