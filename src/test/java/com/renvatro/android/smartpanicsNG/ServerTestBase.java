package com.renvatro.android.smartpanicsNG;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.android.internal.telephony.ISms;
import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.MapAlarmsActivity;
import com.renvatro.android.smartpanicsNG.features.common.login.LoginUseCase;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.body.LoginBody;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response.LoginResponse;
import com.renvatro.android.smartpanicsNG.features.common.usecase.GetModulesUseCase;
import com.renvatro.android.smartpanicsNG.features.common.usecase.NetworkResponseListener;
import com.renvatro.android.smartpanicsNG.features.home.activities.FragmentHolderActivity;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.location.CustomLocationManager;
import com.renvatro.android.smartpanicsNG.networking.retrofit.RetrofitClient;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;
import com.renvatro.android.smartpanicsNG.sharedpreferences.firstconfigpref.FirstConfigSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.sharedpreferences.loginpref.LoginSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.AppParams;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;
import stubserver.MonitoringServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Starts the monitoring-server stand-in on 127.0.0.1 for each test and points the app at it the
 * way the connection screen does (the stored ip and port), and the map APIs the app calls
 * (AppParams.GOOGLE_MAPS_API_URL) at its map stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

    protected MonitoringServer server;
    private String googleMapsApi;

    @Before
    public void startServer() throws Exception {
        server = new MonitoringServer(new File("stubs/server/data.json"));
        server.start(0);
        LoginSharedPreferenceRepository.setIp(server.getIp());
        usePort(String.valueOf(server.getPort()));
        googleMapsApi = AppParams.GOOGLE_MAPS_API_URL;
        AppParams.GOOGLE_MAPS_API_URL = server.base();
    }

    @After
    public void stopServer() {
        server.stop();
        AppParams.GOOGLE_MAPS_API_URL = googleMapsApi;
        FirebaseApp.clearInstancesForTest();
    }

    /** Points the app at another port of the stored server, as the connection screen does: its clients are built again. */
    protected static void usePort(String port) {
        LoginSharedPreferenceRepository.setPort(port);
        RetrofitClient.restartRetrofit();
        ServiceGenerator.restartServices();
    }

    /** A port of 127.0.0.1 where nothing listens (it was free a moment ago). */
    protected static String closedPort() throws IOException {
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        return String.valueOf(closed.getLocalPort());
    }

    /** Robolectric resets only its own shadows: the texts a test sent are not the next test's. */
    @After
    public void forgetSentTexts() {
        RecordingSmsManager.SENT.clear();
    }

    /** FileProvider keeps the storage roots it first read, while each test has its own storage. */
    @After
    public void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Runs the main looper, 100 ms of the app's clock a step, until the condition holds (background
     * threads do the network work meanwhile).
     */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) return;
            Thread.sleep(20);
        }
        assertTrue("timed out waiting for " + what, condition.call());
    }

    /** Lets the app's clock run for that long, 100 ms a step, while its background threads work. */
    public static void settle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Runs the main looper over that much of the app's clock. */
    protected static void idle(long ms) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The next activity the app started, waiting for it. */
    protected static Intent waitForStartedActivity(final Class<? extends Activity> type) throws Exception {
        final ShadowApplication app = Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication());
        final Intent[] found = new Intent[1];
        waitFor(type.getSimpleName() + " to start", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent i;
                while ((i = app.getNextStartedActivity()) != null) {
                    if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                        found[0] = i;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /** Takes the activities the app started so far and asserts none was of this type. */
    protected static void assertNotStarted(Class<? extends Activity> type) {
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        for (Intent i; (i = app.getNextStartedActivity()) != null; ) {
            assertFalse(type.getSimpleName() + " was started", i.getComponent() != null && type.getName().equals(i.getComponent().getClassName()));
        }
    }

    /** Every visible text under a view, for checks on what the user sees. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    /** The app's text of that resource id. */
    protected static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The app's log, its last lines (-1: all), as text. */
    protected static String appLog(int lines) {
        return new Gson().toJson(new ReadWriteLog().readFromLog(lines));
    }

    /** The app's device. */
    public static final String IMEI = "357715081358766";

    /** The first start's answers: every runtime permission granted; the device id set before the app reads it. */
    public static void grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.SYSTEM_ALERT_WINDOW,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.SEND_SMS);
        // A phone able to send SMS.
        Shadows.shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        Shadows.shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true);
        ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
            @Override
            public IBinder asBinder() {
                return new Binder();
            }
        });
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("imei", IMEI).commit();
    }

    /**
     * The app as the start screens leave it before the terms: permissions granted, what
     * SplashActivity sets, and a real login of "Ana Test" against the server stored as the
     * configuration (name, phone, config, account). Leaves one request on the server's /login path.
     */
    protected static LoginResponse configured() throws Exception {
        LoginResponse response = login();
        RenvaTroApplication.getAppContext().setLoginResponse(response, false);
        return response;
    }

    /**
     * Permissions granted, what SplashActivity sets, and the answer of a real login of "Ana Test".
     */
    private static LoginResponse login() throws Exception {
        grantPermissions();
        RenvaTroApplication.getAppGlobalData().setSignature(true);
        RenvaTroApplication.getAppGlobalData().setImei(IMEI);
        RenvaTroApplication.getAppContext().registerBroadcast();
        final Object[] answer = new Object[1];
        LoginUseCase login = new LoginUseCase(Schedulers.io(), AndroidSchedulers.mainThread());
        login.setLoginBody(new LoginBody("Ana Test", "1100000001"));
        login.execute(new DisposableObserver<LoginResponse>() {
            @Override
            public void onNext(LoginResponse r) {
                answer[0] = r;
            }

            @Override
            public void onError(Throwable e) {
                answer[0] = e;
            }

            @Override
            public void onComplete() {
            }
        });
        waitFor("the login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer[0] != null;
            }
        });
        if (answer[0] instanceof Throwable) throw new AssertionError("login failed", (Throwable) answer[0]);
        return (LoginResponse) answer[0];
    }

    /**
     * The app as after its first start on this device: permissions granted, language chosen,
     * terms and licence accepted, location set up, and the answer of a real login call against
     * the server stored as the app stores it.
     */
    protected static LoginResponse logIn() throws Exception {
        LoginResponse response = login();
        // What the splash screen's start-up keeps in memory.
        FirstConfigSharedPreferenceRepository.setLanguageAppSetted(true);
        FirstConfigSharedPreferenceRepository.setTermsAppNotSetted(false);
        FirstConfigSharedPreferenceRepository.setFirstConfigAppFinished(true);
        CustomLocationManager.setup();
        RenvaTroApplication.getAppContext().setLoginResponse(response, true);
        // The terms accepted as TermsActivity's Accept does.
        FirstConfigSharedPreferenceRepository.setLicenseVersionAccepted(RenvaTroApplication.getAppConfigData().getLicenseVersion());
        RenvaTroApplication.getAppContext().setLasttimeTermsChecked(System.currentTimeMillis());
        // Home's start-up then reads the server modules.
        final boolean[] modules = {false};
        new GetModulesUseCase().execute(new NetworkResponseListener() {
            @Override
            public void onSuccess(int serviceId) {
                RenvaTroApplication.getAppGlobalData().setModulesLoaded(true);
                modules[0] = true;
            }

            @Override
            public void onError() {
                throw new AssertionError("modules");
            }
        });
        waitFor("the modules", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return modules[0];
            }
        });
        return response;
    }

    private static final List<ServiceController<?>> services = new ArrayList<>();

    /** Creates and starts the next started service of this type, as the system would. */
    protected static <T extends Service> T runStartedService(Class<T> type) {
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        Intent i;
        while ((i = app.getNextStartedService()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                ServiceController<T> service = Robolectric.buildService(type, i).create().startCommand(0, 1);
                services.add(service);
                return service.get();
            }
        }
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    /** The next start of a service of this type the app asked for (left to run), or null. */
    protected static Intent peekStartedService(Class<? extends Service> type) {
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        Intent i;
        while ((i = app.peekNextStartedService()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) return i;
            app.getNextStartedService();
        }
        return null;
    }

    /** Services a test ran end with it, so their timers do not post into the next test. */
    @After
    public void destroyServices() {
        for (ServiceController<?> s : services) {
            try {
                s.destroy();
            } catch (RuntimeException e) {
                // already stopped
            }
        }
        services.clear();
    }

    /** The JSON bodies the app sent with this method to paths containing pathPart, in order. */
    protected List<JsonObject> bodies(String method, String pathPart) {
        List<JsonObject> out = new ArrayList<>();
        for (MonitoringServer.Request r : server.requests(pathPart)) {
            if (r.method.equals(method)) out.add(r.json().getAsJsonObject());
        }
        return out;
    }

    /** The JSON bodies the app posted to paths containing pathPart, in order. */
    protected List<JsonObject> posted(String pathPart) {
        return bodies("POST", pathPart);
    }

    protected void waitForPosts(String pathPart, int count) throws Exception {
        waitFor(count + " posts to " + pathPart, () -> posted(pathPart).size() >= count);
    }

    /** A location fix from the GPS, delivered once someone listens. */
    protected static void gpsFix(double latitude, double longitude, float accuracy) throws Exception {
        final LocationManager lm = locationManager();
        waitFor("a location request", () -> !Shadows.shadowOf(lm).getLocationUpdateListeners().isEmpty());
        deliver(fix(latitude, longitude, accuracy));
    }

    /** A fix from the GPS at this speed (m/s), straight to the location manager, whoever listens (maybe no one). */
    protected static void gpsFix(double latitude, double longitude, float accuracy, float speed) {
        Location l = fix(latitude, longitude, accuracy);
        l.setSpeed(speed);
        deliver(l);
    }

    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    private static Location fix(double latitude, double longitude, float accuracy) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        l.setAccuracy(accuracy);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return l;
    }

    private static void deliver(Location l) {
        Shadows.shadowOf(locationManager()).simulateLocation(l);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** The running-alarm screen as Home opens it for this alarm (it starts the alarm service). */
    protected static MapAlarmsActivity openAlarmScreen(String alarm, String code, String cancelCode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapAlarmsActivity.class)
                .putExtra("code", code).putExtra("cancelCode", cancelCode).putExtra("alarm", alarm);
        return Robolectric.buildActivity(MapAlarmsActivity.class, intent).setup().get();
    }

    /** A Home entry (a tab or drawer row) as Home opens it: FragmentHolderActivity with that fragment id, started. */
    protected static ActivityController<FragmentHolderActivity> homeEntry(int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentHolderActivity.class)
                .putExtra(FragmentHolderActivity.EXTRA_ACTIVITY_ID, id);
        return Robolectric.buildActivity(FragmentHolderActivity.class, intent).setup();
    }

    protected static FragmentHolderActivity openHomeEntry(int id) {
        return homeEntry(id).get();
    }

    /** Ticks a filter screen's type row and range row (by their order on the screen; -1: none). */
    protected static void choose(Activity filter, int type, int range) {
        if (type >= 0) ((ViewGroup) filter.findViewById(R.id.layout_type)).getChildAt(type).performClick();
        if (range >= 0) ((ViewGroup) filter.findViewById(R.id.layout_date)).getChildAt(range).performClick();
    }

    /** Picks a day in a filter screen's "between dates" date picker behind the given label (month 1-12). */
    protected static void pickDate(Activity filter, int label, int year, int month, int day) {
        filter.findViewById(label).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        if (!((TextView) filter.findViewById(label)).getText().toString().startsWith(String.format("%02d-%02d", day, month))) {
            throw new AssertionError("no date picked");
        }
    }
}
