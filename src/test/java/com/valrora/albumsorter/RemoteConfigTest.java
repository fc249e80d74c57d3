/*
 * Tests RemoteConfig against a local HTTP server and hand-built JSON. A good load fills getConfig
 * and a cache that a new RemoteConfig reads back, while a failed load still calls its listener and
 * leaves that cache as it was. readFlag and readText must pick the most specific key present
 * before default.
 */
package com.valrora.albumsorter;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    @Test
    public void loadSavesTheCacheAndAFailedLoadStillCallsTheListener() throws Exception {
        Host.config(null);
        // Port 0 lets the system pick a free port; base is then built from the port actually
        // bound.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/cfg", exchange -> {
            byte[] body = "[{\"maxR\":7}]".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        RemoteConfig config = new RemoteConfig();
        // Lambdas cannot assign a local boolean, so the flags live in an array, one slot per load,
        // which keeps the two callbacks apart.
        boolean[] called = {false, false};
        config.load(new URL(base + "/cfg"), () -> called[0] = true, false);
        Host.waitFor(() -> called[0]);
        assertEquals(7, config.getConfig().getJSONObject(0).getInt("maxR"));
        assertEquals(7, new RemoteConfig().readCachedConfig().getJSONObject(0).getInt("maxR"));

        // stop(0) closes the server at once, so the second load fails; the test still waits for
        // its callback and expects the cache to hold 7.
        server.stop(0);
        config.load(new URL(base + "/cfg"), () -> called[1] = true, false);
        Host.waitFor(() -> called[1]);
        assertEquals(7, new RemoteConfig().readCachedConfig().getJSONObject(0).getInt("maxR"));
    }

    @Test
    public void readFlagTakesTheVersionThenDefaultAndReadTextTheLocaleThenLanguageThenDefault() throws Exception {
        JSONObject flag = new JSONObject("{\"1.0\":\"v\",\"default\":\"d\"}");
        // The test expects key 1.0 to match the version of the app Robolectric runs, so v wins
        // over default.
        assertEquals("v", RemoteConfig.readFlag(flag, RuntimeEnvironment.getApplication()));
        flag.remove("1.0");
        assertEquals("d", RemoteConfig.readFlag(flag, RuntimeEnvironment.getApplication()));

        Locale.setDefault(Locale.US);
        JSONObject text = new JSONObject("{\"en_US\":\"us\",\"en\":\"en\",\"default\":\"d\"}");
        assertEquals("us", RemoteConfig.readText(text));
        text.remove("en_US");
        assertEquals("en", RemoteConfig.readText(text));
        text.remove("en");
        assertEquals("d", RemoteConfig.readText(text));
    }
}
