/*
 * Holds one picked image's title, file path and time taken, set once at construction; only the
 * path can be read back, through getPath.
 */
package com.renvatro.android.smartpanicsNG.domain;

/**
 * One MediaStore image offered by the gallery picker.
 */
public class GalleryImage {

    private String title;
    private String path;
    private long dateTaken;

    public GalleryImage(String title, String path, long dateTaken) {
        this.title = title;
        this.path = path;
        this.dateTaken = dateTaken;
    }

    public String getPath() {
        return path;
    }
}
