/*
 * Queries a video search endpoint one page at a time and turns its items into SearchResult
 * objects. The setters hold the keys and filters. search stores the query and fetches the first
 * page, while nextPage and prevPage refetch with the tokens from the last response, reusing the
 * stored query and filters. Every fetch blocks on network I/O and first clears both tokens, so
 * after a failure neither hasNextPage nor hasPrevPage is true. baseUrl is read once per instance
 * from the youtube.api property, which the tests point at a local server.
 */
package com.valrora.albumsorter;

import android.content.Context;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Searches videos through the video site's Data API v3 search endpoint, one page at a time.
 * The system property youtube.api names another base address for the API. The requests block,
 * so callers run them off the main thread.
 */
public class MusicSearcher {

    private final String baseUrl = System.getProperty("youtube.api", "https://www.googleapis.com/youtube/v3/");
    private String[] apiKeys = new String[0];
    private int maxResults = 10;
    private String filterField = "";
    private String filterType = "";
    private String filterVideoCategory = "";
    private String query = "";
    private String nextPageToken = null;
    private String prevPageToken = null;

    public MusicSearcher(Context context) {
    }

    /** The API keys, comma-separated. */
    public void setIds(String ids) {
        // An empty string gives no keys, and "a, b" gives two keys; the space around a key is
        // trimmed later, in getApiKey.
        apiKeys = ids.isEmpty() ? new String[0] : ids.split(",");
    }

    /** One of the API keys, "" when there is none. */
    public String getApiKey() {
        // A new random pick on each request, so successive pages may use different keys; with two
        // keys, each has one chance in two.
        return apiKeys.length == 0 ? "" : apiKeys[new Random().nextInt(apiKeys.length)].trim();
    }

    public void setMaxResults(int maxResults) {
        this.maxResults = maxResults;
    }

    public void setFilterField(String fields) {
        filterField = fields;
    }

    public void setFilterType(String type) {
        filterType = type;
    }

    public void setFilterVideoCategory(String category) {
        filterVideoCategory = category;
    }

    public List<SearchResult> search(String q) {
        query = q;
        return fetch(null);
    }

    public List<SearchResult> nextPage() {
        // Without a next token this asks for the first page again, because param omits a null
        // pageToken.
        return fetch(nextPageToken);
    }

    public List<SearchResult> prevPage() {
        return fetch(prevPageToken);
    }

    public boolean hasNextPage() {
        return nextPageToken != null;
    }

    public boolean hasPrevPage() {
        return prevPageToken != null;
    }

    private static String param(String name, String value) throws Exception {
        // An empty or null value drops the whole parameter, so an empty query sends no q and a
        // null token asks for the first page. For example, ("q", "a b") gives "&q=a+b".
        return value == null || value.isEmpty() ? "" : "&" + name + "=" + URLEncoder.encode(value, "UTF-8");
    }

    /** The page behind pageToken (the first one when it is null); empty when the request fails. */
    private List<SearchResult> fetch(String pageToken) {
        List<SearchResult> results = new ArrayList<>();
        // Cleared before the request, so a failed or malformed response leaves no stale tokens for
        // paging.
        nextPageToken = null;
        prevPageToken = null;
        try {
            String url = baseUrl + "search?part=snippet" + param("q", query)
                    + param("maxResults", String.valueOf(maxResults)) + param("type", filterType)
                    + param("videoCategoryId", filterVideoCategory) + param("fields", filterField)
                    + param("pageToken", pageToken) + param("key", getApiKey());
            JSONObject answer;
            try (InputStream in = new URL(url).openStream()) {
                // The whole body is read before parsing; an HTTP error makes openStream throw, and
                // the catch then returns what has been collected.
                answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            JSONArray items = answer.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                // An item lacking id.videoId or snippet.title throws. The items added before it
                // are still returned, but both tokens stay cleared.
                results.add(new SearchResult(item.getJSONObject("id").getString("videoId"),
                        item.getJSONObject("snippet").getString("title")));
            }
            // The null fallback yields null when the field is absent, which is what hasNextPage
            // and hasPrevPage test.
            nextPageToken = answer.optString("nextPageToken", null);
            prevPageToken = answer.optString("prevPageToken", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return results;
    }
}
