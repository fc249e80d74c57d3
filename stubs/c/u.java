package c;

/**
 * Stand-in for the HTTP client that MainActivity uses to learn a download's file name. The
 * work is done by HttpURLConnection (see e_2).
 */
public class u {

    public e_2 a(x request) {
        return new e_2(request);
    }
}
