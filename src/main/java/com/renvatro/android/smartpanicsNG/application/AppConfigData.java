/*
 * Keeps the server-sent login configuration and account, plus the home button image URLs, as a
 * single Gson JSON string in private preferences, and exposes them through flat getters. load()
 * rebuilds the object at start. Each mutator (setLoginResponse, clear, setUrlBtnHomeAlarm) writes
 * the whole object back through save(). Getters read the in-memory config or account directly, so
 * they show the latest response without a reload. Label getters pass through text() so callers get
 * "" instead of null. The raw response is transient, so it never reaches the stored JSON.
 */
package com.renvatro.android.smartpanicsNG.application;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.domain.MenuOption;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.btnurls.UrlBtnHomeAlarm;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response.Account;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response.Alert;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response.Config;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response.LoginResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The login configuration: the dealer config and the account of the last login response, plus
 * the home button image URLs. Kept across restarts. Before any login the alarm codes are null
 * (not logged in), names are "" (default labels) and modes are 0.
 */
public class AppConfigData {

    /**
     * The whole object is stored as one JSON string under the single key DATA, so a field added to
     * the class is persisted by Gson without a new key.
     */
    private static final String PREFERENCES_NAME = "APP_CONFIG_DATA";
    private static final String DATA = "DATA";

    /**
     * These start as empty objects so getters can call into them before any login. Gson builds the
     * class through its no-argument constructor, so a field absent from the stored JSON keeps this
     * empty default.
     */
    private Config config = new Config();
    private Account account = new Account();
    private UrlBtnHomeAlarm urlBtnHomeAlarm = new UrlBtnHomeAlarm();
    /**
     * Gson skips transient fields, so this lives only in memory and is null after load().
     */
    private transient LoginResponse mLoginResponseRaw;

    /**
     * Reads the application instance at call time, so load() and save() only work after
     * RenvaTroApplication.onCreate has set it.
     */
    private static SharedPreferences getPreferences() {
        return RenvaTroApplication.getAppContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    static AppConfigData load() {
        // With nothing stored, getString returns null and Gson returns null for null input; the
        // next line turns that into a fresh empty instance.
        AppConfigData data = new Gson().fromJson(getPreferences().getString(DATA, null), AppConfigData.class);
        return data != null ? data : new AppConfigData();
    }

    private void save() {
        // apply() writes to disk asynchronously, but the fields are already updated, so getters
        // see the change at once.
        getPreferences().edit().putString(DATA, new Gson().toJson(this)).apply();
    }

    /**
     * Takes the config and account of a response that has both.
     */
    void setLoginResponse(LoginResponse loginResponse) {
        // A response missing config or account keeps the previous one. For example, a response
        // carrying only config updates the button settings while the account id stays, and save
        // runs either way.
        if (loginResponse.getConfig() != null) {
            config = loginResponse.getConfig();
        }
        if (loginResponse.getSmartPanic() != null) {
            account = loginResponse.getSmartPanic();
        }
        save();
    }

    /**
     * Resets the three persisted parts and saves; mLoginResponseRaw is left as it is.
     */
    void clear() {
        config = new Config();
        account = new Account();
        urlBtnHomeAlarm = new UrlBtnHomeAlarm();
        save();
    }

    /**
     * The response as received by the configuration login, whatever it carries.
     */
    public void setmLoginResponseRaw(LoginResponse loginResponse) {
        mLoginResponseRaw = loginResponse;
    }

    /**
     * Maps null to "", so a missing name becomes "" and the screen shows its default label.
     */
    private static String text(String value) {
        return value == null ? "" : value;
    }

    // Alarm codes (Contact ID): the CIDE code raises an alarm, the CIDR code restores it

    public String getSosAlarmCode() {
        return config.getCIDESOS();
    }

    public String getSosCancelAlarmCode() {
        return config.getCIDRSOS();
    }

    public String getSosDelayedCode() {
        return config.getCIDESOSTIMER();
    }

    public String getSosDelayedRestorationCode() {
        return config.getCIDRSOSTIMER();
    }

    public String getFireAlarmCode() {
        return config.getCIDEFIRE();
    }

    public String getFireCancelAlarmCode() {
        return config.getCIDRFIRE();
    }

    public String getAssistanceAlarmCode() {
        return config.getCIDEASSIST();
    }

    public String getAssistanceCancelAlarmCode() {
        return config.getCIDRASSIST();
    }

    public String getTestAlarmCode() {
        return config.getCIDETEST();
    }

    // Home buttons: visible 0 hidden, 1 shown, 2 dimmed; "" names mean the default label

    public int getBtnHomePanicoVisible() {
        return config.getBtnHomePanicoVisible();
    }

    public int getBtnHomePanicoColor() {
        return config.getBtnHomePanicoColor();
    }

    public String getBtnHomePanicoNombre() {
        return text(config.getBtnHomePanicoNombre());
    }

    public int getBtnHomeFuegoVisible() {
        return config.getBtnHomeFuegoVisible();
    }

    public int getBtnHomeFuegoColor() {
        return config.getBtnHomeFuegoColor();
    }

    public String getBtnHomeFuegoNombre() {
        return text(config.getBtnHomeFuegoNombre());
    }

    public int getBtnHomeAsistenciaVisible() {
        return config.getBtnHomeAsistenciaVisible();
    }

    public int getBtnHomeAsistenciaColor() {
        return config.getBtnHomeAsistenciaColor();
    }

    public String getBtnHomeAsistenciaNombre() {
        return text(config.getBtnHomeAsistenciaNombre());
    }

    public int getBtnHomeEnCaminoVisible() {
        return config.getBtnHomeEnCaminoVisible();
    }

    public int getBtnHomeEnCaminoColor() {
        return config.getBtnHomeEnCaminoColor();
    }

    public String getBtnHomeEnCaminoNombre() {
        return text(config.getBtnHomeEnCaminoNombre());
    }

    public int getBtnHomeEstoyAquiVisible() {
        return config.getBtnHomeEstoyAquiVisible();
    }

    public int getBtnHomeEstoyAquiColor() {
        return config.getBtnHomeEstoyAquiColor();
    }

    public String getBtnHomeEstoyAquiNombre() {
        return text(config.getBtnHomeEstoyAquiNombre());
    }

    public boolean areHomeAlarmBtnsAllDisabled() {
        // Only 0 counts as disabled here: one button at 2 (dimmed) or 1 makes this false.
        return getBtnHomePanicoVisible() == 0 && getBtnHomeFuegoVisible() == 0 && getBtnHomeAsistenciaVisible() == 0
                && getBtnHomeEnCaminoVisible() == 0 && getBtnHomeEstoyAquiVisible() == 0;
    }

    public UrlBtnHomeAlarm getUrlBtnHomeAlarm() {
        // Returns the held object itself. Changes made on it are not written to preferences until
        // setUrlBtnHomeAlarm or another mutator calls save().
        return urlBtnHomeAlarm;
    }

    public void setUrlBtnHomeAlarm(UrlBtnHomeAlarm urlBtnHomeAlarm) {
        this.urlBtnHomeAlarm = urlBtnHomeAlarm;
        save();
    }

    // Module modes: 0 hidden, 1 on, 2 shown disabled

    public int getModoBtnMisAlarmas() {
        return config.getModoBtnMisAlarmas();
    }

    public int getModoBtnMisMensajes() {
        return config.getModoBtnMisMensajes();
    }

    public int getFuncMisCuentas() {
        return config.getFuncMisCuentas();
    }

    public int getFuncMisMoviles() {
        return config.getFuncMisMoviles();
    }

    public int getFuncMiGrupo() {
        return config.getFuncMiGrupo();
    }

    public int getFuncMisCamaras() {
        return config.getFuncMisCamaras();
    }

    /**
     * 1 Flic button, 2 V.ALRT button.
     */
    public int getFuncBtnBluetooth() {
        return config.getFuncBtnBluetooth();
    }

    public int getModoVecinal() {
        return config.getModoVecinal();
    }

    public int getBtnExtras() {
        return config.getBtnExtras();
    }

    public int getBtnEncuestas() {
        return config.getBtnEncuestas();
    }

    public int getBtnMenuMisContactos() {
        return config.getBtnMenuMisContactos();
    }

    public int getConfigureGroupEnabled() {
        return config.getConfigureGroupEnabled();
    }

    public String getBtnExtrasNombre() {
        return text(config.getBtnExtrasNombre());
    }

    /**
     * True when the extra buttons have a configured title.
     */
    public boolean isBtnExtrasNombre() {
        // Goes through text(), so both a null and an empty name give false.
        return !text(config.getBtnExtrasNombre()).isEmpty();
    }

    public ArrayList<Alert> getAlerts() {
        // Unlike the label getters, this passes the config's list through without a null check.
        return config.getAlerts();
    }

    // Servers and ids

    public String getReaderIp() {
        return config.getReaderIp();
    }

    public String getReaderPort() {
        return config.getReaderPort();
    }

    public String getAccountId() {
        return String.valueOf(account.getIdcuenta());
    }

    public String getGrupoId() {
        return String.valueOf(account.getIdgrupo());
    }

    /**
     * The dealer line the account belongs to.
     */
    public String getCueCLine() {
        return config.getCueCLine();
    }

    public String getSmsTel() {
        return config.getSmsTel();
    }

    public String getGoogleKey() {
        return config.getGoogleKey();
    }

    public String getLicenseVersion() {
        return text(config.getLicenseVersion());
    }

    public String getAwccUserToken() {
        return account.getAwccusertoken();
    }

    // Media sent automatically with an alarm

    public int getEnvioAudioAuto() {
        return config.getEnvioAudioAuto();
    }

    /**
     * 0 none, 1 back camera, 2 front camera.
     */
    public int getEnvioVideoAuto() {
        return config.getEnvioVideoAuto();
    }

    /**
     * Drops the options that are not shown and orders the rest by id.
     */
    public <T extends MenuOption> ArrayList<T> sortMenuOptionList(ArrayList<T> options) {
        // Builds a new list and leaves the caller's list unchanged; options whose isVisible() is
        // false are left out.
        ArrayList<T> sorted = new ArrayList<>();
        for (T option : options) {
            if (option.isVisible()) {
                sorted.add(option);
            }
        }
        // Collections.sort is stable, so options with equal ids keep their input order; for
        // example, ids 3a, 1, 3b become 1, 3a, 3b.
        Collections.sort(sorted, new Comparator<T>() {
            @Override
            public int compare(T a, T b) {
                // Integer.compare gives ascending ids without the overflow that subtracting ids
                // could cause.
                return Integer.compare(a.getId(), b.getId());
            }
        });
        return sorted;
    }
}
