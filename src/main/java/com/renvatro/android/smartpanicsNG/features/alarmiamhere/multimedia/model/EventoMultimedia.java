package com.renvatro.android.smartpanicsNG.features.alarmiamhere.multimedia.model;

import com.google.gson.annotations.SerializedName;

/**
 * One media file attached to an event: its type ("MP3", "JPG" or "MP4") and its URL.
 */
public class EventoMultimedia {

    @SerializedName("rxi_cTipo")
    private String rxiCTipo;
    private String urlMedia;

    public String getRxiCTipo() {
        return rxiCTipo;
    }

    public String getUrlMedia() {
        return urlMedia;
    }
}
