/*
 * Carries one medical record across a Parcel: the protected constructor reads the eleven fields in
 * the order writeToParcel writes them, and CREATOR exposes that constructor to the framework.
 * getFecha turns the stored birth date text into a Date read as GMT; the other getters return
 * fields unchanged.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

import android.os.Parcel;
import android.os.Parcelable;

import com.renvatro.android.smartpanicsNG.utils.Util;

import java.util.Date;
import java.util.TimeZone;

/**
 * Medical record of one person of the account, from /Rest/Cuenta/{id}/MedicalInfo. The option
 * fields (discapacitado, ambulancia, viveSolo) are 0 unknown, 1 yes, 2 no; genero 1 is male.
 * The birth date is "yyyy-MM-dd HH:mm:ss" text in GMT.
 */
public class AwccInfoMedica implements Parcelable {

    private String protegido;
    private String asociado;
    private int genero;
    private int discapacitado;
    private int ambulancia;
    private int viveSolo;
    private String fecha;
    private int edad;
    private String observaciones;
    private String doctor;
    private String obraSocial;

    /**
     * Reads in the same order writeToParcel writes; fecha is the seventh value, between viveSolo
     * and edad, and moving a field on one side only shifts every later read.
     */
    protected AwccInfoMedica(Parcel in) {
        protegido = in.readString();
        asociado = in.readString();
        genero = in.readInt();
        discapacitado = in.readInt();
        ambulancia = in.readInt();
        viveSolo = in.readInt();
        fecha = in.readString();
        edad = in.readInt();
        observaciones = in.readString();
        doctor = in.readString();
        obraSocial = in.readString();
    }

    /**
     * Lets the framework rebuild records from a parcel and allocate typed arrays of them.
     */
    public static final Creator<AwccInfoMedica> CREATOR = new Creator<AwccInfoMedica>() {
        @Override
        public AwccInfoMedica createFromParcel(Parcel in) {
            return new AwccInfoMedica(in);
        }

        @Override
        public AwccInfoMedica[] newArray(int size) {
            return new AwccInfoMedica[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Keeps fecha as the server text rather than a Date, so the parcel holds exactly what was
     * received and getFecha parses it on each call.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(protegido);
        dest.writeString(asociado);
        dest.writeInt(genero);
        dest.writeInt(discapacitado);
        dest.writeInt(ambulancia);
        dest.writeInt(viveSolo);
        dest.writeString(fecha);
        dest.writeInt(edad);
        dest.writeString(observaciones);
        dest.writeString(doctor);
        dest.writeString(obraSocial);
    }

    /**
     * Null when there is no date or it is not in the expected form.
     */
    public Date getFecha() {
        // Parsing as GMT keeps the instant the server meant; "1980-05-10 00:00:00" becomes
        // midnight GMT, which a device at GMT-3 shows as 9 May 21:00.
        return Util.parseServerDate(fecha, TimeZone.getTimeZone("GMT"));
    }

    public String getProtegido() {
        return protegido;
    }

    public String getAsociado() {
        return asociado;
    }

    public int getGenero() {
        return genero;
    }

    public int getDiscapacitado() {
        return discapacitado;
    }

    public int getAmbulancia() {
        return ambulancia;
    }

    public int getViveSolo() {
        return viveSolo;
    }

    /**
     * Returned as stored, not computed from fecha, so the two can disagree.
     */
    public int getEdad() {
        return edad;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public String getDoctor() {
        return doctor;
    }

    public String getObraSocial() {
        return obraSocial;
    }
}
