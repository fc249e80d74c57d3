package e;

import java.util.concurrent.Executor;

/**
 * Stand-in for the reactive library's stream: a(scheduler) chooses the thread that it works on,
 * b(subscriber) subscribes to it and starts the work there.
 */
public abstract class c<T> {

    private Executor scheduler = new Executor() {
        public void execute(Runnable work) {
            work.run();
        }
    };

    public c<T> a(Executor scheduler) {
        this.scheduler = scheduler;
        return this;
    }

    public void b(final i<T> subscriber) {
        scheduler.execute(new Runnable() {
            public void run() {
                subscribe(subscriber);
            }
        });
    }

    /** Does the stream's work, reporting to the subscriber. */
    protected abstract void subscribe(i<T> subscriber);
}
