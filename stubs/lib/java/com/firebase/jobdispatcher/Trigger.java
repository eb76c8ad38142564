// Stand-in for Firebase JobDispatcher (com.firebase.jobdispatcher), which cannot be had here.
// Own code holding only the members the app calls: scheduling a job runs its JobService in the app.
package com.firebase.jobdispatcher;

/**
 * When a job runs. Only the immediate trigger is used.
 */
public final class Trigger {

    public static final Trigger NOW = new Trigger();

    private Trigger() {
    }
}
