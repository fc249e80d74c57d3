package e;

/**
 * Stand-in for the reactive library's subscriber: a() on completion, a_(item) for each item,
 * a(error) on error.
 */
public interface i<T> {

    void a();

    void a_(T item);

    void a(Throwable error);
}
