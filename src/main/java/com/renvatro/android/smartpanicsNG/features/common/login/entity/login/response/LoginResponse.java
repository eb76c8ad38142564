package com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response;

/**
 * Answer of the login and login-config calls: {"status", "smartPanic", "config"}. smartPanic is
 * null when the device has no account; status "LANDING" with config.landingMobileUrl sends a new
 * device to the dealer's landing page. The button getters read the account and the CID codes the
 * config, so they need a response that carries both.
 */
public class LoginResponse {

    private String status;
    private Account smartPanic;
    private Config config;

    public String getStatus() {
        return status;
    }

    public Account getSmartPanic() {
        return smartPanic;
    }

    public Config getConfig() {
        return config;
    }

    public int getBtnEstoyAqui() { return smartPanic.getBtnEstoyAqui(); }
    public int getBtnHomePanico() { return smartPanic.getBtnHomePanico(); }
    public int getBtnHomeFuego() { return smartPanic.getBtnHomeFuego(); }
    public int getBtnHomeAsistencia() { return smartPanic.getBtnHomeAsistencia(); }
    public int getBtnHomeEnCamino() { return smartPanic.getBtnHomeEnCamino(); }
    public int getBtnHomePanicoTipo() { return smartPanic.getBtnHomePanicoTipo(); }
    public String getBtnHomePanicoTelefono() { return smartPanic.getBtnHomePanicoTelefono(); }
    public String getBtnHomePanicoUrl() { return smartPanic.getBtnHomePanicoUrl(); }
    public String getBtnHomePanicoActividad() { return smartPanic.getBtnHomePanicoActividad(); }
    public int getBtnHomeFuegoTipo() { return smartPanic.getBtnHomeFuegoTipo(); }
    public String getBtnHomeFuegoTelefono() { return smartPanic.getBtnHomeFuegoTelefono(); }
    public String getBtnHomeFuegoUrl() { return smartPanic.getBtnHomeFuegoUrl(); }
    public String getBtnHomeFuegoActividad() { return smartPanic.getBtnHomeFuegoActividad(); }
    public int getBtnHomeAsistenciaTipo() { return smartPanic.getBtnHomeAsistenciaTipo(); }
    public String getBtnHomeAsistenciaTelefono() { return smartPanic.getBtnHomeAsistenciaTelefono(); }
    public String getBtnHomeAsistenciaUrl() { return smartPanic.getBtnHomeAsistenciaUrl(); }
    public String getBtnHomeAsistenciaActividad() { return smartPanic.getBtnHomeAsistenciaActividad(); }
    public String getCIDESOS() { return config.getCIDESOS(); }
    public String getCIDEFIRE() { return config.getCIDEFIRE(); }
    public String getCIDEASSIST() { return config.getCIDEASSIST(); }
}
