// Stand-in for androidx.work.WorkManager (not served): a scheduler that runs a request's worker at once, then once a period until its tag is cancelled.
package androidx.work;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import unnamed.LocalInfo;

public final class WorkManager {
    private static final WorkManager INSTANCE = new WorkManager();

    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "WorkManager");
        thread.setDaemon(true);
        return thread;
    });
    private final Map<String, List<ScheduledFuture<?>>> workByTag = new HashMap<>();

    private WorkManager() {
    }

    public static WorkManager getInstance() {
        return INSTANCE;
    }

    public synchronized void cancelAllWorkByTag(String tag) {
        List<ScheduledFuture<?>> work = workByTag.remove(tag);
        if (work != null) {
            for (ScheduledFuture<?> future : work) {
                future.cancel(false);
            }
        }
    }

    /**
     * Runs the first doWork at once on the caller's thread and ignores every result, unlike
     * androidx, which runs work on background threads.
     */
    public void enqueue(PeriodicWorkRequest request) {
        Runnable run = () -> createWorker(request).doWork();
        long period = request.unit.convert(PeriodicWorkRequest.MIN_PERIOD_MINUTES, TimeUnit.MINUTES);
        ScheduledFuture<?> future = scheduler.scheduleAtFixedRate(run, period, period, request.unit);
        synchronized (this) {
            for (String tag : request.tags) {
                workByTag.computeIfAbsent(tag, key -> new ArrayList<>()).add(future);
            }
        }
        // The first run; registered first, so that a worker can cancel its own tag.
        run.run();
    }

    private static Worker createWorker(PeriodicWorkRequest request) {
        try {
            return request.workerClass.getConstructor(Context.class, WorkerParameters.class)
                    .newInstance(LocalInfo.getInstance().getContext(), new WorkerParameters(request.inputData));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + request.workerClass, e);
        }
    }
}
