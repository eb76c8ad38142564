/*
 * Builds the weekly schedule chart from a one-entry schedule that Gson parses, then checks the
 * size the chart measures and that it rejects a time without minutes.
 */
package com.renvatro.android.smartpanicsNG.features.view;

import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvatro.android.smartpanicsNG.ServerTestBase;
import com.renvatro.android.smartpanicsNG.domain.awcc.AwccHorario;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** The weekly schedule chart (J77). */
public class ReporteGraficoTest extends ServerTestBase {

    /**
     * Gson turns the JSON into a list with one AwccHorario that opens and closes on day 2 at the
     * given times.
     */
    private static List<AwccHorario> schedule(String open, String close) {
        return new Gson().fromJson("[{\"diaApertura\":2,\"horaApertura\":\"" + open + "\",\"diaCierre\":2,\"horaCierre\":\"" + close + "\"}]",
                new TypeToken<List<AwccHorario>>() {}.getType());
    }

    @Test
    public void theChartTakesWholeColumnsOfTheGivenWidthAndOneRowPerDay() {
        ReporteGrafico chart = new ReporteGrafico(RuntimeEnvironment.getApplication(), schedule("08:30", "18:00"));
        chart.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        // Of the 400 px offered exactly, the chart takes 396, keeping only whole columns.
        assertEquals(396, chart.getMeasuredWidth());
        float density = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
        // There are 8 rows of 20 dp each, and each row is rounded to whole pixels with +0.5f. At
        // density 1 that gives 8 × 20 = 160 px.
        assertEquals(8 * (int) (20 * density + 0.5f), chart.getMeasuredHeight());
    }

    @Test(expected = ArrayIndexOutOfBoundsException.class)
    public void anHourWithoutMinutesIsRefused() {
        // "0830" has no colon before the minutes, and the constructor fails with
        // ArrayIndexOutOfBoundsException.
        new ReporteGrafico(RuntimeEnvironment.getApplication(), schedule("0830", "18:00"));
    }
}
