/*
 * Robolectric tests of the event detail screen, run against the test server from ServerTestBase
 * with a login before each test. Each test fetches an Evento through the event service, puts it in
 * the intent and builds the activity, then checks the text fields, the map, the media buttons and
 * the retry panel. Events the server lacks are first added as rows to its "evento" table. The
 * retry test stops the server after the fetch so the screen's own load fails, then starts it again
 * on the same port before pressing retry.
 */
package com.renvatro.android.smartpanicsNG.features.alarmiamhere.iamheredetail;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.ServerTestBase;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.model.Evento;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.multimedia.ImageViewActivity;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;

import org.junit.Before;
import org.junit.Test;
import org.osmdroid.views.MapView;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class IamHereDetailActivityTest extends ServerTestBase {

    @Before
    public void login() throws Exception {
        logIn();
    }

    /** The detail screen as the inbox opens it: the event fetched from the server and the message body. */
    private IamHereDetailActivity open(String eventId) {
        // blockingFirst holds the test thread until the server answers, so the intent always
        // carries a loaded Evento.
        Evento evento = ServiceGenerator.getEventoService().getEvento(eventId).blockingFirst();
        Intent intent = new Intent().putExtra(IamHereDetailActivity.EXTRA_EVENTO, evento)
                .putExtra(IamHereDetailActivity.EXTRA_MESSAGE, "A patrol is on its way.");
        // setup drives the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(IamHereDetailActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheEventItsPlaceAndOpensItsPicture() throws Exception {
        final IamHereDetailActivity a = open("41");
        // The address and multimedia arrive after setup returns, so the test polls until the main
        // layout shows and the address names the place.
        waitFor("the address and the multimedia", () -> a.layMain.getVisibility() == View.VISIBLE
                && a.txtAddress.getText().toString().contains("Obelisco"));
        assertEquals("I'm at the front door", a.txtTexto.getText().toString());
        assertEquals("A patrol is on its way.", a.txtMsg.getText().toString());
        assertEquals("Accuracy: 15m", a.txtAccuracy.getText().toString());
        assertEquals("Address: Obelisco, Av. 9 de Julio, Buenos Aires", a.txtAddress.getText().toString());
        MapView map = a.findViewById(R.id.fra_mov_mapview);
        // The map is expected at zoom 18, compared with a 0.01 tolerance.
        assertEquals(18.0, map.getZoomLevelDouble(), 0.01);
        assertEquals(2, map.getOverlays().size());
        // Event 41 is expected to enable the image button and leave the audio and video buttons
        // disabled.
        assertTrue(a.btnImg.isEnabled());
        assertFalse(a.btnAudio.isEnabled());
        assertFalse(a.btnVideo.isEnabled());

        a.btnImg.performClick();
        Intent image = waitForStartedActivity(ImageViewActivity.class);
        // The picture's URL is the server base followed by /ANDROID/event-41.png, read from
        // EXTRA_MULTI_URL.
        assertEquals(server.base() + "/ANDROID/event-41.png", image.getStringExtra(IamHereDetailActivity.EXTRA_MULTI_URL));
    }

    @Test
    public void anEventWithoutAccuracyOpensWithoutTheMap() throws Exception {
        // Has a latitude and longitude but no gps_rAccuracy property, so accuracy reads "N/A" and
        // the map stays invisible.
        JsonObject noAccuracy = new JsonObject();
        noAccuracy.addProperty("id", "43");
        noAccuracy.addProperty("text", "");
        noAccuracy.addProperty("gps_rLatitud", "-34.6037");
        noAccuracy.addProperty("gps_rLongitud", "-58.3816");
        server.rows("evento").add(noAccuracy);
        IamHereDetailActivity a = open("43");
        assertEquals("Accuracy: N/A", a.txtAccuracy.getText().toString());
        assertEquals(View.INVISIBLE, a.mapView.getVisibility());
    }

    @Test
    public void anEventWithoutPlaceHidesTheMapAndAFailedLoadOffersRetry() throws Exception {
        JsonObject noPlace = new JsonObject();
        noPlace.addProperty("id", "42");
        noPlace.addProperty("text", "");
        // All three location fields are present but empty strings.
        for (String k : new String[]{"gps_rLatitud", "gps_rLongitud", "gps_rAccuracy"}) noPlace.addProperty(k, "");
        server.rows("evento").add(noPlace);
        Evento evento = ServiceGenerator.getEventoService().getEvento("42").blockingFirst();
        // The port is kept so the server can come back at the same address the client already
        // uses.
        int port = server.getPort();
        server.stop();
        // Built without EXTRA_MESSAGE, and with the server down, so the screen's own load fails.
        final IamHereDetailActivity a = Robolectric.buildActivity(IamHereDetailActivity.class,
                new Intent().putExtra(IamHereDetailActivity.EXTRA_EVENTO, evento)).setup().get();
        // A failed load hides the text and main layouts (GONE) and leaves the map INVISIBLE.
        waitFor("the retry panel", () -> a.layRetry.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, a.mapView.getVisibility());
        assertEquals(View.GONE, a.layTexto.getVisibility());
        assertEquals(View.GONE, a.layMain.getVisibility());

        // The server must be up again before retry is pressed, or the second load would fail too.
        server.start(port);
        a.btnRetry.performClick();
        waitFor("the main view", () -> a.layMain.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.layRetry.getVisibility());
        // Event 42 carries no picture, so the image button stays disabled after the reload.
        assertFalse(a.btnImg.isEnabled());
    }
}
