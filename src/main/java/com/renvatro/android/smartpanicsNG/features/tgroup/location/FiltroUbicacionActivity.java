/*
 * Lets the user pick one location filter from a list and returns it to the calling screen as an
 * activity result. findAndInitViews adds the option views to a layout and gives them one shared
 * click listener, which keeps the single current choice in typeSelected. The filter button passes
 * that choice to setFilter. setFilter turns the option id into a location limit and an optional
 * millisecond time window, checks the custom date range, and puts a display name, the limit and
 * both bounds in the result Intent under the FILTER_* keys before finishing.
 */
package com.renvatro.android.smartpanicsNG.features.tgroup.location;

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

public class FiltroUbicacionActivity extends RenvaTroActivity {

    static final String TAG = FiltroUbicacionActivity.class.getSimpleName();
    /**
     * Keys of the extras the caller reads from the result Intent set in setFilter.
     */
    public static final String FILTER_NAME = "FILTER_NAME";
    public static final String FILTER_LIMIT = "FILTER_LIMIT";
    public static final String FILTER_DATE_FROM = "FILTER_DATE_FROM";
    public static final String FILTER_DATE_TO = "FILTER_DATE_TO";

    AppCompatButton filterButton;
    LinearLayout typeLayout;
    List<FilterOption> typeList;
    /**
     * Null until the user taps an option; while it is null the filter button only shows a toast.
     */
    FilterOption typeSelected;

    /**
     * Ids given to each FilterOption and matched again by the switch in setFilter, so each must
     * stay distinct.
     */
    private final int OPTION_LAST_LOCATION = 1;
    private final int OPTION_LAST_30_LOCATIONS = 2;
    private final int OPTION_LAST_10_MINUTES = 3;
    private final int OPTION_LAST_HOUR = 4;
    private final int OPTION_LAST_10_HOURS = 5;
    private final int OPTION_LAST_DAY = 6;
    private final int OPTION_ENTRE_FECHAS = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filtro_ubicacion);

        Log.d(TAG, "onCreate");

        setBackgroundImage();
        findAndInitViews();
    }


    @Override
    protected void findAndInitViews() {
        typeLayout = findViewById(R.id.layout_type);

        filterButton = findViewById(R.id.button_filter);
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (typeSelected != null)
                    setFilter(typeSelected);
                else
                    Toast.makeText(FiltroUbicacionActivity.this, R.string.select_filter, Toast.LENGTH_LONG).show();
            }
        });

        typeList = new ArrayList<>();

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast holds because this listener is attached only to the entries of
                // typeList, which are all FilterOption instances, FilterOptionDate included.
                FilterOption option = (FilterOption) v;
                // Tapping the option that is already selected changes nothing, so a choice can be
                // swapped but not cleared. Unselecting the previous option first keeps at most one
                // option highlighted.
                if (typeSelected != option) {
                    if (typeSelected != null)
                        typeSelected.setSelected(false);
                    typeSelected = option;
                    typeSelected.setSelected(true);
                }
            }
        };

        FilterOption option;

        // Tipos de filtro para seleccionar si se visualiza ultima ubicación, ultimas 30 ubicaciones,
        // ultimos 10 minutos, etc.

        option = new FilterOption(this, getString(R.string.last_location_android), OPTION_LAST_LOCATION);
        typeList.add(option);
        typeLayout.addView(option);

        option = new FilterOption(this, getString(R.string.last_30_locations_android), OPTION_LAST_30_LOCATIONS);
        typeList.add(option);
        typeLayout.addView(option);

        option = new FilterOption(this, getString(R.string.last_10_minutes_android), OPTION_LAST_10_MINUTES);
        typeList.add(option);
        typeLayout.addView(option);

        option = new FilterOption(this, getString(R.string.last_hour_android), OPTION_LAST_HOUR);
        typeList.add(option);
        typeLayout.addView(option);

        option = new FilterOption(this, getString(R.string.last_10_hours_android), OPTION_LAST_10_HOURS);
        typeList.add(option);
        typeLayout.addView(option);

        option = new FilterOption(this, getString(R.string.last_day_android), OPTION_LAST_DAY);
        typeList.add(option);
        typeLayout.addView(option);

        // The between-dates entry is a FilterOptionDate so that setFilter can cast it back and
        // read the user's from and to dates.
        final FilterOptionDate optionDate = new FilterOptionDate(this, getString(R.string.between_dates), OPTION_ENTRE_FECHAS);

        typeList.add(optionDate);
        typeLayout.addView(optionDate);

        // The listeners are attached only after every option is in typeList, and all of them share
        // the same instance.
        for (FilterOption filterOption : typeList)
            filterOption.setOnClickListener(clickListener);
    }


    //Método que devuelve el filtro seleccionado como resultado de la actividad
    private void setFilter(FilterOption filterOption) {
        // The limit of 100 stays in force for every time-window option, including between-dates;
        // only the first two options lower it. A bound left at -1 marks that no time bound
        // applies.
        int numLocations = 100;
        long fDateFrom = -1, fDateTo = -1;

        switch (filterOption.getFilterId()) {
            case OPTION_LAST_LOCATION:
                numLocations = 1;
                break;
            case OPTION_LAST_30_LOCATIONS:
                numLocations = 30;
                break;
            // Each time window ends now and starts by moving the same Calendar back, for example
            // 12:00 becomes 11:50 for the ten-minute option.
            case OPTION_LAST_10_MINUTES:
                Calendar cal = Calendar.getInstance();
                fDateTo = cal.getTimeInMillis();
                cal.add(Calendar.MINUTE, -10);
                fDateFrom = cal.getTimeInMillis();
                break;
            case OPTION_LAST_HOUR:
                cal = Calendar.getInstance();
                fDateTo = cal.getTimeInMillis();
                cal.add(Calendar.HOUR_OF_DAY, -1);
                fDateFrom = cal.getTimeInMillis();
                break;
            case OPTION_LAST_10_HOURS:
                cal = Calendar.getInstance();
                fDateTo = cal.getTimeInMillis();
                cal.add(Calendar.HOUR_OF_DAY, -10);
                fDateFrom = cal.getTimeInMillis();
                break;
            case OPTION_LAST_DAY:
                cal = Calendar.getInstance();
                fDateTo = cal.getTimeInMillis();
                // Moving DAY_OF_MONTH back by one gives the same clock time on the previous day,
                // for example 09:30 today becomes 09:30 yesterday.
                cal.add(Calendar.DAY_OF_MONTH, -1);
                fDateFrom = cal.getTimeInMillis();
                break;
            case OPTION_ENTRE_FECHAS:
                FilterOptionDate optionDate = (FilterOptionDate) filterOption;
                fDateFrom = optionDate.getDateFrom();

                cal = Calendar.getInstance();
                // Only the day-of-month field of today is kept for the comparison below.
                int day = cal.get(Calendar.DATE);
                cal.get(Calendar.MONTH);
                cal.get(Calendar.YEAR);

                cal.setTime(new Date(optionDate.getDateTo()));

                // If the chosen end falls on a different day of the month than today, its time is
                // pushed to 23:59 so that the whole day is covered. If it is today, the picked
                // time is kept, because 23:59 today would fail the future check below.
                if (cal.get(Calendar.DATE) != day) {
                    cal.set(Calendar.HOUR_OF_DAY, 23);
                    cal.set(Calendar.MINUTE, 59);
                    Log.i("DATE", "Es diferente dia");
                } else
                    Log.i("DATE", "Es el mismo dia");

                fDateTo = cal.getTime().getTime();

                // The range is rejected if either date is unset, the end comes before the start,
                // or the end is later than now. The method then returns before setResult and
                // finish, so the screen stays open for correction.
                if(fDateFrom == -1 || fDateTo == -1 || fDateTo < fDateFrom || fDateTo > new Date().getTime()) {
                    Toast.makeText(FiltroUbicacionActivity.this, R.string.range_invalid_android, Toast.LENGTH_LONG).show();
                    return;
                }

                break;
        }

        Intent intent = new Intent();

        if(filterOption.getFilterId() == OPTION_ENTRE_FECHAS){
            // For the between-dates option, the name also shows both bounds as dd-MM-yyyy HH:mm
            // joined by " - ". Locale.US keeps the digits ASCII.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US);
            String dateRange = dateFormat.format(new Date(fDateFrom)) + " - " + dateFormat.format(new Date(fDateTo));
            intent.putExtra(FILTER_NAME, filterOption.getTitle() + ", " + dateRange);
        }
        else{
            intent.putExtra(FILTER_NAME, filterOption.getTitle());
        }

        intent.putExtra(FILTER_LIMIT, numLocations);
        intent.putExtra(FILTER_DATE_FROM, fDateFrom);
        intent.putExtra(FILTER_DATE_TO, fDateTo);
        // RESULT_OK is reached only after validation has passed, and finish returns the Intent to
        // the caller.
        setResult(Activity.RESULT_OK, intent);

        finish();
    }

}
