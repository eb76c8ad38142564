/*
 * Tests the historic report reached from account 100's hub. The report loads in pages of 30 from
 * the server, and a filter screen opened for a result narrows it by alert type and date range. The
 * filter screen's result is passed back through the base class's openFilter and applyFilter, which
 * reload the list. The filter screen must refuse an incomplete choice and an end date before the
 * start date.
 */
package com.renvatro.android.smartpanicsNG.features.taccount;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.taccount.events.EventosCuentaFragment;
import com.renvatro.android.smartpanicsNG.features.taccount.events.FiltroEventosCuentaActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import stubserver.MonitoringServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * A tall screen lets the ListView lay out every row, so child counts match the data.
 */
@Config(qualifiers = "h1200dp")
public class ReporteHistoricoCuentaActivityTest extends AccountTestBase {

    @Test
    public void reportPagesAllEventsThenFiltersEmergenciesBetweenDates() throws Exception {
        ReporteHistoricoCuentaActivity screen = openEntry(R.string.historic_report, ReporteHistoricoCuentaActivity.class);
        View page = fragment(screen, EventosCuentaFragment.class).getView();
        final ListView events = page.findViewById(R.id.listEventos);
        waitFor("the report", () -> events.getChildCount() == 6);
        assertEquals(Arrays.asList("10/12/2026", "10/12/2026 09:28:00", "E120", "Panic"), texts(events).subList(0, 4));
        // The first page asks for 30 rows.
        assertEquals("30", server.requests("ReporteHistorico").get(0).query.get("limit"));

        FiltroEventosCuentaActivity filter = openFilter(screen, page.findViewById(R.id.fra_mov_lay_bar_filter));
        choose(filter, 1, 3);
        // pickDate takes year, month and day: 8 December 2026.
        pickDate(filter, R.id.filter_option_from, 2026, 12, 8);
        pickDate(filter, R.id.filter_option_to, 2026, 12, 10);
        applyFilter(screen, filter);
        waitFor("the filtered report", () -> events.getChildCount() == 2);
        assertEquals(Arrays.asList("10/12/2026", "10/12/2026 09:28:00", "E120", "Panic"), texts(events));
        // The bar shows the chosen type and the dates day-first.
        assertEquals("Emergency, 08-12-2026 - 10-12-2026", ((TextView) page.findViewById(R.id.frag_ubi_txt_filter)).getText().toString());
        List<MonitoringServer.Request> asked = server.requests("ReporteHistorico");
        MonitoringServer.Request last = asked.get(asked.size() - 1);
        // The server gets alert type 1 and month-first dates; the end date gets 23:59:59 so events
        // on 10 December are included.
        assertEquals(Arrays.asList("1", "12-08-2026", "12-10-2026 23:59:59"),
                Arrays.asList(last.query.get("Alertas"), last.query.get("FechaDesde"), last.query.get("FechaHasta")));
    }

    @Test
    public void filterScreenRejectsAMissingChoiceAndAReversedRange() throws Exception {
        ReporteHistoricoCuentaActivity screen = openEntry(R.string.historic_report, ReporteHistoricoCuentaActivity.class);
        FiltroEventosCuentaActivity filter = openFilter(screen,
                fragment(screen, EventosCuentaFragment.class).getView().findViewById(R.id.fra_mov_lay_bar_filter));
        // Leaves one choice unset, so the filter must not close.
        choose(filter, 0, -1);
        filter.findViewById(R.id.button_filter).performClick();
        assertEquals("Complete the filter", ShadowToast.getTextOfLatestToast());

        choose(filter, -1, 3);
        pickDate(filter, R.id.filter_option_from, 2026, 12, 10);
        // The end date, the 8th, comes before the start date, the 10th.
        pickDate(filter, R.id.filter_option_to, 2026, 12, 8);
        filter.findViewById(R.id.button_filter).performClick();
        assertEquals("Invalid date range", ShadowToast.getTextOfLatestToast());
        // Neither rejection closes the filter screen, so no result reaches the report.
        assertFalse(filter.isFinishing());
    }
}
