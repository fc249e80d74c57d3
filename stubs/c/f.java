package c;

import java.io.IOException;

/**
 * Stand-in for the HTTP client's callback: a(call, e) when the request fails, a(call, response)
 * with the response.
 */
public interface f {

    void a(e_2 call, IOException e);

    void a(e_2 call, z response);
}
