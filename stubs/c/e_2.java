package c;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the HTTP client's call: a(callback) runs the request on its own thread with
 * HttpURLConnection and reports to the callback; a() cancels it.
 */
public class e_2 {

    private final x request;
    private volatile HttpURLConnection connection;

    e_2(x request) {
        this.request = request;
    }

    public void a(final f callback) {
        new Thread() {
            public void run() {
                try {
                    connection = (HttpURLConnection) new URL(request.url).openConnection();
                    connection.getResponseCode();
                } catch (IOException e) {
                    callback.a(e_2.this, e);
                    return;
                }
                callback.a(e_2.this, new z(connection));
            }
        }.start();
    }

    public void a() {
        if (connection != null) {
            connection.disconnect();
        }
    }
}
