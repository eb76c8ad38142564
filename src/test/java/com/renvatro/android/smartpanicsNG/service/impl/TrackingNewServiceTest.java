/*
 * Tests the tracking service: whether positions are sent, whether hide mode suppresses them, and
 * whether location listeners come and go as tracking is turned off and on. startTracking enables
 * tracking in the server's account row before logging in, asks the app to check tracking, then
 * runs the service. fix hands a location to the location manager and settle gives background sends
 * time to arrive. Most assertions compare post counts before and after a step, because the first
 * fix already yields two position posts.
 */
package com.renvatro.android.smartpanicsNG.service.impl;

import android.app.Notification;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.renvatro.android.smartpanicsNG.ServerTestBase;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.sharedpreferences.trackingpref.TrackingSharedPreferenceRepository;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TrackingNewServiceTest extends ServerTestBase {

    private LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** Tracking on as the server sets it in the device's row, which the login answers: every 5 minutes or 500 m. */
    private TrackingNewService startTracking() throws Exception {
        // Must be set before logIn, since the login answer carries this row.
        server.rows("smartpaniccuenta").get(0).getAsJsonObject().addProperty("TrackingEnabled", 2);
        logIn();
        RenvaTroApplication.getAppContext().checkStartGeoLocationReportService();
        return runStartedService(TrackingNewService.class);
    }

    /** A fix straight to the location manager, whoever listens (maybe no one), and its sends under way. */
    private void fix(double latitude, double longitude, float speed) throws Exception {
        // The accuracy is always 10 and the speed is in m/s, as the 12.5 → 45 km/h case below
        // shows.
        gpsFix(latitude, longitude, 10, speed);
        settle();
    }

    /** Lets the sends under way reach the server. */
    private static void settle() throws Exception {
        // Five rounds of idling and a 100 ms sleep give background sends about half a second. The
        // last idle runs callbacks posted during the final sleep.
        for (int i = 0; i < 5; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void positionsGoToTheServerExceptInHideMode() throws Exception {
        TrackingNewService service = startTracking();
        Notification notification = Shadows.shadowOf(service).getLastForegroundNotification();
        // The service must be in the foreground under notification id 400 with the tracking text.
        assertEquals(400, Shadows.shadowOf(service).getLastForegroundNotificationId());
        assertEquals("Tracking is active", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        gpsFix(-34.6037, -58.3816, 10);
        waitForPosts("p_posicionesSP", 2); // the time and the distance listener both take the first fix
        JsonObject position = posted("p_posicionesSP").get(0);
        assertEquals(IMEI, position.get("imei").getAsString());
        assertEquals(-58.3816, position.get("longitude").getAsDouble(), 1e-6);
        assertEquals("TRACKER", position.get("type").getAsString());
        // Baseline for the hide-mode steps, since the first fix may have produced more than two
        // posts.
        int sent = posted("p_posicionesSP").size();

        TrackingSharedPreferenceRepository.setTrackingHideMode(true);
        // 0.01° of latitude is about 1.1 km, beyond the 500 m distance, so only hide mode can keep
        // the count unchanged.
        fix(-34.6137, -58.3816, 0);
        assertEquals(sent, posted("p_posicionesSP").size());

        TrackingSharedPreferenceRepository.setTrackingHideMode(false);
        fix(-34.6237, -58.3816, 0);
        // Another 0.01° south with hide mode off must add at least one post to the baseline.
        waitForPosts("p_posicionesSP", sent + 1);
    }

    @Test
    public void stoppingTrackingStopsTheLocationUpdates() throws Exception {
        startTracking();
        // Together with the next line, this keeps the service alive after tracking is switched
        // off. The test can then check that the listeners were removed, not just that the service
        // ended.
        RenvaTroApplication.getAppContext().setAlarmConfiguration("", 0, 0, 0, 0, 1);
        RenvaTroApplication.getAppContext().checkSosOnPowerButton(); // keeps the service running
        gpsFix(-34.6037, -58.3816, 10);
        waitForPosts("p_posicionesSP", 2);
        int sent = posted("p_posicionesSP").size();

        TrackingSharedPreferenceRepository.setTrackingEnabled(0);
        RenvaTroApplication.getAppContext().checkStartGeoLocationReportService();
        // Lets the change requested by the check run on the main thread before the listeners are
        // inspected.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Shadows.shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
        fix(-34.6237, -58.3816, 0);
        assertEquals(sent, posted("p_posicionesSP").size());

        // Turned on again with the same settings, it listens again.
        TrackingSharedPreferenceRepository.setTrackingEnabled(2);
        RenvaTroApplication.getAppContext().checkStartGeoLocationReportService();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Shadows.shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void trackingTurnedOnWhileThePowerButtonKeepsTheServiceListens() throws Exception {
        logIn();
        RenvaTroApplication.getAppContext().setAlarmConfiguration("", 0, 0, 0, 0, 1);
        RenvaTroApplication.getAppContext().checkSosOnPowerButton();
        runStartedService(TrackingNewService.class);
        // The service runs only for the power button here, so it starts with no location
        // listeners.
        assertTrue(Shadows.shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());

        TrackingSharedPreferenceRepository.setTrackingEnabled(2); // same distance and time as at the start
        RenvaTroApplication.getAppContext().checkStartGeoLocationReportService();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Tracking turned on later must register listeners in the service that is already running.
        assertFalse(Shadows.shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void speedingIsReportedOnceAsAnEvent() throws Exception {
        // The limit is set before tracking starts, so it is already in force for the first fix.
        // 12.5 m/s × 3.6 = 45 km/h, which is over 40, and the text reports that 45.
        TrackingSharedPreferenceRepository.setTrackingSpeed(40);
        startTracking();
        fix(-34.6037, -58.3816, 12.5f); // 45 km/h
        waitForPosts("p_posicionesSP", 2);
        waitForPosts("SmartPanicsAlarmHandler", 1);
        settle();
        // Counted after settle, so a late duplicate event is already included in the baseline.
        int reported = posted("SmartPanicsAlarmHandler").size();
        JsonObject event = posted("SmartPanicsAlarmHandler").get(0);
        assertEquals("MAX_SPEED_EXCEEDED", event.get("event").getAsString());
        assertEquals("SPEV", event.get("alarmCode").getAsString());
        assertEquals("45", event.get("text").getAsString());

        fix(-34.6237, -58.3816, 15);
        waitForPosts("p_posicionesSP", 3);
        settle();
        // The second fix at 15 m/s (54 km/h) is still over the limit, yet no new event is posted.
        assertEquals(reported, posted("SmartPanicsAlarmHandler").size());
    }
}
