/*
 * Holds a vehicle or pet tracker as plain text fields and copies them to and from a Parcel in one
 * fixed order. The date getters parse their text on each call, and the photo is the only field
 * that can change after the object is built.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

import android.os.Parcel;
import android.os.Parcelable;

import com.renvatro.android.smartpanicsNG.utils.Util;

import java.io.Serializable;
import java.util.Date;

/**
 * A vehicle or pet tracker of the account, a row of /Rest/search/vehicle. Position values are
 * text ("" when unknown); dates are "yyyy-MM-dd HH:mm:ss" text. It travels both as a Parcelable
 * and as a Serializable extra.
 */
public class Movil implements Parcelable, Serializable {

    private String movilId;
    private String cuentaId;
    private String nombre;
    private String patente;
    private String latitud;
    private String longitud;
    private String accuracy;
    private String velocidad;
    private String fechaHoraGPS;
    private String fechaHoraUltimaAlarma;
    private String vehicleType;
    private String vehicleBrand;
    private String modelName;
    private String year;
    private String colour;
    private String photo;

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A new field must go at the
     * same position in both methods, or every later field would be read into the wrong one.
     */
    protected Movil(Parcel in) {
        movilId = in.readString();
        cuentaId = in.readString();
        nombre = in.readString();
        patente = in.readString();
        latitud = in.readString();
        longitud = in.readString();
        accuracy = in.readString();
        velocidad = in.readString();
        fechaHoraGPS = in.readString();
        fechaHoraUltimaAlarma = in.readString();
        vehicleType = in.readString();
        vehicleBrand = in.readString();
        modelName = in.readString();
        year = in.readString();
        colour = in.readString();
        photo = in.readString();
    }

    /**
     * Android uses this to rebuild a Movil from a Parcel, and to make typed arrays when a list of
     * them is unparcelled.
     */
    public static final Creator<Movil> CREATOR = new Creator<Movil>() {
        @Override
        public Movil createFromParcel(Parcel in) {
            return new Movil(in);
        }

        @Override
        public Movil[] newArray(int size) {
            return new Movil[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because the object holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with the Parcel constructor, field for field.
        dest.writeString(movilId);
        dest.writeString(cuentaId);
        dest.writeString(nombre);
        dest.writeString(patente);
        dest.writeString(latitud);
        dest.writeString(longitud);
        dest.writeString(accuracy);
        dest.writeString(velocidad);
        dest.writeString(fechaHoraGPS);
        dest.writeString(fechaHoraUltimaAlarma);
        dest.writeString(vehicleType);
        dest.writeString(vehicleBrand);
        dest.writeString(modelName);
        dest.writeString(year);
        dest.writeString(colour);
        dest.writeString(photo);
    }

    /**
     * Parses the stored text anew on every call; the field itself keeps the text as it came.
     */
    public Date getFechaHoraGPS() {
        return Util.parseServerDate(fechaHoraGPS);
    }

    public Date getFechaHoraUltimaAlarma() {
        return Util.parseServerDate(fechaHoraUltimaAlarma);
    }

    public String getMovilId() {
        return movilId;
    }

    public String getCuentaId() {
        return cuentaId;
    }

    public String getNombre() {
        return nombre;
    }

    public String getPatente() {
        return patente;
    }

    public String getLatitud() {
        return latitud;
    }

    public String getLongitud() {
        return longitud;
    }

    public String getAccuracy() {
        return accuracy;
    }

    public String getVelocidad() {
        return velocidad;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public String getVehicleBrand() {
        return vehicleBrand;
    }

    public String getModelName() {
        return modelName;
    }

    public String getYear() {
        return year;
    }

    public String getColour() {
        return colour;
    }

    public String getPhoto() {
        return photo;
    }

    /**
     * The only setter, so the photo can be replaced and the object passed on again.
     */
    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
