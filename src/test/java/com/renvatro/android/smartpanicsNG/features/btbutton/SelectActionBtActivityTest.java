package com.renvatro.android.smartpanicsNG.features.btbutton;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.ServerTestBase;
import com.renvatro.android.smartpanicsNG.features.btbutton.service.FlicButtonService;
import com.renvatro.android.smartpanicsNG.service.impl.AlarmBackgroundService;
import com.renvatro.android.smartpanicsNG.sharedpreferences.btbuttonpref.BtButtonSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The Bluetooth button screen: while it is open a V.ALRT press is only reported there. */
public class SelectActionBtActivityTest extends ServerTestBase {

    @Test
    public void aPressWhileTheScreenIsOpenIsOnlyReportedThere() throws Exception {
        logIn();
        FlicButtonService.ALARM_RUNNING = false; // a fresh process
        BtButtonSharedPreferenceRepository.setBtButtonAction(Constants.BTN_NAME_FIRE);
        ActivityController<SelectActionBtActivity> screen = Robolectric.buildActivity(SelectActionBtActivity.class).setup();
        ValrtService service = Robolectric.buildService(ValrtService.class).create().get();

        service.onButtonPressed();
        idle(100);
        assertEquals(string(R.string.bt_button_pressed), ShadowToast.getTextOfLatestToast());
        assertNull(peekStartedService(AlarmBackgroundService.class));

        screen.pause();
        service.onButtonPressed();
        assertEquals(Constants.FIRE, peekStartedService(AlarmBackgroundService.class).getStringExtra(AlarmBackgroundService.ALARM));
    }
}
