package e.f;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Stand-in for the reactive library's schedulers: a() is the background (I/O) scheduler, a pool
 * of threads that grows as work waits.
 */
public class a_2 {

    private static final Executor IO = Executors.newCachedThreadPool();

    public static Executor a() {
        return IO;
    }
}
