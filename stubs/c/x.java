package c;

/**
 * Stand-in for the HTTP client's request: a GET of one url.
 */
public class x {

    final String url;

    private x(String url) {
        this.url = url;
    }

    /** The request builder. */
    public static class a_2 {
        private String url;

        public a_2 a(String url) {
            this.url = url;
            return this;
        }

        public x a() {
            return new x(url);
        }
    }
}
