package com.cm3.allwrestling.Services;

import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

/**
 * Only logs. Returning false from both callbacks ends the job at once and asks for no retry when
 * it is stopped.
 */
public class FirebaseJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters job) {
        Log.d("MyFCMJobService", "Performing long running task in scheduled job");
        return false; // Answers the question: "Is there still work going on?"
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        return false; // Answers the question: "Should this job be retried?"
    }
}
