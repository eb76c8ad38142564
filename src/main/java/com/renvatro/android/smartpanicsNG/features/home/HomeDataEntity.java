/*
 * Captures the home screen's configuration at one moment: module flags from shared preferences, a
 * user token from the app context, the language, and the feature switches and alarm-button
 * settings held in the app config object. Getters return only these captured values, never live
 * ones. hasConfigurationChanged re-reads every one of these sources and compares each against the
 * capture, so a holder of an old snapshot can tell whether it is out of date.
 * areHomeAlarmBtnsAllDisabled works on the captured visibility values alone.
 */
package com.renvatro.android.smartpanicsNG.features.home;

import com.renvatro.android.smartpanicsNG.application.AppConfigData;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.btnurls.UrlBtnHomeAlarm;
import com.renvatro.android.smartpanicsNG.sharedpreferences.apppref.AppSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.sharedpreferences.configuregrouppref.GroupConfigSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.sharedpreferences.modulespref.ModulesSharedPreferenceRepository;

public class HomeDataEntity {

    /**
     * The config instance seen at construction; getAppConfigData returns this reference, while
     * hasConfigurationChanged fetches the current instance again.
     */
    private AppConfigData appConfigData;

    /**
     * Ints in this group are compared with != in hasConfigurationChanged, and Strings with equals,
     * with the stored value as the receiver.
     */
    private int awccEnabledUsed;
    private String awccTokenUsed;
    private int videoEnabledUsed;
    private int groupEnabledUsed;
    private int modoVecinalEnabled;
    private int modoFuncMisCuentas;
    private int modoFuncMisMoviles;
    private int modoFuncMisCamaras;
    private int modoFuncMiGrupo;
    private int modoFuncBtnBluetooth;
    private int modoBtnExtras;
    private int modoBtnEncuestas;

    private int btnHomePanicoVisible;
    private int btnHomePanicoColor;
    private String btnHomePanicoNombre;
    private int btnHomeFireVisible;
    private int btnHomeFireColor;
    private String btnHomeFireNombre;
    private int btnHomeAsistenciaVisible;
    private int btnHomeAsistenciaColor;
    private String btnHomeAsistenciaNombre;
    private int btnHomeEnCaminoVisible;
    private int btnHomeEnCaminoColor;
    private String btnHomeEnCaminoNombre;
    private int btnHomeEstoyAquiVisible;
    private int btnHomeEstoyAquiColor;
    private String btnHomeEstoyAquiNombre;

    /**
     * Unlike the other fields, no fresh value is fetched for comparison; change detection asks
     * this object itself through hasUrlBtmImageChanged.
     */
    private UrlBtnHomeAlarm mUrlBtnHomeAlarm;

    private int btnMenuMisContactos;

    private int modoBtnMisMensajes;
    private int modoFuncMisAlarmas;
    /**
     * Language comes from app preferences, not from the config object, and is compared by equals.
     */
    private String language;

    /**
     * Reads the config object first, because most of the following fields are copied from it; the
     * module, token and group values come from other sources.
     */
    public HomeDataEntity() {
        appConfigData = RenvaTroApplication.getAppConfigData();

        awccEnabledUsed = ModulesSharedPreferenceRepository.getAwccEnabled();
        // The token is read from the app context, not from a preference repository.
        awccTokenUsed = RenvaTroApplication.getAppContext().getAwccUserToken();
        videoEnabledUsed = ModulesSharedPreferenceRepository.getVideoModuleEnabled();
        groupEnabledUsed = GroupConfigSharedPreferenceRepository.getConfigureGroupEnabled();

        modoVecinalEnabled = appConfigData.getModoVecinal();

        modoFuncMisCuentas = appConfigData.getFuncMisCuentas();
        modoFuncMisMoviles = appConfigData.getFuncMisMoviles();
        modoFuncMisCamaras = appConfigData.getFuncMisCamaras();
        modoFuncMiGrupo = appConfigData.getFuncMiGrupo();
        modoFuncBtnBluetooth = appConfigData.getFuncBtnBluetooth();
        modoBtnExtras = appConfigData.getBtnExtras();
        modoBtnEncuestas = appConfigData.getBtnEncuestas();

        btnHomePanicoVisible = appConfigData.getBtnHomePanicoVisible();
        btnHomePanicoColor = appConfigData.getBtnHomePanicoColor();
        btnHomePanicoNombre = appConfigData.getBtnHomePanicoNombre();

        btnHomeFireVisible = appConfigData.getBtnHomeFuegoVisible();
        btnHomeFireColor = appConfigData.getBtnHomeFuegoColor();
        btnHomeFireNombre = appConfigData.getBtnHomeFuegoNombre();

        btnHomeAsistenciaVisible = appConfigData.getBtnHomeAsistenciaVisible();
        btnHomeAsistenciaColor = appConfigData.getBtnHomeAsistenciaColor();
        btnHomeAsistenciaNombre = appConfigData.getBtnHomeAsistenciaNombre();

        btnHomeEnCaminoVisible = appConfigData.getBtnHomeEnCaminoVisible();
        btnHomeEnCaminoColor = appConfigData.getBtnHomeEnCaminoColor();
        btnHomeEnCaminoNombre = appConfigData.getBtnHomeEnCaminoNombre();

        btnHomeEstoyAquiVisible = appConfigData.getBtnHomeEstoyAquiVisible();
        btnHomeEstoyAquiColor = appConfigData.getBtnHomeEstoyAquiColor();
        btnHomeEstoyAquiNombre = appConfigData.getBtnHomeEstoyAquiNombre();

        btnMenuMisContactos = appConfigData.getBtnMenuMisContactos();

        modoBtnMisMensajes = appConfigData.getModoBtnMisMensajes();
        modoFuncMisAlarmas = appConfigData.getModoBtnMisAlarmas();

        modoBtnEncuestas = appConfigData.getBtnEncuestas();

        // Keeps the object reference itself rather than a copied value, which is why
        // hasConfigurationChanged delegates to it.
        mUrlBtnHomeAlarm = appConfigData.getUrlBtnHomeAlarm();

        language = AppSharedPreferenceRepository.getLanguage();
    }

    /**
     * The local appConfigData shadows the field, so every comparison below runs against the
     * current config, not the one captured at construction.
     */
    public boolean hasConfigurationChanged() {

        AppConfigData appConfigData = RenvaTroApplication.getAppConfigData();

        // The chain of || stops at the first difference; for example, if awccEnabledUsed was 1 and
        // preferences now return 0, the result is true without reading the remaining sources.
        return (awccEnabledUsed != ModulesSharedPreferenceRepository.getAwccEnabled() ||
                !awccTokenUsed.equals(RenvaTroApplication.getAppContext().getAwccUserToken()) ||
                videoEnabledUsed != ModulesSharedPreferenceRepository.getVideoModuleEnabled() ||
                groupEnabledUsed != GroupConfigSharedPreferenceRepository.getConfigureGroupEnabled() ||
                modoVecinalEnabled != appConfigData.getModoVecinal() ||
                modoFuncMisCuentas != appConfigData.getFuncMisCuentas() ||
                modoFuncMisMoviles != appConfigData.getFuncMisMoviles() ||
                modoFuncMisCamaras != appConfigData.getFuncMisCamaras() ||
                modoFuncMiGrupo != appConfigData.getFuncMiGrupo() ||
                modoFuncBtnBluetooth != appConfigData.getFuncBtnBluetooth() ||
                modoBtnExtras != appConfigData.getBtnExtras() ||
                btnHomePanicoVisible != appConfigData.getBtnHomePanicoVisible() ||
                btnHomePanicoColor != appConfigData.getBtnHomePanicoColor() ||
                !btnHomePanicoNombre.equals(appConfigData.getBtnHomePanicoNombre())||
                btnHomeFireVisible != appConfigData.getBtnHomeFuegoVisible() ||
                btnHomeFireColor != appConfigData.getBtnHomeFuegoColor() ||
                !btnHomeFireNombre.equals(appConfigData.getBtnHomeFuegoNombre()) ||
                btnHomeAsistenciaVisible != appConfigData.getBtnHomeAsistenciaVisible() ||
                btnHomeAsistenciaColor != appConfigData.getBtnHomeAsistenciaColor() ||
                !btnHomeAsistenciaNombre.equals(appConfigData.getBtnHomeAsistenciaNombre()) ||
                btnHomeEnCaminoVisible != appConfigData.getBtnHomeEnCaminoVisible() ||
                btnHomeEnCaminoColor != appConfigData.getBtnHomeEnCaminoColor() ||
                !btnHomeEnCaminoNombre.equals(appConfigData.getBtnHomeEnCaminoNombre()) ||
                btnHomeEstoyAquiVisible != appConfigData.getBtnHomeEstoyAquiVisible() ||
                btnHomeEstoyAquiColor != appConfigData.getBtnHomeEstoyAquiColor() ||
                !btnHomeEstoyAquiNombre.equals(appConfigData.getBtnHomeEstoyAquiNombre()) ||
                modoBtnMisMensajes != appConfigData.getModoBtnMisMensajes() ||
                modoFuncMisAlarmas != appConfigData.getModoBtnMisAlarmas()||
                modoBtnEncuestas != appConfigData.getBtnEncuestas()||
                btnMenuMisContactos !=  appConfigData.getBtnMenuMisContactos() ||
                mUrlBtnHomeAlarm.hasUrlBtmImageChanged() ||
                !language.equals(AppSharedPreferenceRepository.getLanguage())
        );
    }

    /**
     * True only when all five alarm-button visibility values are 0; any non-zero value counts as
     * visible, so panic 0 with fire 1 gives false.
     */
    public boolean areHomeAlarmBtnsAllDisabled() {
        return getBtnHomePanicoVisible() == 0 &&
                getBtnHomeAsistenciaVisible() == 0 &&
                getBtnHomeFireVisible() == 0 &&
                getBtnHomeEnCaminoVisible() == 0 &&
                getBtnHomeEstoyAquiVisible() == 0 ;
    }

    /**
     * Like every getter here, returns the value captured at construction, even if preferences have
     * since changed.
     */
    public int getAwccEnabledUsed() {
        return awccEnabledUsed;
    }

    public String getAwccTokenUsed() {
        return awccTokenUsed;
    }

    public int getVideoEnabledUsed() {
        return videoEnabledUsed;
    }

    public int getGroupEnabledUsed() {
        return groupEnabledUsed;
    }

    public int getModoVecinalEnabled() {
        return modoVecinalEnabled;
    }

    public int getModoFuncMisCuentas() {
        return modoFuncMisCuentas;
    }

    public int getModoFuncMisMoviles() {
        return modoFuncMisMoviles;
    }

    public int getModoFuncMisCamaras() {
        return modoFuncMisCamaras;
    }

    public int getModoFuncMiGrupo() {
        return modoFuncMiGrupo;
    }

    public int getModoFuncBtnBluetooth() {
        return modoFuncBtnBluetooth;
    }

    public int getModoBtnExtras() {
        return modoBtnExtras;
    }

    public int getModoBtnEncuestas() {
        return modoBtnEncuestas;
    }

    public int getBtnHomePanicoVisible() {
        return btnHomePanicoVisible;
    }

    public int getBtnHomePanicoColor() {
        return btnHomePanicoColor;
    }

    public String getBtnHomePanicoNombre() {
        return btnHomePanicoNombre;
    }

    public int getBtnHomeFireVisible() {
        return btnHomeFireVisible;
    }

    public int getBtnHomeFireColor() {
        return btnHomeFireColor;
    }

    public String getBtnHomeFireNombre() {
        return btnHomeFireNombre;
    }

    public int getBtnHomeAsistenciaVisible() {
        return btnHomeAsistenciaVisible;
    }

    public int getBtnHomeAsistenciaColor() {
        return btnHomeAsistenciaColor;
    }

    public String getBtnHomeAsistenciaNombre() {
        return btnHomeAsistenciaNombre;
    }

    public int getBtnHomeEnCaminoVisible() {
        return btnHomeEnCaminoVisible;
    }

    public int getBtnHomeEnCaminoColor() {
        return btnHomeEnCaminoColor;
    }

    public String getBtnHomeEnCaminoNombre() {
        return btnHomeEnCaminoNombre;
    }

    public int getBtnHomeEstoyAquiVisible() {
        return btnHomeEstoyAquiVisible;
    }

    public int getBtnHomeEstoyAquiColor() {
        return btnHomeEstoyAquiColor;
    }

    public String getBtnHomeEstoyAquiNombre() {
        return btnHomeEstoyAquiNombre;
    }

    public int getModoBtnMisMensajes() {
        return modoBtnMisMensajes;
    }

    /**
     * Holds the value that the constructor read from getModoBtnMisAlarmas.
     */
    public int getModoFuncMisAlarmas() {
        return modoFuncMisAlarmas;
    }

    /**
     * Returns the config reference captured at construction, not necessarily the application's
     * current instance.
     */
    public AppConfigData getAppConfigData() {
        return appConfigData;
    }

    public int getBtnMenuMisContactos() {
        return btnMenuMisContactos;
    }
}
