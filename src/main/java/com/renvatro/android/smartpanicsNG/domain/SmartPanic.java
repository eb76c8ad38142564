/*
 * Holds one group device's fields, filled either by parseJson from a JSON row or by the Parcel
 * constructor, and written back out by writeToParcel in that same field order.
 * getJsonLinkImageWithUser builds a small JSON body from the user key and the picture, which
 * setUsucImagen can change first. Every field except usucImagen has a plain getter.
 */
package com.renvatro.android.smartpanicsNG.domain;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One SmartPanics device of the account's group, read by hand from a row of
 * /rest/search/smartpaniccuenta. Its keys are PascalCase, like the GrupoId/CuentaId filter
 * properties of that search.
 */
public class SmartPanic implements Parcelable {

    private String id;
    private String cuentaId;
    private String imei;
    private String nombre;
    private String telefono;
    private String pushToken;
    private String tipo;
    private String awccUser;
    private String usuIdKey;
    private int usuiId;
    private int usuiIdCuenta;
    private String usucImagen;
    private int groupEnabled;
    private int groupMax;
    private int trackingEnabled;
    private int trackingDistance;
    private int trackingTime;
    private int btnHomePanico;
    private int btnHomeAsistencia;
    private int btnHomeFuego;
    private int btnHomeEnCamino;

    /**
     * Leaves every string null and every int 0 until parseJson runs, so callers check its boolean
     * result before trusting the getters.
     */
    public SmartPanic() {
    }

    /**
     * Id, CuentaId and Nombre are required: a row without any of them is rejected with false.
     * The other keys fall back to "" or 0.
     */
    public boolean parseJson(JSONObject json) {
        // The three required keys are read first so that a missing one aborts before any optional
        // field is touched; fields already assigned stay changed, so a row lacking Nombre still
        // overwrites id and cuentaId before false is returned.
        try {
            id = json.getString("Id");
            cuentaId = json.getString("CuentaId");
            nombre = json.getString("Nombre");
            // From here on a missing key never throws: optString yields "" and optInt yields 0, so
            // a row with only Id, CuentaId and Nombre still parses to true.
            imei = json.optString("Imei");
            telefono = json.optString("Telefono");
            pushToken = json.optString("PushToken");
            tipo = json.optString("Tipo");
            awccUser = json.optString("AwccUser");
            usuIdKey = json.optString("UsuIdKey");
            // A value that cannot be read as a number also yields 0, which cannot be told apart
            // from a real 0 sent by the server.
            usuiId = json.optInt("UsuiId");
            usuiIdCuenta = json.optInt("UsuiIdCuenta");
            usucImagen = json.optString("UsucImagen");
            groupEnabled = json.optInt("GroupEnabled");
            groupMax = json.optInt("GroupMax");
            trackingEnabled = json.optInt("TrackingEnabled");
            trackingDistance = json.optInt("TrackingDistance");
            trackingTime = json.optInt("TrackingTime");
            btnHomePanico = json.optInt("BtnHomePanico");
            btnHomeAsistencia = json.optInt("BtnHomeAsistencia");
            btnHomeFuego = json.optInt("BtnHomeFuego");
            btnHomeEnCamino = json.optInt("BtnHomeEnCamino");
            return true;
        } catch (JSONException e) {
            // The trace is only printed; the false result is the caller's sole signal that the row
            // was rejected.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Body of the PUT to /Rest/Usuario/{usuIdKey} that links the user to its uploaded picture.
     */
    public String getJsonLinkImageWithUser() {
        // With the Android JSONObject, putting a null value removes the key, so a user key or
        // picture never set leaves that key out of the body rather than sending null.
        JSONObject json = new JSONObject();
        try {
            json.put("UsuIdKey", usuIdKey);
            json.put("UsucImagen", usucImagen);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Must read in exactly the order writeToParcel writes, strings and ints interleaved; for
     * example usucImagen is the twelfth value, between usuiIdCuenta and groupEnabled, and a field
     * added on one side only would shift every later read.
     */
    protected SmartPanic(Parcel in) {
        id = in.readString();
        cuentaId = in.readString();
        imei = in.readString();
        nombre = in.readString();
        telefono = in.readString();
        pushToken = in.readString();
        tipo = in.readString();
        awccUser = in.readString();
        usuIdKey = in.readString();
        usuiId = in.readInt();
        usuiIdCuenta = in.readInt();
        usucImagen = in.readString();
        groupEnabled = in.readInt();
        groupMax = in.readInt();
        trackingEnabled = in.readInt();
        trackingDistance = in.readInt();
        trackingTime = in.readInt();
        btnHomePanico = in.readInt();
        btnHomeAsistencia = in.readInt();
        btnHomeFuego = in.readInt();
        btnHomeEnCamino = in.readInt();
    }

    /**
     * Rebuilds the object through the Parcel constructor; newArray lets the framework allocate
     * typed arrays when a list of devices is unparcelled.
     */
    public static final Creator<SmartPanic> CREATOR = new Creator<SmartPanic>() {
        @Override
        public SmartPanic createFromParcel(Parcel in) {
            return new SmartPanic(in);
        }

        @Override
        public SmartPanic[] newArray(int size) {
            return new SmartPanic[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the contract for the Parcel constructor; keep both lists aligned when
        // adding or moving a field.
        dest.writeString(id);
        dest.writeString(cuentaId);
        dest.writeString(imei);
        dest.writeString(nombre);
        dest.writeString(telefono);
        dest.writeString(pushToken);
        dest.writeString(tipo);
        dest.writeString(awccUser);
        dest.writeString(usuIdKey);
        dest.writeInt(usuiId);
        dest.writeInt(usuiIdCuenta);
        dest.writeString(usucImagen);
        dest.writeInt(groupEnabled);
        dest.writeInt(groupMax);
        dest.writeInt(trackingEnabled);
        dest.writeInt(trackingDistance);
        dest.writeInt(trackingTime);
        dest.writeInt(btnHomePanico);
        dest.writeInt(btnHomeAsistencia);
        dest.writeInt(btnHomeFuego);
        dest.writeInt(btnHomeEnCamino);
    }

    public String getId() {
        return id;
    }

    public String getCuentaId() {
        return cuentaId;
    }

    public String getImei() {
        return imei;
    }

    public String getNombre() {
        return nombre;
    }

    public String getTelefono() {
        return telefono;
    }

    public String getPushToken() {
        return pushToken;
    }

    public String getTipo() {
        return tipo;
    }

    public String getAwccUser() {
        return awccUser;
    }

    public String getUsuIdKey() {
        return usuIdKey;
    }

    public int getUsuiId() {
        return usuiId;
    }

    public int getUsuiIdCuenta() {
        return usuiIdCuenta;
    }

    /**
     * Changes the picture that getJsonLinkImageWithUser sends, so set it before building that
     * body.
     */
    public void setUsucImagen(String usucImagen) {
        this.usucImagen = usucImagen;
    }

    public int getGroupEnabled() {
        return groupEnabled;
    }

    public int getGroupMax() {
        return groupMax;
    }

    /**
     * The group and tracking settings are kept as the raw ints from the row or parcel, 0 when the
     * key was absent.
     */
    public int getTrackingEnabled() {
        return trackingEnabled;
    }

    public int getTrackingDistance() {
        return trackingDistance;
    }

    public int getTrackingTime() {
        return trackingTime;
    }

    public int getBtnHomePanico() {
        return btnHomePanico;
    }

    public int getBtnHomeAsistencia() {
        return btnHomeAsistencia;
    }

    public int getBtnHomeFuego() {
        return btnHomeFuego;
    }

    public int getBtnHomeEnCamino() {
        return btnHomeEnCamino;
    }
}
