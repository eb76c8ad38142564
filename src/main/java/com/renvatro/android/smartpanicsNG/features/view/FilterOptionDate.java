/*
 * Adds a second layout of from and to labels under the option row and shows it only while the
 * option is selected. A tap on either label opens a date picker, which stores that date as epoch
 * milliseconds in the device's time zone. The filter screen reads the stored values through
 * getDateFrom and getDateTo.
 */
package com.renvatro.android.smartpanicsNG.features.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The "between dates" option: once selected it shows a from and a to date, each picked with a
 * date picker. From is the start of its day; to is the end of its day, or now when that is today.
 * Both are epoch milliseconds, -1 while not picked.
 */
public class FilterOptionDate extends FilterOption {

    /**
     * Deselecting hides the dates but keeps these values.
     */
    private long dateFrom = -1;
    private long dateTo = -1;
    private final View layoutDates;
    private final SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

    public FilterOptionDate(Context context, String title, int filterId) {
        super(context, title, filterId);
        // Added to the same vertical layout, so it sits below the title row built by FilterOption.
        inflate(context, R.layout.view_filter_option_date, this);
        layoutDates = findViewById(R.id.filter_option_dates);
        final TextView labelFrom = findViewById(R.id.filter_option_from);
        final TextView labelTo = findViewById(R.id.filter_option_to);
        labelFrom.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(labelFrom, true);
            }
        });
        labelTo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(labelTo, false);
            }
        });
    }

    public long getDateFrom() {
        return dateFrom;
    }

    public long getDateTo() {
        return dateTo;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        layoutDates.setVisibility(selected ? VISIBLE : GONE);
    }

    private void pickDate(final TextView label, final boolean from) {
        Calendar now = Calendar.getInstance();
        new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar cal = Calendar.getInstance();
                // Seconds and milliseconds are cleared too, so the stored value is exactly
                // midnight of the picked day.
                cal.set(year, month, dayOfMonth, 0, 0, 0);
                cal.set(Calendar.MILLISECOND, 0);
                label.setText(format.format(cal.getTime()));
                if (from) {
                    dateFrom = cal.getTimeInMillis();
                } else {
                    // True only for a day after today, because today's midnight is already past.
                    boolean after = cal.getTimeInMillis() > System.currentTimeMillis(); // a day after today
                    cal.add(Calendar.DAY_OF_MONTH, 1);
                    // Today gives now, since now is earlier than 23:59:59.999. An earlier day
                    // gives that day's last millisecond. A later day skips the min and keeps its
                    // own end instead of now.
                    dateTo = after ? cal.getTimeInMillis() - 1 : Math.min(cal.getTimeInMillis() - 1, System.currentTimeMillis());
                }
            }
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show();
    }
}
