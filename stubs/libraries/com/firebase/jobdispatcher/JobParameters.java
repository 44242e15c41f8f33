// Stand-in for the Firebase job dispatcher (not served): what a job is started with.
package com.firebase.jobdispatcher;

public interface JobParameters {
}
