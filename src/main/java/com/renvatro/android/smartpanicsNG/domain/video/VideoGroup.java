package com.renvatro.android.smartpanicsNG.domain.video;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of videos shown together; viewType is the number of columns (1 to 3).
 */
public class VideoGroup {

    private String groupName;
    private int viewType;
    private List<Video> group = new ArrayList<>();

    /**
     * Index of the video with that uid in the group, or -1 when it is not in it.
     */
    public int getVideoIndexById(int uid) {
        for (int i = 0; i < group.size(); i++) {
            if (group.get(i).getVideoUid() == uid) {
                return i;
            }
        }
        return -1;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public List<Video> getGroup() {
        return group;
    }

    public void setGroup(List<Video> group) {
        this.group = group;
    }
}
