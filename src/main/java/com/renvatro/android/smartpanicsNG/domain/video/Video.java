package com.renvatro.android.smartpanicsNG.domain.video;

/**
 * A camera video of the account; videoUid is its id, -1 when it has none.
 */
public class Video {

    private int videoUid;
    private String name;
    private String description;

    public int getVideoUid() {
        return videoUid;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
