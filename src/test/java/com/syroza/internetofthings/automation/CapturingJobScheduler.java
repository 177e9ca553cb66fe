package com.syroza.internetofthings.automation;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * JobScheduler that keeps the work the app enqueues (JobIntentService.enqueueWork), so a test can
 * hand it to the service as the system would.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class CapturingJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
    static final List<Intent> ENQUEUED = new CopyOnWriteArrayList<>();

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem work) {
        ENQUEUED.add(work.getIntent());
        return super.enqueue(job, work);
    }
}
