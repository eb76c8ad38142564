package com.renvatro.android.smartpanicsNG.features.btbutton.service;

import android.content.Intent;

import com.renvatro.android.smartpanicsNG.ServerTestBase;
import com.renvatro.android.smartpanicsNG.features.flowinit.SplashActivity;
import com.renvatro.android.smartpanicsNG.service.impl.AlarmBackgroundService;
import com.renvatro.android.smartpanicsNG.sharedpreferences.btbuttonpref.BtButtonSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.AppParams;
import com.renvatro.android.smartpanicsNG.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import io.flic.poiclib.FlicButton;
import io.flic.poiclib.FlicManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class FlicButtonServiceTest extends ServerTestBase {

    private static final String BUTTON = "80:E4:DA:70:00:01";

    @Test
    public void holdingThePairedButtonRaisesItsAlarmOnceUntilTheAlarmEnds() throws Exception {
        logIn();
        FlicButtonService.ALARM_RUNNING = false; // a fresh process
        BtButtonSharedPreferenceRepository.setBtButtonActionUuid(BUTTON);
        BtButtonSharedPreferenceRepository.setBtButtonAction(Constants.BTN_NAME_ASSISTANCE);
        FlicManager.init(RuntimeEnvironment.getApplication(), AppParams.BUTTON_APP_ID, AppParams.BUTTON_SECRET_KEY);
        FlicButton button = FlicManager.getManager().addButton(BUTTON, "Flic");

        Robolectric.buildActivity(SplashActivity.class).setup(); // starts the button service
        FlicButtonService service = runStartedService(FlicButtonService.class);
        assertEquals(325, Shadows.shadowOf(service).getLastForegroundNotificationId());
        assertEquals(FlicButton.STATE_CONNECTED, button.getConnectionState());

        button.press(false);
        assertNull(peekStartedService(AlarmBackgroundService.class));
        button.press(true);
        Intent alarm = peekStartedService(AlarmBackgroundService.class);
        assertNotNull(alarm);
        assertEquals(Constants.ASSISTANCE, alarm.getStringExtra(AlarmBackgroundService.ALARM));
        assertEquals("E100", alarm.getStringExtra(AlarmBackgroundService.CODE));
        assertEquals("R100", alarm.getStringExtra(AlarmBackgroundService.CANCEL_CODE));
        AlarmBackgroundService running = runStartedService(AlarmBackgroundService.class);
        button.press(true); // while the alarm runs
        assertNull(peekStartedService(AlarmBackgroundService.class));
        running.onDestroy(); // the server's ALARM_STOP stops the service
        button.press(true);
        assertNotNull(peekStartedService(AlarmBackgroundService.class));
    }
}
