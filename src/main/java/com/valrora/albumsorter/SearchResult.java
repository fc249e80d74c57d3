/*
 * Holds an immutable video id and title, which MusicSearcher builds from each search item's
 * id.videoId and snippet.title.
 */
package com.valrora.albumsorter;

/**
 * One video that a search found.
 */
public class SearchResult {

    private final String id;
    private final String title;

    public SearchResult(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
