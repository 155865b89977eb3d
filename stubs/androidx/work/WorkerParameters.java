// Stand-in for androidx.work.WorkerParameters (Google's repository only): what a worker is created with.
package androidx.work;

public final class WorkerParameters {
    private final Data inputData;

    /**
     * Androidx's constructor also takes an id, tags and executors.
     */
    public WorkerParameters(Data inputData) {
        this.inputData = inputData;
    }

    public Data getInputData() {
        return inputData;
    }
}
