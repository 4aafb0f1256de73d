package Q;

import java.util.concurrent.Executor;

/** Runs tasks on the executor it wraps. */
public final class f_2 implements Executor {
    private final Executor delegate;

    public f_2(Executor delegate) {
        this.delegate = delegate;
    }

    @Override
    public void execute(Runnable task) {
        delegate.execute(task);
    }
}
