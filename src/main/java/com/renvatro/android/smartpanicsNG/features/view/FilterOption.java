package com.renvatro.android.smartpanicsNG.features.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;

/**
 * One radio-like row of a filter screen. The screen keeps the single selection and reads the
 * option back by its id; setSelected shows the choice.
 */
public class FilterOption extends LinearLayout {

    private final String title;
    private final int filterId;
    private final RadioButton check;

    public FilterOption(Context context, String title, int filterId) {
        super(context);
        this.title = title;
        this.filterId = filterId;
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_filter_option, this);
        ((TextView) findViewById(R.id.filter_option_title)).setText(title);
        check = findViewById(R.id.filter_option_check);
    }

    public int getFilterId() {
        return filterId;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        check.setChecked(selected);
    }
}
