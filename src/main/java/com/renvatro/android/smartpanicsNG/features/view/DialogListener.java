package com.renvatro.android.smartpanicsNG.features.view;

/**
 * Completion callback of the app's dialogs; data is whatever the dialog hands back (or null).
 */
public interface DialogListener {
    void onFinished(Object data);
}
