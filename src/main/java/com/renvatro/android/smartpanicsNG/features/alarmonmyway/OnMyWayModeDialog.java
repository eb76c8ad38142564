package com.renvatro.android.smartpanicsNG.features.alarmonmyway;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.NumberPicker;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.view.DialogListener;
import com.renvatro.android.smartpanicsNG.service.impl.OnMyWayService;

/**
 * Lets the user pick how many minutes the on-my-way countdown lasts and starts it. The dialog
 * stays up until the first countdown broadcast, when HomeActivity dismisses it; the listener, if
 * any, gets the chosen minutes.
 */
public class OnMyWayModeDialog extends Dialog {

    static final int DEFAULT_MINUTES = 15;
    static final int MAX_MINUTES = 120;

    public OnMyWayModeDialog(final Context context, final DialogListener listener) {
        super(context, R.style.CustomDialogTheme);
        setContentView(R.layout.dialog_on_my_way_mode);

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);

        final NumberPicker pickerMinutes = findViewById(R.id.dialog_onmyway_minutes);
        pickerMinutes.setMinValue(1);
        pickerMinutes.setMaxValue(MAX_MINUTES);
        pickerMinutes.setValue(DEFAULT_MINUTES);

        final View buttonStart = findViewById(R.id.dialog_onmyway_btn_start);
        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonStart.setEnabled(false);
                Intent intent = new Intent(context, OnMyWayService.class);
                intent.putExtra(OnMyWayService.EXTRA_MINUTES, pickerMinutes.getValue());
                context.startService(intent);
                if (listener != null) {
                    listener.onFinished(pickerMinutes.getValue());
                }
            }
        });
        findViewById(R.id.dialog_onmyway_btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
