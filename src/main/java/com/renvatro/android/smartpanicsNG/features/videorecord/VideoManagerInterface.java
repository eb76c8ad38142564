package com.renvatro.android.smartpanicsNG.features.videorecord;

/**
 * Switch callbacks of VideoGroupManagerAdapter; errorCode 9 means the group is full.
 */
public interface VideoManagerInterface {
    void onCheckedChange(int index, boolean checked);

    void onError(int index, int errorCode);
}
