/*
 * Follows SplashActivity's start-up routing to the screen the app launches next. The cases covered
 * are the first start, the language switch, denied permissions, known and unknown devices, an
 * unreachable server, a PIN at start, an inbox push, deep links and imported settings. start()
 * builds the splash with an optional intent. tap() builds a screen from the intent the app last
 * started for it and presses a button once shown, so chained tap calls walk the app screen by
 * screen. alarmButtons() builds HomeActivity and reads its alarm labels, which show the language
 * in force.
 */
package com.renvatro.android.smartpanicsNG.features.flowinit;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.ServerTestBase;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.connection.ConnectionChooseQRLandingActivity;
import com.renvatro.android.smartpanicsNG.features.connection.ConnectionFirstStepShowDataActivity;
import com.renvatro.android.smartpanicsNG.features.connection.ConnectionSecondStepActivity;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.features.inbox.InboxActivity;
import com.renvatro.android.smartpanicsNG.features.pin.LoginActivity;
import com.renvatro.android.smartpanicsNG.features.settings.IdiomaActivity;
import com.renvatro.android.smartpanicsNG.features.settings.SettingsActivity;
import com.renvatro.android.smartpanicsNG.sharedpreferences.firstconfigpref.FirstConfigSharedPreferenceRepository;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SplashActivityTest extends ServerTestBase {

    private static SplashActivity start(Intent intent) {
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    @Test
    public void firstStartAsksForTheLanguage() throws Exception {
        // The language has not been chosen yet, so the splash is expected to start IdiomaActivity.
        grantPermissions();
        start(null);
        waitForStartedActivity(IdiomaActivity.class);
    }

    @Test
    public void spanishAtTheFirstStartShowsHomeInSpanishAndEnglishFromTheSettingsInEnglish() throws Exception {
        grantPermissions();
        start(null);
        tap(IdiomaActivity.class, R.id.btn_spanish);
        // Choosing Spanish restarts the splash, and the intent it started is reused to build the
        // new splash.
        start(waitForStartedActivity(SplashActivity.class));
        Activity terms = tap(TermsActivity.class, R.id.act_terms_btn_accept);
        // The decline label confirms that the terms screen itself is already in Spanish.
        assertEquals("Rechazar", ((TextView) terms.findViewById(R.id.act_terms_btn_decline)).getText().toString());
        assertEquals(Arrays.asList("PÁNICO", "FUEGO", "ASISTENCIA", "EN CAMINO", "ESTOY AQUÍ"), alarmButtons(waitForStartedActivity(HomeActivity.class)));
        // The settings language button reopens IdiomaActivity, which tap() then reaches through
        // its started intent.
        Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.btn_language).performClick();
        tap(IdiomaActivity.class, R.id.btn_english);
        // A null intent builds a fresh Home, so the labels reflect the language now stored.
        assertEquals(Arrays.asList("PANIC", "FIRE", "ASSISTANCE", "ON MY WAY", "HERE I AM"), alarmButtons(null));
    }

    /** Opens the screen the app started, taps the button once it shows and returns the screen. */
    private static Activity tap(Class<? extends Activity> screen, int button) throws Exception {
        // The intent comes from waitForStartedActivity, so extras the previous screen put on it
        // reach the new screen.
        Activity activity = Robolectric.buildActivity(screen, waitForStartedActivity(screen)).setup().get();
        View v = activity.findViewById(button);
        waitFor(screen.getSimpleName(), v::isShown);
        v.performClick();
        return activity;
    }

    private static List<String> alarmButtons(Intent intent) throws Exception {
        RecyclerView list = Robolectric.buildActivity(HomeActivity.class, intent).setup().get().findViewById(R.id.list_alarm_frag);
        // Rows exist only after Home loads its buttons, so labels are read once at least one child
        // is laid out.
        waitFor("the alarm buttons", () -> list.getChildCount() > 0);
        return texts(list);
    }

    @Test
    public void deniedPermissionsAreLoggedAndTheStartGoesOn() throws Exception {
        // An IMEI is stored but no permissions are granted, so the splash has to request them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("imei", IMEI).commit();
        SplashActivity splash = start(null);
        waitFor("the permission request", () -> Shadows.shadowOf(splash).getLastRequestedPermission() != null);
        String[] asked = Shadows.shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        int[] denied = new int[asked.length];
        // Every requested permission is answered as denied and passed straight to
        // onRequestPermissionsResult with the splash's own request code.
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        splash.onRequestPermissionsResult(SplashActivity.PERMISSION_REQUEST, asked, denied);
        waitForStartedActivity(IdiomaActivity.class);
        // Despite the denial, start-up reaches the language screen, and the log names CAMERA as
        // denied by the user.
        assertTrue(appLog(-1).contains("Permission denied by user: " + Manifest.permission.CAMERA));
    }

    @Test
    public void knownDeviceGoesToTheTermsAfterTheLoginConfigCall() throws Exception {
        grantPermissions();
        // Marking the language as set skips IdiomaActivity, so the device check against the server
        // runs.
        FirstConfigSharedPreferenceRepository.setLanguageAppSetted(true);
        start(null);
        waitForStartedActivity(TermsActivity.class);
        assertEquals(1, server.requests("loginConfig").size());
        // The loginConfig call posts the stored IMEI under the key Imei.
        assertEquals(IMEI, posted("loginConfig").get(0).get("Imei").getAsString());
    }

    @Test
    public void unknownDeviceGetsTheDealerLandingPage() throws Exception {
        grantPermissions();
        // Another IMEI than the default one is stored, which the server does not know; the landing
        // URL passed on is the server's /landing path.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("imei", "350000000000001").commit();
        FirstConfigSharedPreferenceRepository.setLanguageAppSetted(true);
        start(null);
        Intent landing = waitForStartedActivity(ConnectionChooseQRLandingActivity.class);
        assertEquals(server.base() + "/landing", landing.getStringExtra("landingUrl"));
    }

    @Test
    public void unreachableServerLeadsToTheNameAndPhoneStep() throws Exception {
        grantPermissions();
        FirstConfigSharedPreferenceRepository.setLanguageAppSetted(true);
        // Port 1 makes the config call fail, and start-up falls back to asking for name and phone.
        usePort("1");
        start(null);
        waitForStartedActivity(ConnectionSecondStepActivity.class);
    }

    @Test
    public void configuredAppWithPinAtStartGoesToThePinScreenWithTheAlarm() throws Exception {
        logIn();
        // This alarm and PIN configuration makes the app ask for the PIN at start. The alarm extra
        // travels on to the PIN screen, and no loginConfig call is made.
        RenvaTroApplication.getAppContext().setAlarmConfiguration("4321", 10, 0, 1, 0, 0);
        RenvaTroApplication.getAppContext().setPinConfiguration(0, 0, 1, 0);
        start(new Intent().putExtra("alarm_to_send", "SOS"));
        Intent pin = waitForStartedActivity(LoginActivity.class);
        assertEquals("SOS", pin.getStringExtra("alarm_to_send"));
        assertEquals(0, server.requests("loginConfig").size());
    }

    @Test
    public void inboxPushTapOpensHomeAndThenTheMessages() throws Exception {
        logIn();
        // The push's message id is parked as pending in the application, and Home, once built,
        // opens the inbox for it.
        start(new Intent().putExtra("action", "INBOX_MESSAGE").putExtra("message_id", "31"));
        Intent home = waitForStartedActivity(HomeActivity.class);
        assertEquals("31", RenvaTroApplication.getAppContext().getPendingInboxMessage());
        Robolectric.buildActivity(HomeActivity.class, home).setup();
        waitForStartedActivity(InboxActivity.class);
    }

    @Test
    public void deepLinkStoresNameAndPhoneAndGoesToTheTerms() throws Exception {
        grantPermissions();
        FirstConfigSharedPreferenceRepository.setLanguageAppSetted(true);
        // The code is /host:port/name/phone, encoded with Uri.encode because the name contains a
        // space.
        Uri link = Uri.parse("smartpanics://config?code=" + Uri.encode("/127.0.0.1:" + server.getPort() + "/Ana Test/1100000001"));
        start(new Intent(Intent.ACTION_VIEW, link));
        waitForStartedActivity(TermsActivity.class);
        assertEquals("Ana Test", RenvaTroApplication.getAppServerData().getName());
        assertEquals("1100000001", RenvaTroApplication.getAppServerData().getPhone());
        // The link's data is stored directly, so no loginConfig call is made.
        assertEquals(0, server.requests("loginConfig").size());
    }

    @Test
    public void importedSettingsShowTheServerToConfirm() throws Exception {
        grantPermissions();
        SplashActivity splash = start(null);
        // Delivered as if the import screen returned with request code 1000. The imported PIN is
        // stored, and the pin start flag becomes 1, while the server data waits for confirmation.
        splash.onActivityResult(1000, Activity.RESULT_OK, imported(String.valueOf(server.getPort())));
        Intent confirm = waitForStartedActivity(ConnectionFirstStepShowDataActivity.class);
        assertEquals("http", confirm.getStringExtra("protocol"));
        assertEquals("127.0.0.1", confirm.getStringExtra("ip"));
        assertEquals(String.valueOf(server.getPort()), confirm.getStringExtra("port"));
        assertEquals("Ana Test", confirm.getStringExtra("name"));
        assertEquals("4321", RenvaTroApplication.getAppGlobalData().getPin());
        assertEquals(1, RenvaTroApplication.getAppContext().getPinApplicationStarts());
    }

    @Test
    public void importWithABadPortStartsNormally() throws Exception {
        grantPermissions();
        FirstConfigSharedPreferenceRepository.setLanguageAppSetted(true);
        SplashActivity splash = start(null);
        // The non-numeric port "80a" makes the import be ignored, so start-up goes on to the terms
        // as usual.
        splash.onActivityResult(1000, Activity.RESULT_OK, imported("80a"));
        waitForStartedActivity(TermsActivity.class);
    }

    private static Intent imported(String port) {
        // Only PORT varies between the two tests that build this result.
        return new Intent().putExtra("ALARM_SOS_TIME", 10).putExtra("ALARM_SOS_HIDE", 0).putExtra("ALARM_SOS_SOUND", 1)
                .putExtra("ALARM_SOS_DELAY_TIME", 15).putExtra("ALARM_SOS_DELAY_HIDE", 0).putExtra("ALARM_SOS_RINGTONE", "")
                .putExtra("PIN", "4321").putExtra("IP", "http://127.0.0.1").putExtra("PORT", port)
                .putExtra("NAME", "Ana Test").putExtra("PHONE", "1100000001");
    }
}
