/*
 * Tests the Flic button service and the button lookups in ButtonActionImpl. The first two tests
 * register a button with FlicManager under a fixed address, save that address as the paired button
 * and get the service running. They then simulate presses and check whether an
 * AlarmBackgroundService start was requested. ALARM_RUNNING is static, so it is cleared first. The
 * third test points the lookup calls at a closed port and at a local HTTP server that refuses, and
 * counts the error callbacks.
 */
package com.renvatro.android.smartpanicsNG.features.btbutton.service;

import android.content.Intent;

import com.renvatro.android.smartpanicsNG.ServerTestBase;
import com.renvatro.android.smartpanicsNG.features.flowinit.SplashActivity;
import com.renvatro.android.smartpanicsNG.service.ServiceFinishedListener;
import com.renvatro.android.smartpanicsNG.service.impl.AlarmBackgroundService;
import com.renvatro.android.smartpanicsNG.sharedpreferences.btbuttonpref.BtButtonSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.AppParams;
import com.renvatro.android.smartpanicsNG.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import io.flic.poiclib.FlicButton;
import io.flic.poiclib.FlicManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class FlicButtonServiceTest extends ServerTestBase {

    /**
     * Used both as the saved button uuid and as the address given to addButton, so the service can
     * match the two.
     */
    private static final String BUTTON = "80:E4:DA:70:00:01";

    @Test
    public void holdingThePairedButtonRaisesItsAlarmOnceUntilTheAlarmEnds() throws Exception {
        logIn();
        FlicButtonService.ALARM_RUNNING = false; // a fresh process
        BtButtonSharedPreferenceRepository.setBtButtonActionUuid(BUTTON);
        BtButtonSharedPreferenceRepository.setBtButtonAction(Constants.BTN_NAME_ASSISTANCE);
        // FlicManager must be initialised before getManager; addButton returns the button whose
        // presses are simulated.
        FlicManager.init(RuntimeEnvironment.getApplication(), AppParams.BUTTON_APP_ID, AppParams.BUTTON_SECRET_KEY);
        FlicButton button = FlicManager.getManager().addButton(BUTTON, "Flic");

        Robolectric.buildActivity(SplashActivity.class).setup(); // starts the button service
        FlicButtonService service = runStartedService(FlicButtonService.class);
        // The service runs in the foreground with notification id 325, and the button is expected
        // to be connected by then.
        assertEquals(325, Shadows.shadowOf(service).getLastForegroundNotificationId());
        assertEquals(FlicButton.STATE_CONNECTED, button.getConnectionState());

        // press(false) starts no alarm; only press(true), the hold named in the test, does.
        button.press(false);
        assertNull(peekStartedService(AlarmBackgroundService.class));
        button.press(true);
        Intent alarm = peekStartedService(AlarmBackgroundService.class);
        assertNotNull(alarm);
        assertEquals(Constants.ASSISTANCE, alarm.getStringExtra(AlarmBackgroundService.ALARM));
        // The assistance action is sent with alarm code E100 and cancel code R100.
        assertEquals("E100", alarm.getStringExtra(AlarmBackgroundService.CODE));
        assertEquals("R100", alarm.getStringExtra(AlarmBackgroundService.CANCEL_CODE));
        // Once the alarm service runs, a further hold requests no new start.
        AlarmBackgroundService running = runStartedService(AlarmBackgroundService.class);
        button.press(true); // while the alarm runs
        assertNull(peekStartedService(AlarmBackgroundService.class));
        running.onDestroy(); // the server's ALARM_STOP stops the service
        // After the alarm service is destroyed, a hold raises the alarm again.
        button.press(true);
        assertNotNull(peekStartedService(AlarmBackgroundService.class));
    }

    @Test
    public void afterARestartWithoutIntentAHoldWithNoActionLeavesTheNextHoldFree() throws Exception {
        logIn();
        FlicButtonService.ALARM_RUNNING = false;
        BtButtonSharedPreferenceRepository.setBtButtonActionUuid(BUTTON);
        FlicManager.init(RuntimeEnvironment.getApplication(), AppParams.BUTTON_APP_ID, AppParams.BUTTON_SECRET_KEY);
        FlicButton button = FlicManager.getManager().addButton(BUTTON, "Flic");
        // Only create is run, so the start can be driven by hand below.
        FlicButtonService service = Robolectric.buildService(FlicButtonService.class).create().get();
        // A null intent mimics the system restarting the sticky service.
        service.onStartCommand(null, 0, 1); // the system's restart of the sticky service

        // No action has been saved in this test yet, so the hold starts nothing.
        button.press(true); // no action chosen yet
        assertNull(peekStartedService(AlarmBackgroundService.class));
        BtButtonSharedPreferenceRepository.setBtButtonAction(Constants.BTN_NAME_SOS);
        // After an action is saved, the very next hold starts the alarm, so the empty hold left
        // nothing blocked.
        button.press(true);
        assertNotNull(peekStartedService(AlarmBackgroundService.class));
        service.onDestroy();
    }

    @Test
    public void aFailedOrRefusedButtonLookupIsReportedAsAnError() throws Exception {
        logIn();
        // Port 0 picks a free port. Every path answers 200 with a JSON body whose success is
        // false.
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", exchange -> {
            byte[] answer = "{\"success\":false}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        refusing.start();
        // A one-element array lets the anonymous listener count; only error() increments it.
        final int[] errors = {0};
        ServiceFinishedListener listener = new ServiceFinishedListener() {
            @Override
            public void finished(String response) {
            }

            @Override
            public void finished(boolean success) {
            }

            @Override
            public void error() {
                errors[0]++;
            }
        };
        try {
            int closed = Integer.parseInt(closedPort());
            int refuses = refusing.getAddress().getPort();
            // Each of the four calls is expected to report exactly one error, two for the closed
            // port and two for the refusal, hence the wait for 4.
            new ButtonActionImpl().getActionByImei(listener, "http://127.0.0.1", closed, IMEI, "http");
            new ButtonActionImpl().getButtonAssociation(listener, "http://127.0.0.1", closed, BUTTON, "http");
            new ButtonActionImpl().getActionByImei(listener, "http://127.0.0.1", refuses, IMEI, "http");
            new ButtonActionImpl().getButtonAssociation(listener, "http://127.0.0.1", refuses, BUTTON, "http");
            waitFor("the four errors", () -> errors[0] == 4);
        } finally {
            // The server is stopped in finally, so a failed wait does not leave it bound.
            refusing.stop(0);
        }
    }
}
