/*
 * Tests the Bluetooth button screen with one faked bonded device named V.ALRT, set up through
 * Robolectric shadows after the server config selects that button type and the user logs in.
 * Pressing save should store the device's address and name in the button preferences. A
 * ValrtService instance is then used to simulate presses, and the test checks for a toast or a
 * started AlarmBackgroundService depending on whether the screen is still resumed. The saved
 * action is fire, so the alarm started after the screen pauses carries Constants.FIRE.
 */
package com.renvatro.android.smartpanicsNG.features.btbutton;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.ServerTestBase;
import com.renvatro.android.smartpanicsNG.features.btbutton.service.FlicButtonService;
import com.renvatro.android.smartpanicsNG.service.impl.AlarmBackgroundService;
import com.renvatro.android.smartpanicsNG.sharedpreferences.btbuttonpref.BtButtonSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The Bluetooth button screen: it saves the paired V.ALRT, and while it is open a press is only reported there. */
public class SelectActionBtActivityTest extends ServerTestBase {

    @Test
    public void thePairedValrtIsSavedAndAPressWhileTheScreenIsOpenIsOnlyReportedThere() throws Exception {
        server.object("config").addProperty("funcBtnBluetooth", 2); // a V.ALRT button
        // The config value is set before logIn so the login sees a V.ALRT button type.
        logIn();
        FlicButtonService.ALARM_RUNNING = false; // a fresh process
        BtButtonSharedPreferenceRepository.setBtButtonAction(Constants.BTN_NAME_FIRE);
        // The adapter's bonded set holds only this device, so save has exactly one paired button
        // to store.
        BluetoothDevice valrt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:1A:7D:DA:71:13");
        Shadows.shadowOf(valrt).setName("V.ALRT");
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(valrt));
        ActivityController<SelectActionBtActivity> screen = Robolectric.buildActivity(SelectActionBtActivity.class).setup();
        screen.get().findViewById(R.id.btn_save).performClick();
        // The device's Bluetooth address is what gets stored as the action uuid.
        assertEquals("00:1A:7D:DA:71:13", BtButtonSharedPreferenceRepository.getBtButtonActionUuid());
        assertEquals("V.ALRT", BtButtonSharedPreferenceRepository.getBtButtonName());
        ValrtService service = runStartedService(ValrtService.class);

        service.onButtonPressed();
        // Runs the main looper for 100 ms so the posted toast is shown before it is read.
        idle(100);
        assertEquals(string(R.string.bt_button_pressed), ShadowToast.getTextOfLatestToast());
        // While the screen is resumed, a press starts no alarm service.
        assertNull(peekStartedService(AlarmBackgroundService.class));

        // Pausing the screen lets the next press reach the alarm path.
        screen.pause();
        service.onButtonPressed();
        assertEquals(Constants.FIRE, peekStartedService(AlarmBackgroundService.class).getStringExtra(AlarmBackgroundService.ALARM));
    }
}
