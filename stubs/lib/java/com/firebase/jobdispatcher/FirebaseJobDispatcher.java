// Stand-in for Firebase JobDispatcher (com.firebase.jobdispatcher), which cannot be had here.
// Own code holding only the members the app calls: scheduling a job runs its JobService in the app.
package com.firebase.jobdispatcher;

public class FirebaseJobDispatcher {

    private final GooglePlayDriver driver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /**
     * Throws when the job's service cannot be created.
     */
    public void mustSchedule(Job job) {
        driver.schedule(job);
    }
}
