package com.renvatro.android.smartpanicsNG.domain;

/**
 * An app image to download: its URL, the local file it is saved to and its type (0 saves it as
 * JPEG, any other value as PNG).
 */
public class SPImage {

    private String url;
    private String path;
    private int type;

    public SPImage(String url, String path, int type) {
        this.url = url;
        this.path = path;
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public int getType() {
        return type;
    }
}
