package com.renvatro.android.smartpanicsNG.features.home;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.ServerTestBase;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.MapAlarmsActivity;
import com.renvatro.android.smartpanicsNG.features.flowinit.SplashActivity;
import com.renvatro.android.smartpanicsNG.features.view.CancelAlarmDialog;
import com.renvatro.android.smartpanicsNG.features.view.CancelTimerAlarmDialog;
import com.renvatro.android.smartpanicsNG.features.view.PinDialog;
import com.renvatro.android.smartpanicsNG.service.impl.AlarmBackgroundService;
import com.renvatro.android.smartpanicsNG.service.impl.OnMyWayService;
import com.renvatro.android.smartpanicsNG.sharedpreferences.btbuttonpref.BtButtonSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.sharedpreferences.trackingpref.TrackingSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class HomeActivityTest extends ServerTestBase {

    private HomeActivity openHome() throws Exception {
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor("the alarm buttons", () -> ((RecyclerView) home.findViewById(R.id.list_alarm_frag)).getChildCount() > 0);
        return home;
    }

    /** A long press on the home alarm button with this label. */
    private static void press(HomeActivity home, String label) {
        RecyclerView list = home.findViewById(R.id.list_alarm_frag);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row).contains(label)) {
                row.findViewById(R.id.row_alarma_button).performLongClick();
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no button " + label + " in " + texts(list));
    }

    private static void assertNoAlarmScreen() {
        Intent i;
        while ((i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertNotEquals(MapAlarmsActivity.class.getName(), i.getComponent() == null ? null : i.getComponent().getClassName());
        }
    }

    private static void idle(long ms) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void panicAsksThePinCountsDownAndTheAlarmReachesTheServer() throws Exception {
        logIn();
        RenvaTroApplication.getAppContext().setAlarmConfiguration("1234", 0, 0, 0, 0, 0);
        RenvaTroApplication.getAppContext().setPinConfiguration(0, 0, 0, 1);
        HomeActivity home = openHome();

        press(home, "PANIC");
        Dialog pin = ShadowDialog.getLatestDialog();
        assertTrue(pin instanceof PinDialog);
        ((EditText) pin.findViewById(R.id.inputPin)).setText("1234");
        pin.findViewById(R.id.buttonAccept).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CancelAlarmDialog);
        idle(5000);

        Intent alarm = waitForStartedActivity(MapAlarmsActivity.class);
        assertEquals("E120", alarm.getStringExtra("code"));
        assertEquals("R120", alarm.getStringExtra("cancelCode"));
        final MapAlarmsActivity screen = Robolectric.buildActivity(MapAlarmsActivity.class, alarm).setup().get();
        runStartedService(AlarmBackgroundService.class);
        gpsFix(-34.6037, -58.3816, 12);
        waitForPosts("SmartPanicsAlarmHandler", 1);
        JsonObject event = posted("SmartPanicsAlarmHandler").get(0);
        assertEquals("SOS", event.get("event").getAsString());
        assertEquals("E120", event.get("alarmCode").getAsString());
        assertEquals("-34.6037000", event.get("latitude").getAsString());
        waitFor("the sent state", () -> texts(screen.getWindow().getDecorView()).contains(screen.getString(R.string.alarm_sent)));
    }

    @Test
    public void aWrongPinStartsNoAlarm() throws Exception {
        logIn();
        RenvaTroApplication.getAppContext().setAlarmConfiguration("1234", 0, 0, 0, 0, 0);
        RenvaTroApplication.getAppContext().setPinConfiguration(0, 0, 0, 1);
        HomeActivity home = openHome();

        press(home, "FIRE");
        Dialog pin = ShadowDialog.getLatestDialog();
        ((EditText) pin.findViewById(R.id.inputPin)).setText("4321");
        pin.findViewById(R.id.buttonAccept).performClick();
        idle(6000);
        assertEquals(View.VISIBLE, pin.findViewById(R.id.labelClaveError).getVisibility());
        assertTrue(pin.isShowing());
        assertNoAlarmScreen();
    }

    @Test
    public void cancellingTheCountdownSendsNothing() throws Exception {
        logIn();
        HomeActivity home = openHome();

        press(home, "FIRE");
        Dialog countdown = ShadowDialog.getLatestDialog();
        assertTrue(countdown instanceof CancelAlarmDialog);
        countdown.findViewById(R.id.dialog_alarm_btn_cancel).performClick();
        idle(6000);
        assertFalse(countdown.isShowing());
        assertNoAlarmScreen();
    }

    @Test
    public void aButtonTheServerMadeACallPhonesItsNumber() throws Exception {
        logIn();
        HomeActivity home = openHome();

        press(home, "ASSISTANCE");
        Intent call = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:1100000098", call.getDataString());
        assertFalse(ShadowDialog.getLatestDialog() instanceof CancelAlarmDialog);
    }

    @Test
    public void onMyWayCountsDownAndThenRaisesTheTimedSos() throws Exception {
        logIn();
        HomeActivity home = openHome();

        press(home, "ON MY WAY");
        Dialog mode = ShadowDialog.getLatestDialog();
        ((NumberPicker) mode.findViewById(R.id.dialog_onmyway_minutes)).setValue(1);
        mode.findViewById(R.id.dialog_onmyway_btn_start).performClick();
        runStartedService(OnMyWayService.class);
        gpsFix(-34.6037, -58.3816, 12);
        idle(1000);
        Dialog timer = ShadowDialog.getLatestDialog();
        assertTrue(timer instanceof CancelTimerAlarmDialog);
        assertFalse(mode.isShowing());
        assertTrue(texts(timer.getWindow().getDecorView()).toString(), texts(timer.getWindow().getDecorView()).contains("00:59"));

        idle(60000);
        Intent alarm = waitForStartedActivity(MapAlarmsActivity.class);
        assertEquals("E122", alarm.getStringExtra("code"));
        assertEquals(Constants.SOS_TIMER, alarm.getStringExtra("alarm"));
        runStartedService(AlarmBackgroundService.class);
        gpsFix(-34.6037, -58.3816, 12);
        waitForPosts("SmartPanicsAlarmHandler", 1);
        JsonObject event = posted("SmartPanicsAlarmHandler").get(0);
        assertEquals("E122", event.get("alarmCode").getAsString());
        assertEquals("6", event.get("alarmId").getAsString());
    }

    @Test
    public void aBluetoothButtonPressRaisesItsAlarmWithoutCountdown() throws Exception {
        logIn();
        BtButtonSharedPreferenceRepository.setBtButtonAction(Constants.BTN_NAME_FIRE);
        Robolectric.buildActivity(SplashActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class).putExtra(HomeActivity.EXTRA_FROM_BUTTON, true)).setup();
        Intent toHome = waitForStartedActivity(HomeActivity.class);
        Robolectric.buildActivity(HomeActivity.class, toHome).setup();

        assertFalse(ShadowDialog.getLatestDialog() instanceof CancelAlarmDialog);
        Intent alarm = waitForStartedActivity(MapAlarmsActivity.class);
        assertEquals(Constants.FIRE, alarm.getStringExtra("alarm"));
        assertEquals("E110", alarm.getStringExtra("code"));
    }

    @Test
    public void trackingStripPushesMyPositionAndTogglesHideMode() throws Exception {
        logIn();
        TrackingSharedPreferenceRepository.setTrackingEnabled(2);
        TrackingSharedPreferenceRepository.setTrackingDistance(800);
        HomeActivity home = openHome();
        View strip = home.findViewById(R.id.layout_tracking);
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertTrue(texts(strip).contains(home.getString(R.string.medium_frequency)));

        strip.performLongClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.layoutTrackingOptions).getVisibility());
        home.findViewById(R.id.btnUpdatePos).performClick();
        gpsFix(-34.6037, -58.3816, 12);
        waitForPosts("p_posicionesSP", 1);
        JsonObject position = posted("p_posicionesSP").get(0);
        assertEquals(IMEI, position.get("imei").getAsString());
        assertEquals(-34.6037, position.get("latitude").getAsDouble(), 1e-6);

        strip.performLongClick();
        home.findViewById(R.id.btnHideMode).performClick();
        assertTrue(TrackingSharedPreferenceRepository.getTrackingHideMode());
        assertEquals(home.getString(R.string.deactivate_hide_mode_ios), ((Button) home.findViewById(R.id.btnHideMode)).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.layoutTrackingOptions).getVisibility());
    }
}
