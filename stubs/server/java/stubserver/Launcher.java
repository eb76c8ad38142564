/*
 * The start: runs the app under Robolectric (its host here) against the monitoring-server
 * stand-in. It does the host's part and no more: starts the server on 127.0.0.1, stores its
 * address as the connection screen does, grants the runtime permissions as a user answering the
 * dialogs, starts SplashActivity, and then brings up each screen the app starts, printing its
 * class and visible texts. Where a screen waits for the user it takes the path a new user takes:
 * the first language button, Accept on the terms. It ends on HomeActivity with its tabs and drawer
 * options. The device id, the permissions and the waiting are the tests' (ServerTestBase). Not a
 * test: run it with  mvn -q test -Dtest=Launcher  (README).
 */
package stubserver;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.ServerTestBase;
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
import java.util.ArrayList;
import java.util.List;

import static com.renvatro.android.smartpanicsNG.ServerTestBase.settle;
import static com.renvatro.android.smartpanicsNG.ServerTestBase.texts;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void run() throws Exception {
        MonitoringServer server = new MonitoringServer(new File("stubs/server/data.json"));
        int port = server.start(Integer.getInteger("port", 0));
        System.out.println("Monitoring server stand-in on " + server.getIp() + ":" + port);
        try {
            LoginSharedPreferenceRepository.setIp(server.getIp());
            LoginSharedPreferenceRepository.setPort(String.valueOf(port));
            // The demo device of stubs/server/data.json (ServerTestBase.IMEI) with every permission granted.
            ServerTestBase.grantPermissions();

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

    private static Activity show(Activity a) throws InterruptedException {
        settle(2500);
        System.out.println("Screen: " + a.getClass().getName());
        System.out.println("  shows: " + texts(a.getWindow().getDecorView()));
        return a;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent i) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
    }

    private static Intent waitForNextActivity() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) return next;
            settle(100);
        }
        return null;
    }
}
