/*
 * Drives the account events screen, a pager of fragments for the last event, the event list, the
 * event map and the observations, against the stub monitoring server. The first test reads each
 * page in turn. The second narrows the map through the filter screen and expects a label in place
 * of the map. The third seeds extra history rows and pages through them after a date filter. It
 * makes one page request fail by pointing the app at a closed port, then checks that loaded rows
 * survive activity recreation.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.events;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonParser;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.taccount.AccountTestBase;
import com.renvatro.android.smartpanicsNG.features.taccount.ObservacionesCuentaFragment;
import com.renvatro.android.smartpanicsNG.features.taccount.UltimoEventoCuentaFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.annotation.Config;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.FolderOverlay;
import org.osmdroid.views.overlay.Marker;

import java.util.Arrays;
import java.util.List;

import stubserver.MonitoringServer;

import static org.junit.Assert.assertEquals;

/**
 * A 1200dp-tall screen lets the list lay out more rows at once, and the waits below count laid-out
 * children rather than adapter items.
 */
@Config(qualifiers = "h1200dp")
public class EventosCuentaActivityTest extends AccountTestBase {

    @Test
    public void tabsShowTheLastEventTheLatestEventsByDayTheirPlaceAndTheObservations() throws Exception {
        EventosCuentaActivity screen = openEntry(R.string.account_events, EventosCuentaActivity.class);
        assertEquals(Arrays.asList("Code: E120 Panic", "Date/time: 10/12/2026 09:28:00"),
                texts(fragment(screen, UltimoEventoCuentaFragment.class).getView()));

        View list = fragment(screen, EventosCuentaFragment.class).getView();
        final ListView events = list.findViewById(R.id.listEventos);
        // The wait counts the list's laid-out children; the twelve strings checked next are read
        // from those children.
        waitFor("the events", () -> events.getChildCount() == 6);
        assertEquals(Arrays.asList("10/12/2026", "09:28:00", "E120", "Panic", "09/12/2026", "08:01:00", "R401", "Opening",
                "08/12/2026", "22:15:00", "E401", "Closing"), texts(events));
        assertEquals("Last 20 events", ((TextView) list.findViewById(R.id.frag_ubi_txt_filter)).getText().toString());
        MonitoringServer.Request asked = server.requests("ReporteHistorico").get(0);
        // The first history request asks for account 100, page 1 and 20 rows, which matches the
        // "Last 20 events" label above.
        assertEquals(Arrays.asList("100", "1", "20"), Arrays.asList(asked.query.get("Cuentas"), asked.query.get("page"), asked.query.get("limit")));

        ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(3);
        final MapView map = fragment(screen, MapaEventosCuentaFragment.class).getView().findViewById(R.id.fra_mov_mapview);
        // The map gets its overlay only after the events load, so a non-empty overlay list marks
        // the load. The one marker is then checked to within 1e-6 degrees.
        waitFor("the event's place", () -> !map.getOverlays().isEmpty());
        List<?> points = ((FolderOverlay) map.getOverlays().get(0)).getItems();
        assertEquals(1, points.size());
        assertEquals(-34.6037, ((Marker) points.get(0)).getPosition().getLatitude(), 1e-6);
        assertEquals(-58.3816, ((Marker) points.get(0)).getPosition().getLongitude(), 1e-6);

        final View observations = fragment(screen, ObservacionesCuentaFragment.class).getView();
        // The observations load on their own, so the test waits until that text appears among the
        // fragment's views.
        waitFor("the observations", () -> texts(observations).contains("Key holder: neighbour at number 12. Dog in the garden."));
    }

    @Test
    public void mapFilteredToNonEmergencyEventsShowsNoLocations() throws Exception {
        EventosCuentaActivity screen = openEntry(R.string.account_events, EventosCuentaActivity.class);
        ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(2);
        View page = fragment(screen, MapaEventosCuentaFragment.class).getView();
        final MapView map = page.findViewById(R.id.fra_mov_mapview);
        waitFor("the event's place", () -> !map.getOverlays().isEmpty());

        // Opens the filter from the map page's own filter bar. The choice made with choose(filter,
        // 2, 1) shows below as Alertas=0 and a limit of 100 in the last request, and as
        // "Non-emergency, Last 100 events" in the label.
        FiltroEventosCuentaActivity filter = openFilter(screen, page.findViewById(R.id.fra_mov_lay_bar_filter));
        choose(filter, 2, 1);
        applyFilter(screen, filter);
        final View noLocations = page.findViewById(R.id.labelNoLocations);
        // When the filtered events give no locations, the label becomes visible and the map is set
        // to GONE rather than drawn empty.
        waitFor("the no-locations label", () -> noLocations.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, map.getVisibility());
        assertEquals("Non-emergency, Last 100 events", ((TextView) page.findViewById(R.id.frag_ubi_txt_filter)).getText().toString());
        List<MonitoringServer.Request> asked = server.requests("ReporteHistorico");
        // Requests are recorded in order, so the last one is the request sent after the filter was
        // applied.
        MonitoringServer.Request last = asked.get(asked.size() - 1);
        assertEquals(Arrays.asList("0", "100"), Arrays.asList(last.query.get("Alertas"), last.query.get("limit")));
    }

    @Test
    public void aFailedPageIsAskedForAgainAndEveryPageOutlivesTurning() throws Exception {
        // Adds 35 rows on 20/11/2026 at half-hour steps. i / 2 gives the hour and i % 2 * 30 the
        // minute, so i = 0 is 00:00, i = 1 is 00:30 and i = 34 is 17:00.
        for (int i = 0; i < 35; i++) {
            server.rows("ReporteHistorico").add(JsonParser.parseString(String.format("{cuentaId:'100',rec_tfechahora:'2026-11-20 %02d:%02d:00',"
                    + "webCliente:1,alarma:'E130',descripcion:'Burglary',latitud:'',longitud:'',alerta:1,tipo:''}", i / 2, i % 2 * 30)));
        }
        ActivityController<EventosCuentaActivity> screen = Robolectric.buildActivity(EventosCuentaActivity.class, entryIntent(R.string.account_events)).setup();
        // Between dates there is no limit: 39 events, 30 a page.
        FiltroEventosCuentaActivity filter = openFilter(screen.get(), fragment(screen.get(), EventosCuentaFragment.class).getView().findViewById(R.id.fra_mov_lay_bar_filter));
        choose(filter, 0, 3);
        pickDate(filter, R.id.filter_option_from, 2026, 11, 1);
        pickDate(filter, R.id.filter_option_to, 2026, 12, 10);
        applyFilter(screen.get(), filter);
        // The first page of 30 events gives an adapter count of 33, so three items sit beside the
        // events. After the second page, 42 fits 39 events plus those same three.
        waitFor("the first page", () -> events(screen).getAdapter().getCount() == 33);
        // The count is asserted right after recreate() without waiting, so the rows must come back
        // with the recreated fragment itself.
        screen.recreate();
        assertEquals(33, events(screen).getAdapter().getCount());
        // Lets pending work on the screen run before the server address is changed.
        settle(500);

        // With a closed port, the next page request cannot connect. Selecting index 32, the last
        // of the 33 items, is what asks for page 2.
        usePort(closedPort());
        events(screen).setSelection(32);
        waitFor("the failed page", () -> ShadowToast.showedToast(string(R.string.connection_error_android)));
        usePort(String.valueOf(server.getPort()));
        // Once the real port is restored, selecting the same last row must ask for the failed page
        // again; the page=2 query below confirms it.
        events(screen).setSelection(32);
        waitFor("the second page", () -> events(screen).getAdapter().getCount() == 42);
        List<MonitoringServer.Request> asked = server.requests("ReporteHistorico");
        assertEquals("2", asked.get(asked.size() - 1).query.get("page"));

        // A second recreation must keep both pages, all 42 items, again without a wait.
        screen.recreate();
        assertEquals(42, events(screen).getAdapter().getCount());
    }

    /**
     * Looks the list up afresh through the controller each time, because recreate() replaces the
     * activity and all its views.
     */
    private static ListView events(ActivityController<EventosCuentaActivity> screen) {
        return fragment(screen.get(), EventosCuentaFragment.class).getView().findViewById(R.id.listEventos);
    }
}
