/*
 * Holds one poll record that Gson fills from JSON keys, and carries it between Android components
 * through a Parcel. The Parcel constructor and writeToParcel handle the six string fields in the
 * same fixed order. Every field is kept as a raw string. Only getEnrFechaAlta converts its field,
 * parsing the stored text into a Date when it is read.
 */
package com.renvatro.android.smartpanicsNG.features.polls.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PollEntity implements Parcelable {

    /**
     * String constants of the same type as enrEstado; nothing in this class compares the field
     * against them.
     */
    public static final String STATUS_NEW = "0";
    public static final String STATUS_STARTED = "1";
    public static final String STATUS_DONE = "2";


    @SerializedName("enr_idkey")
    private String enrIdKey;
    @SerializedName("enr_encidkey")
    private String enrEncIdKey;
    @SerializedName("enr_encname")
    private String enrEncName;
    @SerializedName("enr_fechaAlta")
    private String enrFechaAlta;
    /**
     * This JSON key uses the "enc_" prefix while the others use "enr_", so the incoming payload
     * must use exactly this key or the field stays null.
     */
    @SerializedName("enc_descripcion")
    private String enrDescripcion;
    @SerializedName("enr_estado")
    private String enrEstado;

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering or adding a field in
     * one place without the other shifts every later value.
     */
    protected PollEntity(Parcel in) {
        enrIdKey = in.readString();
        enrEncIdKey = in.readString();
        enrEncName = in.readString();
        enrFechaAlta = in.readString();
        enrDescripcion = in.readString();
        enrEstado = in.readString();
    }

    /**
     * Parcelable requires this static CREATOR so that Android can rebuild instances and arrays
     * from a Parcel.
     */
    public static final Creator<PollEntity> CREATOR = new Creator<PollEntity>() {
        @Override
        public PollEntity createFromParcel(Parcel in) {
            return new PollEntity(in);
        }

        @Override
        public PollEntity[] newArray(int size) {
            return new PollEntity[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(enrIdKey);
        dest.writeString(enrEncIdKey);
        dest.writeString(enrEncName);
        dest.writeString(enrFechaAlta);
        dest.writeString(enrDescripcion);
        dest.writeString(enrEstado);
    }

    /**
     * Never returns null: a null field gives the current time, and a ParseException leaves the
     * Date made at the start of the method, which is also roughly the current time.
     */
    public Date getEnrFechaAlta() {
        // The pattern accepts an unpadded month and day and a 12-hour clock with an AM/PM marker;
        // Locale.US keeps those markers parseable whatever the device language is.
        SimpleDateFormat format = new SimpleDateFormat("M/d/yyyy hh:mm:ss a", Locale.US);
        Date result = new Date();
        try {
            if (enrFechaAlta != null)
                result = format.parse(enrFechaAlta);
            else result = Calendar.getInstance().getTime();
        } catch (ParseException e) {
            // A failed parse is only logged, so callers cannot tell a bad date from the current
            // time.
            e.printStackTrace();
        }
        return result;
    }

    public String getEnrIdKey() {
        return enrIdKey;
    }

    public void setEnrIdKey(String enrIdKey) {
        this.enrIdKey = enrIdKey;
    }

    public String getEnrEncIdKey() {
        return enrEncIdKey;
    }

    public void setEnrEncIdKey(String enrEncIdKey) {
        this.enrEncIdKey = enrEncIdKey;
    }

    public String getEnrEncName() {
        return enrEncName;
    }

    public void setEnrEncName(String enrEncName) {
        this.enrEncName = enrEncName;
    }

    public void setEnrFechaAlta(String enrFechaAlta) {
        this.enrFechaAlta = enrFechaAlta;
    }

    public String getEnrDescripcion() {
        return enrDescripcion;
    }

    public void setEnrDescripcion(String enrDescripcion) {
        this.enrDescripcion = enrDescripcion;
    }

    public String getEnrEstado() {
        return enrEstado;
    }

    public void setEnrEstado(String enrEstado) {
        this.enrEstado = enrEstado;
    }
}
