// Stand-in for Firebase JobDispatcher (com.firebase.jobdispatcher), which cannot be had here.
// Own code holding only the members the app calls: scheduling a job runs its JobService in the app.
package com.firebase.jobdispatcher;

/**
 * A job description, built with newJobBuilder() of FirebaseJobDispatcher.
 */
public class Job {

    final Class<? extends JobService> service;
    final String tag;
    final boolean replaceCurrent;

    private Job(Builder builder) {
        service = builder.service;
        tag = builder.tag;
        replaceCurrent = builder.replaceCurrent;
    }

    public static class Builder {
        private Class<? extends JobService> service;
        private String tag;
        private boolean replaceCurrent;

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /**
         * Only one-shot jobs are run here; every caller passes false.
         */
        public Builder setRecurring(boolean recurring) {
            if (recurring) {
                throw new IllegalArgumentException("Recurring jobs are not supported");
            }
            return this;
        }

        /**
         * With false, scheduling a tag whose job is still running is dropped; with true, the
         * running job is stopped and the new one started.
         */
        public Builder setReplaceCurrent(boolean replaceCurrent) {
            this.replaceCurrent = replaceCurrent;
            return this;
        }

        /**
         * Trigger.NOW is the only trigger, so every job starts at once.
         */
        public Builder setTrigger(Trigger trigger) {
            return this;
        }

        public Job build() {
            return new Job(this);
        }
    }
}
