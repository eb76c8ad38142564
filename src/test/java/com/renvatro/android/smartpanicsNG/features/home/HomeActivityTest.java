/*
 * Covers HomeActivity after logIn(). It exercises the alarm buttons with their PIN and countdown
 * dialogs, widget and Bluetooth alarms, and the on-my-way timer with and without a destination. It
 * also covers a picture kept across recreation, the tracking strip, and the server-driven tabs,
 * menu, polls, licence and account checks. openHome() builds Home and waits for its alarm rows;
 * press() long-presses a row by label and drains the main looper so the dialog it opens is the
 * latest one. home() instead waits for Home's own login, after which tabs(), menu() and
 * clickMenu() read and drive the pager and drawer it fills. Alarms are followed end to end by
 * building the started screen, running the started service, feeding a GPS fix and reading the JSON
 * posted to the server.
 */
package com.renvatro.android.smartpanicsNG.features.home;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.ServerTestBase;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.MainMenuOption;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.MapAlarmsActivity;
import com.renvatro.android.smartpanicsNG.features.common.searchaddress.SearchAddressActivity;
import com.renvatro.android.smartpanicsNG.features.flowinit.SplashActivity;
import com.renvatro.android.smartpanicsNG.features.settings.SettingsActivity;
import com.renvatro.android.smartpanicsNG.features.view.CancelAlarmDialog;
import com.renvatro.android.smartpanicsNG.features.view.CancelTimerAlarmDialog;
import com.renvatro.android.smartpanicsNG.features.view.PinDialog;
import com.renvatro.android.smartpanicsNG.service.impl.AlarmBackgroundService;
import com.renvatro.android.smartpanicsNG.service.impl.OnMyWayService;
import com.renvatro.android.smartpanicsNG.sharedpreferences.btbuttonpref.BtButtonSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.sharedpreferences.firstconfigpref.FirstConfigSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.sharedpreferences.trackingpref.TrackingSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class HomeActivityTest extends ServerTestBase {

    @Before
    public void setUp() throws Exception {
        logIn();
    }

    private HomeActivity openHome() throws Exception {
        // Home loads its alarm buttons after setup, so callers get it only once the list has at
        // least one row.
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor("the alarm buttons", () -> ((RecyclerView) home.findViewById(R.id.list_alarm_frag)).getChildCount() > 0);
        return home;
    }

    /** A long press on the home alarm button with this label. */
    private static void press(HomeActivity home, String label) {
        RecyclerView list = home.findViewById(R.id.list_alarm_frag);
        // Only laid-out children are searched, so a label on a row that is not currently laid out
        // is reported as missing.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row).contains(label)) {
                row.findViewById(R.id.row_alarma_button).performLongClick();
                // Drains queued main-looper work so the dialog or activity the long press triggers
                // exists before the caller inspects it.
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // The failure message lists every label found, which shows what the list held instead.
        fail("no button " + label + " in " + texts(list));
    }

    @Test
    public void panicAsksThePinCountsDownAndTheAlarmReachesTheServer() throws Exception {
        // PIN 1234 with this pin configuration makes PANIC ask for the PIN first; the right PIN
        // then leads to the cancellable countdown.
        RenvaTroApplication.getAppContext().setAlarmConfiguration("1234", 0, 0, 0, 0, 0);
        RenvaTroApplication.getAppContext().setPinConfiguration(0, 0, 0, 1);
        HomeActivity home = openHome();

        press(home, "PANIC");
        Dialog pin = ShadowDialog.getLatestDialog();
        assertTrue(pin instanceof PinDialog);
        ((EditText) pin.findViewById(R.id.inputPin)).setText("1234");
        pin.findViewById(R.id.buttonAccept).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CancelAlarmDialog);
        // Idling 5 s lets the countdown end, after which MapAlarmsActivity is started with the
        // alarm's codes.
        idle(5000);

        Intent alarm = waitForStartedActivity(MapAlarmsActivity.class);
        assertEquals("E120", alarm.getStringExtra("code"));
        assertEquals("R120", alarm.getStringExtra("cancelCode"));
        final MapAlarmsActivity screen = Robolectric.buildActivity(MapAlarmsActivity.class, alarm).setup().get();
        // The alarm is posted only after AlarmBackgroundService runs and gets a fix. The latitude
        // travels as a string with seven decimals, so -34.6037 becomes "-34.6037000".
        runStartedService(AlarmBackgroundService.class);
        gpsFix(-34.6037, -58.3816, 12);
        waitForPosts("SmartPanicsAlarmHandler", 1);
        JsonObject event = posted("SmartPanicsAlarmHandler").get(0);
        assertEquals("SOS", event.get("event").getAsString());
        assertEquals("E120", event.get("alarmCode").getAsString());
        assertEquals("-34.6037000", event.get("latitude").getAsString());
        // The sent state counts as reached when the alarm_sent text appears anywhere in the
        // screen's views.
        waitFor("the sent state", () -> texts(screen.getWindow().getDecorView()).contains(screen.getString(R.string.alarm_sent)));
    }

    @Test
    public void cancellingTheCountdownSendsNothing() throws Exception {
        HomeActivity home = openHome();

        press(home, "FIRE");
        Dialog countdown = ShadowDialog.getLatestDialog();
        assertTrue(countdown instanceof CancelAlarmDialog);
        // After cancelling, 6 s of idle time still closes the dialog and starts no alarm screen.
        countdown.findViewById(R.id.dialog_alarm_btn_cancel).performClick();
        idle(6000);
        assertFalse(countdown.isShowing());
        assertNotStarted(MapAlarmsActivity.class);
    }

    @Test
    public void aWidgetAlarmWithCountdownAsksToCancelFirst() throws Exception {
        // ALARM_TO_SEND in the start intent makes Home raise FIRE itself; it shows the cancel
        // dialog first and starts no alarm screen.
        Robolectric.buildActivity(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)
                .putExtra(HomeActivity.ALARM_TO_SEND, Constants.FIRE)).setup();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CancelAlarmDialog);
        assertNotStarted(MapAlarmsActivity.class);
    }

    @Test
    public void aPictureTakenWhileHomeWasRecreatedIsStillSent() throws Exception {
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        // Registering a resolver for ACTION_IMAGE_CAPTURE lets requestOnMyWayCamera find a camera
        // app to start for a result.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(capture, camera);
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        c.get().requestOnMyWayCamera();
        ShadowActivity.IntentForResult shot = Shadows.shadowOf(c.get()).getNextStartedActivityForResult();
        // The file name comes from the EXTRA_OUTPUT Uri. A real 40x30 JPEG is written under
        // SmartPanics/ with that name so the picture exists when the result comes back.
        String name = ((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment();
        File picture = new File(Environment.getExternalStorageDirectory(), "SmartPanics/" + name);
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", picture);

        // The system recreates Home while the camera app is open.
        c.recreate();
        // The result goes to the recreated instance with null data, so the path must survive
        // recreation rather than come from the result intent.
        c.get().onActivityResult(shot.requestCode, Activity.RESULT_OK, null);
        Intent sent = null;
        // The last broadcast whose EVENT is SEND_IMAGE is kept; its PHOTO_PATH must be the
        // absolute path of the file written above.
        for (Intent i : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("SEND_IMAGE".equals(i.getStringExtra("EVENT"))) sent = i;
        }
        assertEquals(picture.getAbsolutePath(), sent.getStringExtra("PHOTO_PATH"));
    }

    @Test
    public void aButtonTheServerMadeACallPhonesItsNumber() throws Exception {
        HomeActivity home = openHome();

        press(home, "ASSISTANCE");
        Intent call = Shadows.shadowOf(home).getNextStartedActivity();
        // ASSISTANCE starts ACTION_CALL to its tel: number directly, with no countdown dialog.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:1100000098", call.getDataString());
        assertFalse(ShadowDialog.getLatestDialog() instanceof CancelAlarmDialog);
    }

    @Test
    public void onMyWayCountsDownAndThenRaisesTheTimedSos() throws Exception {
        HomeActivity home = openHome();

        press(home, "ON MY WAY");
        Dialog mode = ShadowDialog.getLatestDialog();
        ((NumberPicker) mode.findViewById(R.id.dialog_onmyway_minutes)).setValue(1);
        mode.findViewById(R.id.dialog_onmyway_btn_start).performClick();
        // The service started by the dialog is run and given a fix before the timer dialog
        // replaces the mode dialog.
        runStartedService(OnMyWayService.class);
        gpsFix(-34.6037, -58.3816, 12);
        idle(1000);
        Dialog timer = ShadowDialog.getLatestDialog();
        assertTrue(timer instanceof CancelTimerAlarmDialog);
        assertFalse(mode.isShowing());
        assertTrue(texts(timer.getWindow().getDecorView()).toString(), texts(timer.getWindow().getDecorView()).contains("00:59"));

        // Idling the full 60 s lets the timer expire, which starts the alarm screen with
        // SOS_TIMER. The post then carries that alarm's code and alarmId "6".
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
    public void onMyWayToASearchedDestinationEndsWithoutAlarmOnArrival() throws Exception {
        HomeActivity home = openHome();
        press(home, "ON MY WAY");
        Dialog mode = ShadowDialog.getLatestDialog();
        ((NumberPicker) mode.findViewById(R.id.dialog_onmyway_minutes)).setValue(5);
        // The destination button opens SearchAddressActivity for a result. The test drives the
        // search as in that activity's own test and returns the result to Home by hand, after
        // which the destination row shows in the dialog.
        mode.findViewById(R.id.dialog_onmyway_btn_destination).performClick();
        ShadowActivity.IntentForResult search = Shadows.shadowOf(home).getNextStartedActivityForResult();
        SearchAddressActivity address = Robolectric.buildActivity(SearchAddressActivity.class, search.intent).setup().get();
        ((EditText) address.findViewById(R.id.inputAddress)).setText("plaza de");
        ListView predictions = address.findViewById(R.id.listPredictions);
        waitFor("the prediction", () -> predictions.getAdapter() != null && predictions.getAdapter().getCount() == 1);
        predictions.performItemClick(predictions.getChildAt(0), 0, 0);
        waitFor("the place", address::isFinishing);
        Shadows.shadowOf(home).receiveResult(search.intent, Shadows.shadowOf(address).getResultCode(), Shadows.shadowOf(address).getResultIntent());
        assertEquals(View.VISIBLE, mode.findViewById(R.id.dialog_onmyway_destination).getVisibility());

        mode.findViewById(R.id.dialog_onmyway_btn_start).performClick();
        OnMyWayService countdown = runStartedService(OnMyWayService.class);
        gpsFix(-34.6037, -58.3816, 12);
        // With a destination and a first fix, exactly one directions request is made, and the
        // timer dialog shows the destination.
        waitFor("the route", () -> server.requests("directions").size() == 1);
        idle(1000);
        Dialog timer = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, timer.findViewById(R.id.dialog_timer_destination).getVisibility());

        idle(30000);
        // After 30 s, a fix next to the picked place (-34.6083, -58.3712) counts as arrival and
        // the service stops itself.
        gpsFix(-34.6087, -58.3712, 12);
        waitFor("the countdown to stop", () -> Shadows.shadowOf(countdown).isStoppedBySelf());
        // What the system does with a service that stopped itself.
        countdown.onDestroy();
        // Once the destroyed service has been processed, the timer dialog is closed.
        idle(100);
        assertFalse(timer.isShowing());
        // A further 300 s, past the 5-minute timer, still starts no alarm screen.
        idle(300000);
        assertNotStarted(MapAlarmsActivity.class);
    }

    @Test
    public void aBluetoothButtonPressRaisesItsAlarmWithoutCountdown() throws Exception {
        // The Bluetooth button is set to fire. The splash, started with EXTRA_FROM_BUTTON, passes
        // that on to Home, which sends FIRE at once without a countdown.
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
        // Tracking level 2 is shown as medium frequency on the strip, which is visible once
        // tracking is on.
        TrackingSharedPreferenceRepository.setTrackingEnabled(2);
        TrackingSharedPreferenceRepository.setTrackingDistance(800);
        HomeActivity home = openHome();
        View strip = home.findViewById(R.id.layout_tracking);
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertTrue(texts(strip).contains(home.getString(R.string.medium_frequency)));

        // A long press opens the options, and Update position posts the next fix with the IMEI to
        // p_posicionesSP.
        strip.performLongClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.layoutTrackingOptions).getVisibility());
        home.findViewById(R.id.btnUpdatePos).performClick();
        gpsFix(-34.6037, -58.3816, 12);
        waitForPosts("p_posicionesSP", 1);
        JsonObject position = posted("p_posicionesSP").get(0);
        assertEquals(IMEI, position.get("imei").getAsString());
        assertEquals(-34.6037, position.get("latitude").getAsDouble(), 1e-6);

        // A second long press reopens the options. Hide mode then stores true, relabels the button
        // to deactivate, and closes the options.
        strip.performLongClick();
        home.findViewById(R.id.btnHideMode).performClick();
        assertTrue(TrackingSharedPreferenceRepository.getTrackingHideMode());
        assertEquals(home.getString(R.string.deactivate_hide_mode_ios), ((Button) home.findViewById(R.id.btnHideMode)).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.layoutTrackingOptions).getVisibility());
    }


    /** Home as the start screens open it, once it has sent its own login. */
    private ActivityController<HomeActivity> home() throws Exception {
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        // Home counts as ready once two /login requests are recorded, so later checks see what the
        // login loaded.
        waitFor("Home's login", () -> server.requests("/login").size() == 2);
        return c;
    }

    private static int tabListeners(HomeActivity home) throws Exception {
        // Reads TabLayout's private selectedListeners list by reflection to count selection
        // listeners; this depends on that field name inside the Material library.
        Field listeners = TabLayout.class.getDeclaredField("selectedListeners");
        listeners.setAccessible(true);
        return ((List<?>) listeners.get(home.mSlidingTabLayout)).size();
    }

    private static List<String> tabs(HomeActivity home) {
        List<String> out = new ArrayList<>();
        // Titles come from the pager adapter in page order, which is the order the tabs show.
        for (int i = 0; i < home.pagerAdapter.getCount(); i++) out.add(home.pagerAdapter.getPageTitle(i).toString());
        return out;
    }

    /** The drawer's rows as labelled, with a badge in brackets. */
    private static List<String> menu(HomeActivity home) {
        List<String> out = new ArrayList<>();
        for (MainMenuOption o : home.list) {
            // A badge is appended in brackets, for example the polls row with badge 1 reads
            // Polls[1].
            out.add(home.getString(o.getDescription()) + (o.isShowBadge() ? "[" + o.getTextbadge() + "]" : ""));
        }
        return out;
    }

    private static void clickMenu(HomeActivity home, int label) {
        for (int i = 0; i < home.list.size(); i++) {
            // Rows are matched by their string resource id, not by the shown text.
            if (home.list.get(i).getDescription() == label) {
                menuRow(home, i).performClick();
                return;
            }
        }
        throw new AssertionError("no menu row " + home.getString(label));
    }

    /** The row as laid out in the drawer's list. */
    private static View menuRow(HomeActivity home, int position) {
        RecyclerView list = home.findViewById(R.id.menuList);
        // Scrolling and laying the list out by hand at 1000x10000 makes the row's view holder
        // exist; measure(0, 0) passes unspecified specs.
        list.scrollToPosition(position);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 10000);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.root);
    }

    private void licenceAtServer(String version, String text) {
        // Changes the server's config object, so the next login returns the new licence version
        // and text.
        JsonObject config = server.object("config");
        config.addProperty("licenseVersion", version);
        config.addProperty("AGREEMENT", text);
    }

    @Test
    public void startLogsInAndOffersTheTabsAndTheMenu() throws Exception {
        HomeActivity home = home().get();
        // Polls[1] appears once the login's loads have finished.
        waitFor("the pending polls", () -> menu(home).contains("Polls[1]"));
        assertEquals(Arrays.asList("MY ALARMS", "ACCOUNTS", "GROUPS", "MY VEHICLES", "ALERTS"), tabs(home));
        assertTrue(menu(home).toString(), menu(home).containsAll(Arrays.asList("My alarms", "Accounts", "My vehicles",
                "My group", "My messages", "My contacts", "Settings")));
        // The messages header shows the unread count, one here.
        assertTrue(texts(home.findViewById(R.id.menuList)).contains("MY MESSAGES (1)"));
        clickMenu(home, R.string.settings);
        waitForStartedActivity(SettingsActivity.class);
    }

    @Test
    public void theHalfHourlyPollCheckUpdatesTheBadge() throws Exception {
        HomeActivity home = home().get();
        waitFor("the pending polls", () -> menu(home).contains("Polls[1]"));
        int tabListeners = tabListeners(home);
        // A copy of the first p_encuesta_respondidasSearch row with enr_idkey 63 adds a second
        // row, so the badge should become 2.
        JsonObject another = server.rows("p_encuesta_respondidasSearch").get(0).getAsJsonObject().deepCopy();
        another.addProperty("enr_idkey", "63");
        server.rows("p_encuesta_respondidasSearch").add(another);
        // Only alarms repeating every 1800000 ms, half an hour, are fired, which runs the poll
        // check without waiting.
        for (ShadowAlarmManager.ScheduledAlarm alarm : Shadows.shadowOf(home.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (alarm.getIntervalMs() == 1800000L) alarm.operation.send();
        }
        waitFor("the new count", () -> menu(home).contains("Polls[2]"));
        // The rebuilt tabs keep their one selection listener, not one more per reload.
        assertEquals(tabListeners, tabListeners(home));
    }

    @Test
    public void settingsAskForThePinWhenConfiguredTo() throws Exception {
        RenvaTroApplication.getAppContext().setAlarmConfiguration("4321", 10, 0, 1, 0, 0);
        RenvaTroApplication.getAppContext().setPinConfiguration(1, 0, 0, 0);
        HomeActivity home = home().get();
        clickMenu(home, R.string.settings);
        // Accepting with an empty PIN shows the error label and starts nothing.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonAccept).performClick();
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.labelClaveError).getVisibility());
        assertNotStarted(SettingsActivity.class);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.inputPin)).setText("4321");
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonAccept).performClick();
        waitForStartedActivity(SettingsActivity.class);
    }

    @Test
    public void logsInAgainOnlyWhenTheTermsWereCheckedOverSixHoursAgo() throws Exception {
        ActivityController<HomeActivity> c = home();
        // Waiting for the poll search, the last of the login's loads, keeps later /login counts
        // stable.
        waitFor("the polls, last of the login's loads", () -> server.requests("p_encuesta_respondidasSearch").size() == 1);
        // A pause and resume with the terms check still fresh adds no /login within 0.5 s.
        c.pause().resume();
        Thread.sleep(500);
        assertEquals(2, server.requests("/login").size());
        // Moving the last terms check 7 h back, that is 7 * 3600 * 1000 = 25200000 ms, is past six
        // hours, so the next resume logs in again.
        RenvaTroApplication.getAppContext().setLasttimeTermsChecked(System.currentTimeMillis() - 7 * 3600 * 1000L);
        c.pause().resume();
        waitFor("the new login", () -> server.requests("/login").size() == 3);
    }

    @Test
    public void accountGoneAtTheServerResetsTheApp() throws Exception {
        // Without the account row, Home shows no_account, clears the stored name and shows the nak
        // dialog, whose OK leads back to the splash.
        server.rows("smartpaniccuenta").remove(0);
        home();
        waitFor("the no-account toast", () -> ShadowToast.showedToast(string(R.string.no_account)));
        AlertDialog nak = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.nak_message), Shadows.shadowOf(nak).getMessage().toString());
        assertNull(RenvaTroApplication.getAppServerData().getName());
        nak.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForStartedActivity(SplashActivity.class);
    }

    @Test
    public void changedServerConfigurationRebuildsHome() throws Exception {
        // Setting funcMisMoviles to 0 changes the configuration Home logged in with, so Home
        // closes and starts a new Home without the MY VEHICLES tab.
        server.object("config").addProperty("funcMisMoviles", 0);
        HomeActivity home = home().get();
        waitFor("Home to close", home::isFinishing);
        Intent again = waitForStartedActivity(HomeActivity.class);
        HomeActivity rebuilt = Robolectric.buildActivity(HomeActivity.class, again).setup().get();
        assertFalse(tabs(rebuilt).contains("MY VEHICLES"));
    }

    @Test
    public void changedLicenceIsShownAndAcceptedOnHome() throws Exception {
        // A new licence version at the server makes Home show its text; accepting hides it and
        // records "2" as accepted.
        licenceAtServer("2", "New terms of use, version 2.");
        HomeActivity home = home().get();
        waitFor("the licence", () -> home.findViewById(R.id.rlTerms).getVisibility() == View.VISIBLE);
        assertEquals("New terms of use, version 2.", ((TextView) home.findViewById(R.id.tvLicense)).getText().toString());
        home.findViewById(R.id.btnOk).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.rlTerms).getVisibility());
        assertEquals("2", FirstConfigSharedPreferenceRepository.getLicenseVersionAccepted());
    }

    @Test
    public void decliningTheChangedLicenceReportsItAndResetsTheApp() throws Exception {
        licenceAtServer("2", "New terms of use, version 2.");
        HomeActivity home = home().get();
        waitFor("the licence", () -> home.findViewById(R.id.rlTerms).getVisibility() == View.VISIBLE);
        // Cancel first shows a confirmation. Yes posts a TERMS_DECLINED event with code CLNA and
        // geoFlag V, then returns to the splash with the terms marked unset.
        home.findViewById(R.id.btn_cancel).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.llAlertLicense).getVisibility());
        home.findViewById(R.id.btnYes).performClick();
        waitForPosts("SmartPanicsAlarmHandler", 1);
        JsonObject event = posted("SmartPanicsAlarmHandler").get(0);
        assertEquals("TERMS_DECLINED", event.get("event").getAsString());
        assertEquals("CLNA", event.get("alarmCode").getAsString());
        assertEquals("V", event.get("geoFlag").getAsString());
        waitForStartedActivity(SplashActivity.class);
        assertTrue(FirstConfigSharedPreferenceRepository.isTermsAppNotSetted());
    }
}
