/*
 * Plain holder with no setters or logic: the getters return the fields unchanged. A key the answer
 * leaves out keeps Java's default, so strings are null, alerts is null and ints are 0. Because 0
 * means hidden for both the visibility and mode values, a missing key hides that button or module
 * rather than showing it.
 */
package com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response;

import java.util.ArrayList;

/**
 * The dealer configuration the login answers with ("config"). The upper-case keys are the terms
 * text and the Contact ID alarm codes: CIDE... raises an alarm, CIDR... restores (cancels) it.
 * The rest is the app configuration: servers, home buttons (visible 0 hidden, 1 shown, 2 dimmed;
 * an empty name means the default label), module modes (0 hidden, 1 on, 2 shown disabled),
 * extra alerts and automatic media.
 */
public class Config {

    private String AGREEMENT;
    private String landingMobileUrl;
    private String licenseVersion;
    /**
     * Alarm codes come in raise and restore pairs for SOS, FIRE, ASSIST and SOSTIMER; the R code
     * of a pair cancels what its E code raised.
     */
    private String CIDESOS;
    private String CIDRSOS;
    private String CIDEFIRE;
    private String CIDRFIRE;
    private String CIDEASSIST;
    private String CIDRASSIST;
    private String CIDESOSTIMER;
    private String CIDRSOSTIMER;
    /**
     * The test code is the only raise code here without a restore partner.
     */
    private String CIDETEST;
    /**
     * The port is kept as a String like the ip, so a caller that needs a number has to parse it.
     */
    private String readerIp;
    private String readerPort;
    private String smsTel;
    private String googleKey;
    private String cueCLine;
    /**
     * Null when the answer carries no alerts key, not an empty list. Each entry's url and target
     * follow the rules in Alert.
     */
    private ArrayList<Alert> alerts;
    /**
     * Label of the extras button, whose mode is in btnExtras further down. By the class rule, an
     * empty value means the default label.
     */
    private String btnExtrasNombre;
    /**
     * Each of the five home buttons (Panico, Fuego, Asistencia, EnCamino, EstoyAqui) comes as a
     * name, a visible value and a color. A missing visible key reads as 0, which hides that
     * button.
     */
    private String btnHomePanicoNombre;
    private int btnHomePanicoVisible;
    private int btnHomePanicoColor;
    private String btnHomeFuegoNombre;
    private int btnHomeFuegoVisible;
    private int btnHomeFuegoColor;
    private String btnHomeAsistenciaNombre;
    private int btnHomeAsistenciaVisible;
    private int btnHomeAsistenciaColor;
    private String btnHomeEnCaminoNombre;
    private int btnHomeEnCaminoVisible;
    private int btnHomeEnCaminoColor;
    private String btnHomeEstoyAquiNombre;
    private int btnHomeEstoyAquiVisible;
    private int btnHomeEstoyAquiColor;
    /**
     * From here to configureGroupEnabled the ints switch screens, menu entries and modules. Any
     * key the answer leaves out reads as 0.
     */
    private int modoBtnMisAlarmas;
    private int modoBtnMisMensajes;
    private int funcMisCuentas;
    private int funcMisMoviles;
    private int funcMiGrupo;
    private int funcMisCamaras;
    private int funcBtnBluetooth;
    private int modoVecinal;
    private int btnExtras;
    private int btnEncuestas;
    private int btnMenuMisContactos;
    private int configureGroupEnabled;
    /**
     * Automatic audio and video sending settings. A missing key reads as 0.
     */
    private int envioAudioAuto;
    private int envioVideoAuto;

    /**
     * Getters do no defaulting: getAlerts can return null, and callers that iterate it need to
     * check.
     */
    public String getAGREEMENT() { return AGREEMENT; }
    public String getLandingMobileUrl() { return landingMobileUrl; }
    public String getLicenseVersion() { return licenseVersion; }
    public String getCIDESOS() { return CIDESOS; }
    public String getCIDRSOS() { return CIDRSOS; }
    public String getCIDEFIRE() { return CIDEFIRE; }
    public String getCIDRFIRE() { return CIDRFIRE; }
    public String getCIDEASSIST() { return CIDEASSIST; }
    public String getCIDRASSIST() { return CIDRASSIST; }
    public String getCIDESOSTIMER() { return CIDESOSTIMER; }
    public String getCIDRSOSTIMER() { return CIDRSOSTIMER; }
    public String getCIDETEST() { return CIDETEST; }
    public String getReaderIp() { return readerIp; }
    public String getReaderPort() { return readerPort; }
    public String getSmsTel() { return smsTel; }
    public String getGoogleKey() { return googleKey; }
    public String getCueCLine() { return cueCLine; }
    public ArrayList<Alert> getAlerts() { return alerts; }
    public String getBtnExtrasNombre() { return btnExtrasNombre; }
    public String getBtnHomePanicoNombre() { return btnHomePanicoNombre; }
    public int getBtnHomePanicoVisible() { return btnHomePanicoVisible; }
    public int getBtnHomePanicoColor() { return btnHomePanicoColor; }
    public String getBtnHomeFuegoNombre() { return btnHomeFuegoNombre; }
    public int getBtnHomeFuegoVisible() { return btnHomeFuegoVisible; }
    public int getBtnHomeFuegoColor() { return btnHomeFuegoColor; }
    public String getBtnHomeAsistenciaNombre() { return btnHomeAsistenciaNombre; }
    public int getBtnHomeAsistenciaVisible() { return btnHomeAsistenciaVisible; }
    public int getBtnHomeAsistenciaColor() { return btnHomeAsistenciaColor; }
    public String getBtnHomeEnCaminoNombre() { return btnHomeEnCaminoNombre; }
    public int getBtnHomeEnCaminoVisible() { return btnHomeEnCaminoVisible; }
    public int getBtnHomeEnCaminoColor() { return btnHomeEnCaminoColor; }
    public String getBtnHomeEstoyAquiNombre() { return btnHomeEstoyAquiNombre; }
    public int getBtnHomeEstoyAquiVisible() { return btnHomeEstoyAquiVisible; }
    public int getBtnHomeEstoyAquiColor() { return btnHomeEstoyAquiColor; }
    public int getModoBtnMisAlarmas() { return modoBtnMisAlarmas; }
    public int getModoBtnMisMensajes() { return modoBtnMisMensajes; }
    public int getFuncMisCuentas() { return funcMisCuentas; }
    public int getFuncMisMoviles() { return funcMisMoviles; }
    public int getFuncMiGrupo() { return funcMiGrupo; }
    public int getFuncMisCamaras() { return funcMisCamaras; }
    public int getFuncBtnBluetooth() { return funcBtnBluetooth; }
    public int getModoVecinal() { return modoVecinal; }
    public int getBtnExtras() { return btnExtras; }
    public int getBtnEncuestas() { return btnEncuestas; }
    public int getBtnMenuMisContactos() { return btnMenuMisContactos; }
    public int getConfigureGroupEnabled() { return configureGroupEnabled; }
    public int getEnvioAudioAuto() { return envioAudioAuto; }
    public int getEnvioVideoAuto() { return envioVideoAuto; }
}
