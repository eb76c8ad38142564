package com.renvatro.android.smartpanicsNG.features.flowinit;

import android.Manifest;
import android.app.Application;
import android.preference.PreferenceManager;

import com.renvatro.android.smartpanicsNG.ServerTestBase;
import com.renvatro.android.smartpanicsNG.features.settings.IdiomaActivity;
import com.renvatro.android.smartpanicsNG.sharedpreferences.firstconfigpref.FirstConfigSharedPreferenceRepository;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;

public class SplashActivityTest extends ServerTestBase {

    private void grantAll() {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.SYSTEM_ALERT_WINDOW,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("imei", "357715081358766").commit();
    }

    @Test
    public void firstStartAsksForTheLanguage() throws Exception {
        grantAll();
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitForStartedActivity(IdiomaActivity.class);
    }

    @Test
    public void knownDeviceGoesToTheTermsAfterTheLoginConfigCall() throws Exception {
        grantAll();
        FirstConfigSharedPreferenceRepository.setLanguageAppSetted(true);
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitForStartedActivity(TermsActivity.class);
        assertEquals(1, server.requests("loginConfig").size());
    }
}
