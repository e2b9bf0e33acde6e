package app.measurement;

import android.app.job.JobParameters;
import android.content.Intent;

public interface JobServiceBridge {
    // Dispatches an intent delivered to the job service.
    void dispatchIntent(Intent intent);

    // Requests that a specific job be stopped by ID.
    boolean stopJobById(int jobId);

    // Signals that the scheduled job has finished work, with a reschedule hint.
    void jobFinished(JobParameters jobParams, boolean wantsReschedule);
}
