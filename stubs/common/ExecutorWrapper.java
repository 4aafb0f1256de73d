// Stand-in for a library's executor wrapper (a provider hands one out over a new single-thread
// executor): it runs tasks on the executor it wraps.
package common;

import java.util.concurrent.Executor;

public final class ExecutorWrapper implements Executor {
    private final Executor delegate;

    public ExecutorWrapper(Executor delegate) {
        this.delegate = delegate;
    }

    @Override
    public void execute(Runnable task) {
        delegate.execute(task);
    }
}
