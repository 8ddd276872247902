// Stand-in for Firebase JobDispatcher's Job and its Builder: what to run, under which tag, when and how often.
package com.firebase.jobdispatcher;

public final class Job {
    Class<? extends JobService> service;
    String tag;
    int lifetime;
    RetryStrategy retryStrategy;
    boolean recurring;
    boolean replaceCurrent;
    int constraints;
    Trigger trigger;

    private Job() {
    }

    public static final class Builder {
        private final Job job = new Job();

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) { job.service = service; return this; }

        public Builder setTag(String tag) { job.tag = tag; return this; }

        public Builder setLifetime(int lifetime) { job.lifetime = lifetime; return this; }

        public Builder setRetryStrategy(RetryStrategy retryStrategy) { job.retryStrategy = retryStrategy; return this; }

        public Builder setRecurring(boolean recurring) { job.recurring = recurring; return this; }

        public Builder setReplaceCurrent(boolean replaceCurrent) { job.replaceCurrent = replaceCurrent; return this; }

        public Builder setConstraints(int... constraints) {
            job.constraints = 0;
            for (int c : constraints) job.constraints |= c;
            return this;
        }

        public Builder setTrigger(Trigger trigger) { job.trigger = trigger; return this; }

        public Job build() {
            return job;
        }
    }
}
