// Stand-in for androidx.work.Worker (Google's repository only): a worker built from a context and its parameters.
package androidx.work;

import android.content.Context;

public abstract class Worker {
    private final Context context;
    private final WorkerParameters workerParams;

    public Worker(Context context, WorkerParameters workerParams) {
        this.context = context;
        this.workerParams = workerParams;
    }

    public final Context getApplicationContext() {
        return context.getApplicationContext();
    }

    public final Data getInputData() {
        return workerParams.getInputData();
    }

    public abstract Result doWork();

    /** The outcome of one run. */
    public static final class Result {
        private static final Result SUCCESS = new Result();
        private static final Result FAILURE = new Result();

        private Result() {
        }

        /**
         * Returns shared instances here; in androidx each success() or failure() call returns a
         * new Result.
         */
        public static Result success() {
            return SUCCESS;
        }

        public static Result failure() {
            return FAILURE;
        }
    }
}
