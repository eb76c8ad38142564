/*
 * A one-method callback that takes no arguments and returns nothing.
 */
package com.renvatro.android.smartpanicsNG.utils;

public interface ImageDownloadAsyncTaskListener {
    void onDownloadImageFinished();
}
