package c;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Stand-in for the HTTP client's response, read from the HttpURLConnection of its call.
 */
public class z {

    private final HttpURLConnection connection;

    z(HttpURLConnection connection) {
        this.connection = connection;
    }

    /** True for a 2xx status. */
    public boolean c() {
        try {
            int code = connection.getResponseCode();
            return code >= 200 && code < 300;
        } catch (IOException e) {
            return false;
        }
    }

    /** A header's value, or null. */
    public String a(String name) {
        return connection.getHeaderField(name);
    }

    public void close() {
        connection.disconnect();
    }
}
