package com.renvatro.android.smartpanicsNG.features.polls.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The pending polls of this device: the search answer {"rows":[...],"total":n}.
 */
public class PollsEntity {

    @SerializedName("rows")
    private List<PollEntity> polls;
    @SerializedName("total")
    private int total;

    public List<PollEntity> getPolls() {
        return polls;
    }

    public int getTotal() {
        return total;
    }
}
