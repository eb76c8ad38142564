/*
 * One end-to-end test of the Bluetooth LE button. With the config value set before login, and a
 * button address and fire action stored, the splash screen starts ValrtService, which opens a GATT
 * link to the shadowed device. The test drops the link and sees the reconnect flag set. Home then
 * schedules an alarm that repeats every 15 minutes, and firing it connects the link again. Finally
 * a notification from the button is simulated, and a fire alarm with code E110 must be started.
 */
package com.renvatro.android.smartpanicsNG.receiver;

import android.app.AlarmManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.renvatro.android.smartpanicsNG.ServerTestBase;
import com.renvatro.android.smartpanicsNG.features.btbutton.ValrtService;
import com.renvatro.android.smartpanicsNG.features.btbutton.service.FlicButtonService;
import com.renvatro.android.smartpanicsNG.features.flowinit.SplashActivity;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.service.impl.AlarmBackgroundService;
import com.renvatro.android.smartpanicsNG.sharedpreferences.btbuttonpref.BtButtonSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class BTAlarmReceiverTest extends ServerTestBase {

    /**
     * The address of the simulated button. It is stored as the target of the button action and
     * used to look up its shadow device.
     */
    private static final String BUTTON = "00:11:22:33:44:55";

    @Test
    public void theQuarterHourAlarmRelinksALostButtonAndItsPressRaisesTheAlarm() throws Exception {
        // Added to the server's config before logIn, so the login response carries it.
        server.object("config").addProperty("funcBtnBluetooth", 2);
        logIn();
        FlicButtonService.ALARM_RUNNING = false; // a fresh process
        BtButtonSharedPreferenceRepository.setBtButtonActionUuid(BUTTON);
        BtButtonSharedPreferenceRepository.setBtButtonAction(Constants.BTN_NAME_FIRE);
        Robolectric.buildActivity(SplashActivity.class).setup(); // starts the BLE button service
        runStartedService(ValrtService.class);
        // The device may hold several links; the last one opened is the one the service uses.
        List<BluetoothGatt> links = Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(BUTTON)).getBluetoothGatts();
        BluetoothGatt link = links.get(links.size() - 1);

        // Status 0 is success; the disconnection arrives through the callback the service
        // registered.
        Shadows.shadowOf(link).getGattCallback().onConnectionStateChange(link, 0, BluetoothProfile.STATE_DISCONNECTED);
        // Runs the work posted to the main thread so the state can be checked.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ValrtService.MUST_RECONNECT);
        assertFalse(Shadows.shadowOf(link).isConnected());

        Robolectric.buildActivity(HomeActivity.class).setup(); // schedules the reconnect alarm
        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm reconnect = null;
        // Picks the alarm that repeats every 15 × 60 × 1000 = 900000 ms. If several match, the
        // last one found wins.
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            if (a.getIntervalMs() == 15 * 60 * 1000) reconnect = a;
        }
        assertNotNull(reconnect);
        // Firing the alarm delivers its intent, and after idling the link is connected again.
        alarms.fireAlarm(reconnect);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Shadows.shadowOf(link).isConnected());

        // A characteristic with a random UUID and the notify property; its change alone counts as
        // a press here.
        BluetoothGattCharacteristic press = new BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        Shadows.shadowOf(link).getGattCallback().onCharacteristicChanged(link, press);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The press clears the reconnect flag.
        assertFalse(ValrtService.MUST_RECONNECT);
        // Peeking leaves the start intent in the queue while its extras are checked.
        Intent alarm = peekStartedService(AlarmBackgroundService.class);
        assertNotNull(alarm);
        assertEquals(Constants.FIRE, alarm.getStringExtra(AlarmBackgroundService.ALARM));
        assertEquals("E110", alarm.getStringExtra(AlarmBackgroundService.CODE));
    }
}
