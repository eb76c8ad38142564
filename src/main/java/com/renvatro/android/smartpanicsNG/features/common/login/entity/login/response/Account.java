package com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response;

import com.google.gson.annotations.SerializedName;

/**
 * The SmartPanics account the login answers with ("smartPanic"): who it belongs to, its ids, its
 * AWCC user id and token, and how each home alarm button behaves for it. Button states are 0
 * hidden, 1 shown, 2 shown dimmed; a button type is 0 alarm, 1 call, 2 web page, 3 one-time
 * alert, 4 screen, with the phone, URL or screen id (actividad) that type uses. Tracking is
 * 0 unavailable, 1 available and off, 2 on, every TrackingDistance metres or TrackingTime minutes.
 */
public class Account {

    private int idcuenta;
    private int idgrupo;
    private String nombre;
    private String telefono;
    private String awccusertoken;
    private int awccuserid;
    private int btnEstoyAqui;
    private int btnHomePanico;
    private int btnHomeFuego;
    private int btnHomeAsistencia;
    private int btnHomeEnCamino;
    private int btnHomePanicoTipo;
    private String btnHomePanicoTelefono;
    private String btnHomePanicoUrl;
    private String btnHomePanicoActividad;
    private int btnHomeFuegoTipo;
    private String btnHomeFuegoTelefono;
    private String btnHomeFuegoUrl;
    private String btnHomeFuegoActividad;
    private int btnHomeAsistenciaTipo;
    private String btnHomeAsistenciaTelefono;
    private String btnHomeAsistenciaUrl;
    private String btnHomeAsistenciaActividad;
    @SerializedName("TrackingEnabled")
    private int trackingEnabled;
    @SerializedName("TrackingDistance")
    private int trackingDistance;
    @SerializedName("TrackingTime")
    private int trackingTime;

    public int getIdcuenta() { return idcuenta; }
    public int getIdgrupo() { return idgrupo; }
    public String getNombre() { return nombre; }
    public String getTelefono() { return telefono; }
    public String getAwccusertoken() { return awccusertoken; }
    public int getAwccuserid() { return awccuserid; }
    public int getBtnEstoyAqui() { return btnEstoyAqui; }
    public int getBtnHomePanico() { return btnHomePanico; }
    public int getBtnHomeFuego() { return btnHomeFuego; }
    public int getBtnHomeAsistencia() { return btnHomeAsistencia; }
    public int getBtnHomeEnCamino() { return btnHomeEnCamino; }
    public int getBtnHomePanicoTipo() { return btnHomePanicoTipo; }
    public String getBtnHomePanicoTelefono() { return btnHomePanicoTelefono; }
    public String getBtnHomePanicoUrl() { return btnHomePanicoUrl; }
    public String getBtnHomePanicoActividad() { return btnHomePanicoActividad; }
    public int getBtnHomeFuegoTipo() { return btnHomeFuegoTipo; }
    public String getBtnHomeFuegoTelefono() { return btnHomeFuegoTelefono; }
    public String getBtnHomeFuegoUrl() { return btnHomeFuegoUrl; }
    public String getBtnHomeFuegoActividad() { return btnHomeFuegoActividad; }
    public int getBtnHomeAsistenciaTipo() { return btnHomeAsistenciaTipo; }
    public String getBtnHomeAsistenciaTelefono() { return btnHomeAsistenciaTelefono; }
    public String getBtnHomeAsistenciaUrl() { return btnHomeAsistenciaUrl; }
    public String getBtnHomeAsistenciaActividad() { return btnHomeAsistenciaActividad; }
    public int getTrackingEnabled() { return trackingEnabled; }
    public int getTrackingDistance() { return trackingDistance; }
    public int getTrackingTime() { return trackingTime; }
}
