package com.skt.prod.cloud;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The phone's JobScheduler part for content triggers, which Robolectric leaves out (its JobScheduler keeps
 * the jobs WorkManager schedules, but runs none): a change notified under the media store fires each
 * pending job with a trigger on that address (or above it, with FLAG_NOTIFY_FOR_DESCENDANTS) once the job's
 * update delay has passed with no further change. As on a phone, the job then leaves the pending list and
 * its service (WorkManager's SystemJobService) is started with the changed addresses and authorities.
 */
final class HostJobScheduler extends ContentObserver {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** The changes and the delayed start of each job that a change triggered. */
    private final Map<Integer, Set<Uri>> changes = new HashMap<>();
    private final Map<Integer, Runnable> starts = new HashMap<>();
    private final Map<String, JobService> services = new HashMap<>();

    private HostJobScheduler(Context context) {
        super(null);
        this.context = context;
    }

    static void install(Context context) {
        context.getContentResolver().registerContentObserver(Uri.parse("content://" + MediaStore.AUTHORITY), true,
                new HostJobScheduler(context));
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        for (JobInfo job : context.getSystemService(JobScheduler.class).getAllPendingJobs()) {
            for (JobInfo.TriggerContentUri trigger : job.getTriggerContentUris() == null
                    ? new JobInfo.TriggerContentUri[0] : job.getTriggerContentUris()) {
                String path = trigger.getUri().getPath();
                boolean descendants = (trigger.getFlags() & JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS) != 0;
                if (uri.getAuthority().equals(trigger.getUri().getAuthority())
                        && (uri.getPath().equals(path) || descendants && uri.getPath().startsWith(path + "/"))) {
                    changes.computeIfAbsent(job.getId(), id -> new LinkedHashSet<>()).add(uri);
                    handler.removeCallbacks(starts.get(job.getId()));
                    Runnable start = () -> start(job.getId());
                    starts.put(job.getId(), start);
                    handler.postDelayed(start, job.getTriggerContentUpdateDelay());
                    break;
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void start(int id) {
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        JobInfo job = scheduler.getPendingJob(id);
        Set<Uri> uris = changes.remove(id);
        starts.remove(id);
        if (job == null) {
            return;    // cancelled meanwhile
        }
        scheduler.cancel(id);
        JobService service = services.computeIfAbsent(job.getService().getClassName(), name -> {
            try {
                return (JobService) Robolectric.buildService((Class<Service>) Class.forName(name)).create().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        service.onStartJob(new JobParameters(null, null, id, job.getExtras(), job.getTransientExtras(), job.getClipData(),
                job.getClipGrantFlags(), false, false, false, uris.toArray(new Uri[0]),
                uris.stream().map(Uri::getAuthority).distinct().toArray(String[]::new), null));
    }
}
