/*
 * Gson model of one suggestion, holding its display text and its place id.
 */
package com.renvatro.android.smartpanicsNG.features.common.searchaddress.address;

import com.google.gson.annotations.SerializedName;

/**
 * One suggestion of the Places autocomplete answer.
 */
public class Predictions {

    private String description;
    /**
     * Maps the reply's snake_case key onto the camel-case field.
     */
    @SerializedName("place_id")
    private String placeId;

    public String getDescription() {
        return description;
    }

    public String getPlaceId() {
        return placeId;
    }
}
