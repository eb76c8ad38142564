/*
 * The start: runs the app under Robolectric (its host here) against the monitoring-server
 * stand-in. It does the host's part and no more: starts the server on 127.0.0.1, stores its
 * address as the connection screen does, grants the runtime permissions as a user answering the
 * dialogs, starts SplashActivity, and then brings up each screen the app starts, printing its
 * class and visible texts. Where a screen waits for the user it takes the path a new user takes:
 * the first language button, Accept on the terms. It ends on HomeActivity with its tabs and drawer
 * options. Not a test: run it with  mvn -q test -Dtest=Launcher  (README).
 */
package stubserver;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.flowinit.SplashActivity;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.sharedpreferences.loginpref.LoginSharedPreferenceRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

    /** The demo device of stubs/server/data.json: the id this phone is known by. */
    private static final String DEVICE_IMEI = "357715081358766";

    @Test
    public void run() throws Exception {
        MonitoringServer server = new MonitoringServer(new File("stubs/server/data.json"));
        int port = server.start(Integer.getInteger("port", 0));
        System.out.println("Monitoring server stand-in on " + server.getIp() + ":" + port);
        try {
            Application app = RuntimeEnvironment.getApplication();
            LoginSharedPreferenceRepository.setIp(server.getIp());
            LoginSharedPreferenceRepository.setPort(String.valueOf(port));
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("imei", DEVICE_IMEI).commit();
            Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                    Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS,
                    Manifest.permission.WRITE_CONTACTS, Manifest.permission.SYSTEM_ALERT_WINDOW,
                    Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);

            Activity current = show(Robolectric.buildActivity(SplashActivity.class).setup().get());
            for (int step = 0; step < 12 && !(current instanceof HomeActivity); step++) {
                Intent next = waitForNextActivity();
                if (next == null) {
                    act(current);
                    next = waitForNextActivity();
                }
                if (next == null) break;
                current = show(Robolectric.buildActivity(activityClass(next), next).setup().get());
            }
            if (current instanceof HomeActivity) {
                settle(3000);
                TabLayout tabs = current.findViewById(R.id.sliding_tabs);
                List<String> names = new ArrayList<>();
                for (int i = 0; tabs != null && i < tabs.getTabCount(); i++) names.add(String.valueOf(tabs.getTabAt(i).getText()));
                System.out.println("  tabs: " + names);
                RecyclerView menu = current.findViewById(R.id.menuList);
                System.out.println("  drawer: " + (menu == null ? "[]" : texts(menu)));
            }
            System.out.println("Requests the server received: " + server.requests("").size());
        } finally {
            server.stop();
        }
    }

    /** What a new user does on a screen that waits: picks the first language, accepts the terms. */
    private static void act(Activity a) {
        for (int id : new int[]{R.id.btn_spanish, R.id.act_terms_btn_accept}) {
            View v = a.findViewById(id);
            if (v != null && v.isShown()) {
                System.out.println("  user taps: " + a.getResources().getResourceEntryName(id));
                v.performClick();
                return;
            }
        }
    }

    private static Activity show(Activity a) {
        settle(2500);
        System.out.println("Screen: " + a.getClass().getName());
        System.out.println("  shows: " + texts(a.getWindow().getDecorView()));
        return a;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent i) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
    }

    private static Intent waitForNextActivity() {
        for (int i = 0; i < 100; i++) {
            Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) return next;
            settle(100);
        }
        return null;
    }

    /** Lets the app's clock run for that long while its network threads work. */
    private static void settle(long millis) {
        for (long t = 0; t < millis; t += 100) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }
}
