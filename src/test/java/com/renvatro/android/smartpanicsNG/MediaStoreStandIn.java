package com.renvatro.android.smartpanicsNG;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;

/** The device's media store for a test: it answers queries with the pictures the test gives it, and nothing more. */
public abstract class MediaStoreStandIn extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
