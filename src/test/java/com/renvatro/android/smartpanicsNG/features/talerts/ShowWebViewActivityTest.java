package com.renvatro.android.smartpanicsNG.features.talerts;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.ServerTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ShowWebViewActivityTest extends ServerTestBase {

    private ShowWebViewActivity activity;
    private WebView web;

    @Before
    public void login() throws Exception {
        logIn();
    }

    private void open(String from, String url) {
        activity = Robolectric.buildActivity(ShowWebViewActivity.class,
                new Intent().putExtra("from_activity", from).putExtra("EXTRA_URL", url)).setup().get();
        web = activity.findViewById(R.id.fra_alerts_webview);
    }

    /**
     * Returns the last URL handed to the web view, or null while nothing has been loaded.
     */
    private String loaded() {
        return Shadows.shadowOf(web).getLastLoadedUrl();
    }

    private ShadowLocationManager location() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class));
    }

    @Test
    public void loadsTheAlertPageWithTheUsersValuesAndSharesShareLinks() {
        // Each brace placeholder is replaced by the logged-in user's value, with account 100 for
        // {iduenta}.
        open("act_my_alerts", server.base() + "/landing?imei={imei}&cuenta={iduenta}&user={username}&token={token}");
        assertEquals("ALERTS", ((TextView) activity.findViewById(R.id.act_event_estaqui_txt_title)).getText().toString());
        String url = loaded();
        // Only the prefix is compared, because a _dc value is appended last and the test does not
        // fix it.
        assertTrue(url, url.startsWith(server.base() + "/landing?imei=" + IMEI + "&cuenta=100&user=Ana Test&token=token-ana&_dc="));
        // appLog(-1) must not contain the token, even though the loaded URL does.
        assertFalse(appLog(-1), appLog(-1).contains("token-ana")); // the log keeps the page as given

        assertTrue(Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "share://" + server.base() + "/landing"));
        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(server.base() + "/landing", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aPageAskingForThePositionLoadsOnceTheFixArrives() throws Exception {
        location().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        open("act_polls", server.base() + "/landing?lat={latitud}&lon={longitud}&token={token}");
        assertEquals("POLLS", ((TextView) activity.findViewById(R.id.act_event_estaqui_txt_title)).getText().toString());
        // With the GPS provider on and no position yet, nothing is loaded.
        assertEquals(null, loaded());
        gpsFix(-34.6037, -58.3816, 12);
        // The position's latitude and longitude fill the two placeholders as given, followed by
        // the token and _dc.
        assertTrue(loaded(), loaded().startsWith(server.base() + "/landing?lat=-34.6037&lon=-58.3816&token=token-ana&_dc="));
        assertFalse(appLog(-1), appLog(-1).contains("token-ana"));
    }

    @Test
    public void withTheGpsOffCancellingThePromptLoadsThePageWithoutThePosition() {
        location().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        open("act_my_alerts", server.base() + "/landing?lat={latitud}&lon={longitud}");
        // With GPS off, opening the screen shows a prompt, and the negative button cancels it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The load after cancelling is posted, so the looper is idled before the URL is read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loaded(), loaded().startsWith(server.base() + "/landing?lat=&lon=&_dc="));
    }
}
