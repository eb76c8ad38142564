/*
 * Carries one event between the server's JSON and Android intents. Gson fills the fields, using
 * the SerializedName keys for the three GPS ones, and the Parcelable constructor and writeToParcel
 * pair moves them between screens. Both of those must handle the five strings in the same order,
 * or values land in the wrong fields after a round trip.
 */
package com.renvatro.android.smartpanicsNG.features.alarmiamhere.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A "here I am" event: its text and the GPS position and accuracy it was sent with ("" when
 * there was no fix).
 */
public class Evento implements Parcelable {

    private String id;
    private String text;
    @SerializedName("gps_rLatitud")
    private String gpsRLatitud;
    @SerializedName("gps_rLongitud")
    private String gpsRLongitud;
    @SerializedName("gps_rAccuracy")
    private String gpsRAccuracy;

    /**
     * Reads id, text, latitude, longitude and accuracy in exactly the order writeToParcel writes
     * them. A new field has to be added at the same position in both.
     */
    protected Evento(Parcel in) {
        id = in.readString();
        text = in.readString();
        gpsRLatitud = in.readString();
        gpsRLongitud = in.readString();
        gpsRAccuracy = in.readString();
    }

    public static final Creator<Evento> CREATOR = new Creator<Evento>() {
        @Override
        public Evento createFromParcel(Parcel in) {
            return new Evento(in);
        }

        @Override
        public Evento[] newArray(int size) {
            return new Evento[size];
        }
    };

    /**
     * Zero, because the object holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(text);
        dest.writeString(gpsRLatitud);
        dest.writeString(gpsRLongitud);
        dest.writeString(gpsRAccuracy);
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getGpsRLatitud() {
        return gpsRLatitud;
    }

    public String getGpsRLongitud() {
        return gpsRLongitud;
    }

    public String getGpsRAccuracy() {
        return gpsRAccuracy;
    }
}
