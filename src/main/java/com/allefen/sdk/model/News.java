/*
 * Holds one article from the news resource call; none of its fields has a setter, so they come
 * from response deserialization, and any field the response lacks stays null.
 */
package com.allefen.sdk.model;

/**
 * A news article as the cloud serves it.
 */
public class News {

    private String id;
    private String title;
    private String source;
    private String urlToImage;
    private String content;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSource() {
        return source;
    }

    public String getUrlToImage() {
        return urlToImage;
    }

    public String getContent() {
        return content;
    }
}
