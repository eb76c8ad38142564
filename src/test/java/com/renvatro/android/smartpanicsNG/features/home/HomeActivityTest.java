package com.renvatro.android.smartpanicsNG.features.home;

import android.app.Dialog;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.ServerTestBase;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.MapAlarmsActivity;
import com.renvatro.android.smartpanicsNG.features.view.CancelAlarmDialog;
import com.renvatro.android.smartpanicsNG.features.view.PinDialog;
import com.renvatro.android.smartpanicsNG.service.impl.AlarmBackgroundService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.MonitoringServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class HomeActivityTest extends ServerTestBase {

    private HomeActivity openHome() throws Exception {
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor("the alarm buttons", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((RecyclerView) home.findViewById(R.id.list_alarm_frag)).getChildCount() > 0;
            }
        });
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
        Robolectric.buildActivity(MapAlarmsActivity.class, alarm).setup();
        runStartedService(AlarmBackgroundService.class);
        gpsFix(-34.6037, -58.3816, 12);
        waitFor("the alarm event", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !server.requests("SmartPanicsAlarmHandler").isEmpty();
            }
        });
        JsonObject event = server.requests("SmartPanicsAlarmHandler").get(0).json().getAsJsonObject();
        assertEquals("SOS", event.get("event").getAsString());
        assertEquals("E120", event.get("alarmCode").getAsString());
        assertEquals("-34.6037000", event.get("latitude").getAsString());
    }
}
