/*
 * Adds the home-screen widget through the shadow widget manager and presses its buttons. With a
 * running app, SOS leads through the splash screen and the countdown dialog to the alarm screen
 * for code E120. With no server address, a press only shows a login error toast and starts
 * nothing.
 */
package com.renvatro.android.smartpanicsNG.widget;

import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.ServerTestBase;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.MapAlarmsActivity;
import com.renvatro.android.smartpanicsNG.features.flowinit.SplashActivity;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.features.view.CancelAlarmDialog;
import com.renvatro.android.smartpanicsNG.sharedpreferences.loginpref.LoginSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class WidgetProviderTest extends ServerTestBase {

    private static View addWidget() {
        ShadowAppWidgetManager widgets = Shadows.shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        // Creates a widget instance for the provider with the widget layout and returns the view
        // built for it.
        return widgets.getViewFor(widgets.createWidget(WidgetProvider.class, R.layout.widget));
    }

    @Test
    public void theWidgetSosRaisesTheAlarmThroughTheRunningApp() throws Exception {
        logIn();
        // Home is opened first so the widget acts through a running app.
        Robolectric.buildActivity(HomeActivity.class).setup();
        View widget = addWidget();
        List<String> labels = texts(widget);
        // The list itself is the failure message, so a missing label shows what was found instead.
        assertTrue(labels.toString(), labels.containsAll(Arrays.asList("Panic", "On my way", "Fire", "Assistance", "Here I am")));

        widget.findViewById(R.id.widget_sos_button).performClick();
        idle(100);
        Intent splash = waitForStartedActivity(SplashActivity.class);
        assertEquals(Constants.SOS, splash.getStringExtra("alarm_to_send"));
        // Idles before reading the latest dialog so the countdown has been shown.
        idle(1000);
        Dialog countdown = ShadowDialog.getLatestDialog();
        assertTrue(countdown instanceof CancelAlarmDialog);
        countdown.findViewById(R.id.dialog_alarm_btn_send).performClick();
        Intent alarm = waitForStartedActivity(MapAlarmsActivity.class);
        assertEquals("E120", alarm.getStringExtra("code"));
    }

    @Test
    public void withoutAServerTheWidgetOnlySaysSo() throws Exception {
        logIn();
        // A blank address leaves the app with no server to log in to.
        LoginSharedPreferenceRepository.setIp("");
        View widget = addWidget();
        widget.findViewById(R.id.widget_fire_button).performClick();
        idle(1500);
        assertEquals("Login error", ShadowToast.getTextOfLatestToast());
        // A null next activity means the press started no activity at all.
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
