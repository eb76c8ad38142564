/*
 * Lets the user pick an event type and a count or date option for account events, then returns the
 * choice to the calling activity as Intent extras. findAndInitViews builds two groups of
 * FilterOption views, and each group has a single-choice click listener that stores the pick in
 * typeSelected or dateSelected. The filter button needs a pick in both groups before it calls
 * setFilter. setFilter maps the two filter ids to alert, type, limit and a millisecond date range,
 * checks a custom range, and finishes with RESULT_OK. An incomplete or invalid choice only shows a
 * toast and keeps the screen open.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.events;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.view.FilterOption;
import com.renvatro.android.smartpanicsNG.features.view.FilterOptionDate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FiltroEventosCuentaActivity extends RenvaTroActivity {

    static final String TAG = FiltroEventosCuentaActivity.class.getSimpleName();

    /**
     * Extra keys under which setFilter puts its result; the calling activity reads the filter back
     * with these same names.
     */
    public static final String FILTER_NAME = "FILTER_NAME";
    public static final String FILTER_ALERT = "FILTER_ALERT";
    public static final String FILTER_LIMIT = "FILTER_LIMIT";
    public static final String FILTER_TYPE = "FILTER_TYPE";
    public static final String FILTER_DATE_FROM = "FILTER_DATE_FROM";
    public static final String FILTER_DATE_TO = "FILTER_DATE_TO";

    // Opciones de Filtros:
    private final int OPTION_TODOS = 1;
    /**
     * Ids given to each FilterOption and read back with getFilterId in setFilter's switches. Only
     * their distinctness matters, which is why the 20-events id can be 10 out of sequence.
     */
    private final int OPTION_EMERGENCIA = 2;
    private final int OPTION_NO_EMERGENCIA = 3;
    private final int OPTION_APERTURAS = 4;
    private final int OPTION_CIERRES = 5;
    private final int OPTION_APERTURAS_Y_CIERRES = 6;
    private final int OPTION_20_EVENTOS = 10;
    private final int OPTION_100_EVENTOS = 7;
    private final int OPTION_1_MONTH = 8;
    private final int OPTION_ENTRE_FECHAS = 9;

    // Variables:
    AppCompatButton filterButton;
    LinearLayout typeLayout;
    LinearLayout dateLayout;
    List<FilterOption> typeList;
    List<FilterOption> dateList;
    FilterOption typeSelected;
    FilterOption dateSelected;

    /**
     * Views must exist before findAndInitViews runs, so the layout is set first.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filtro_eventos_cuenta);

        Log.d(TAG, "onCreate");

        // Fondo.
        setBackgroundImage();

        findAndInitViews();

    }

    /**
     * The layout must contain layout_type, layout_date and button_filter, or the later calls on
     * these views fail.
     */
    protected void findAndInitViews() {

        typeLayout = findViewById(R.id.layout_type);
        dateLayout = findViewById(R.id.layout_date);
        filterButton = findViewById(R.id.button_filter);
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both groups must have a choice, since setFilter reads getFilterId from each
                // without a null check.
                if(typeSelected == null || dateSelected == null) {
                    Toast.makeText(FiltroEventosCuentaActivity.this, R.string.filter_incomplete_android, Toast.LENGTH_LONG).show();
                } else {
                    setFilter(typeSelected, dateSelected);
                }
            }
        });

        // The lists keep the created options so that the click listeners can be attached in one
        // loop after all options exist.
        typeList = new ArrayList<>();
        View.OnClickListener typeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast holds because this listener is attached only to the views in typeList.
                FilterOption option = (FilterOption)v;
                // Tapping the option already chosen changes nothing. Tapping another one clears
                // the old highlight before marking the new one, so at most one type is selected.
                if(typeSelected != option) {
                    if(typeSelected != null) {
                        typeSelected.setSelected(false);
                    }
                    typeSelected = option;
                    typeSelected.setSelected(true);
                }
            }
        };

        dateList = new ArrayList<>();
        View.OnClickListener dateClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FilterOption option = (FilterOption)v;
                // Same single-choice rule as the type group, applied to the count and date
                // options.
                if(dateSelected != option) {
                    if(dateSelected != null) {
                        dateSelected.setSelected(false);
                    }
                    dateSelected = option;
                    dateSelected.setSelected(true);
                }
            }
        };

        FilterOption option;

        option = new FilterOption(this, getString(R.string.all), OPTION_TODOS);
        typeList.add(option);
        typeLayout.addView(option);

        option = new FilterOption(this, getString(R.string.emergency), OPTION_EMERGENCIA);
        typeList.add(option);
        typeLayout.addView(option);

        option = new FilterOption(this, getString(R.string.non_emergency), OPTION_NO_EMERGENCIA);
        typeList.add(option);
        typeLayout.addView(option);

        FilterOptionDate optionDate;

        option = new FilterOption(this, getString(R.string.events_20_android), OPTION_20_EVENTOS);
        dateList.add(option);
        dateLayout.addView(option);
        option = new FilterOption(this, getString(R.string.events_100), OPTION_100_EVENTOS);
        dateList.add(option);
        dateLayout.addView(option);
        option = new FilterOption(this, getString(R.string.month_up_today), OPTION_1_MONTH);
        dateList.add(option);
        dateLayout.addView(option);
        // The between-dates entry is the only FilterOptionDate, which is what lets setFilter cast
        // it when its id is OPTION_ENTRE_FECHAS.
        optionDate = new FilterOptionDate(this, getString(R.string.between_dates), OPTION_ENTRE_FECHAS);
        dateList.add(optionDate);
        dateLayout.addView(optionDate);

        for(FilterOption op : typeList) {
            op.setOnClickListener(typeClickListener);
        }

        for(FilterOption op : dateList) {
            op.setOnClickListener(dateClickListener);
        }

    }

    /**
     * Setear filtro
     * @param typeOption
     * @param dateOption
     */
    private void setFilter(FilterOption typeOption, FilterOption dateOption) {
        // alert stays -1 and type stays empty for options that set neither. For example, Emergency
        // gives alert 1 and type "".
        int alert = -1;
        int typeEvento = typeOption.getFilterId();
        String type = "";
        switch (typeEvento) {
            case OPTION_TODOS:
                break;
            case OPTION_EMERGENCIA:
                alert = 1;
                break;
            case OPTION_NO_EMERGENCIA:
                alert = 0;
                break;
            case OPTION_APERTURAS:
                type = "1";
                break;
            case OPTION_CIERRES:
                type = "2";
                break;
            case OPTION_APERTURAS_Y_CIERRES:
                type = "1,2";
                break;
        }
        // Count options set only limit and leave both dates at -1, while date options leave limit
        // at -1.
        int limit = -1;
        long dateFrom = -1;
        long dateTo = -1;
        int dateEvento = dateOption.getFilterId();
        switch (dateEvento) {
            case OPTION_20_EVENTOS:
                limit = 20;
                break;
            case OPTION_100_EVENTOS:
                limit = 100;
                break;
            case OPTION_1_MONTH:
                // Takes the range from the first day of the current month at 00:00:00 up to now,
                // in the device time zone. Chosen on the 15th at 10:00, it spans the 1st at
                // midnight through the 15th at 10:00.
                Calendar cal = Calendar.getInstance();
                dateTo = cal.getTimeInMillis();
                cal.set(Calendar.DAY_OF_MONTH, 1);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                dateFrom = cal.getTimeInMillis();
                break;
            case OPTION_ENTRE_FECHAS:
                FilterOptionDate optionDate = (FilterOptionDate)dateOption;
                dateFrom = optionDate.getDateFrom();
                dateTo = optionDate.getDateTo();
                // A range is rejected if either end is -1, if it ends before it starts, or if it
                // ends later than the current time. A rejected range returns without setting a
                // result.
                if(dateFrom == -1 || dateTo == -1 || dateTo < dateFrom || dateTo > new Date().getTime()) {
                    Toast.makeText(this, R.string.range_invalid_android, Toast.LENGTH_LONG).show();
                    return;
                }
                break;
        }

        Intent intent = new Intent();

        // For a custom range the label shows the real dates as "dd-MM-yyyy - dd-MM-yyyy".
        // Locale.US keeps the digits in ASCII. Any other option reuses that option's own title.
        if(dateOption.getFilterId() == OPTION_ENTRE_FECHAS) {
            SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
            String extraRange = format.format(new Date(dateFrom)) + " - " + format.format(new Date(dateTo));
            intent.putExtra(FILTER_NAME, typeOption.getTitle() + ", " + extraRange);
        } else {
            intent.putExtra(FILTER_NAME, typeOption.getTitle() + ", " + dateOption.getTitle());
        }
        intent.putExtra(FILTER_ALERT, alert);
        intent.putExtra(FILTER_LIMIT, limit);
        intent.putExtra(FILTER_TYPE, type);
        intent.putExtra(FILTER_DATE_FROM, dateFrom);
        intent.putExtra(FILTER_DATE_TO, dateTo);
        // The result reaches the activity that started this screen only through setResult followed
        // by finish. A rejected range returns earlier and never gets here.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }



}
