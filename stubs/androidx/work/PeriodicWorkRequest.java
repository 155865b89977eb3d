// Stand-in for androidx.work.PeriodicWorkRequest (not served): a worker class to run once a period, with its tags and input.
package androidx.work;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class PeriodicWorkRequest {
    /** androidx's shortest period, which these requests run at. */
    static final long MIN_PERIOD_MINUTES = 15;

    final Class<? extends Worker> workerClass;
    final TimeUnit unit;
    final List<String> tags;
    final Data inputData;

    private PeriodicWorkRequest(Builder builder) {
        workerClass = builder.workerClass;
        unit = builder.unit;
        tags = new ArrayList<>(builder.tags);
        inputData = builder.inputData;
    }

    public static final class Builder {
        private final Class<? extends Worker> workerClass;
        private final TimeUnit unit;
        private final List<String> tags = new ArrayList<>();
        private Data inputData = new Data.Builder().build();

        /**
         * Takes no repeat interval here, so every request repeats each 15 minutes; androidx's
         * builder also takes the interval.
         */
        public Builder(Class<? extends Worker> workerClass, TimeUnit unit) {
            this.workerClass = workerClass;
            this.unit = unit;
        }

        public Builder addTag(String tag) {
            tags.add(tag);
            return this;
        }

        public Builder setInputData(Data inputData) {
            this.inputData = inputData;
            return this;
        }

        public PeriodicWorkRequest build() {
            return new PeriodicWorkRequest(this);
        }
    }
}
