/*
 * A full-width dialog that starts the on-my-way countdown. Its NumberPicker is limited to 1 to
 * MAX_MINUTES and starts at DEFAULT_MINUTES. Start sends the minutes and the destination to
 * OnMyWayService, then tells the listener. The destination is null until one is picked. The
 * destination button launches SearchAddressActivity from the hosting activity with
 * SEARCH_ADDRESS_REQUEST. That activity's onActivityResult must therefore pass the result to
 * setDestination, or no destination is ever set.
 */
package com.renvatro.android.smartpanicsNG.features.alarmonmyway;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.NumberPicker;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.common.searchaddress.SearchAddressActivity;
import com.renvatro.android.smartpanicsNG.features.view.DialogListener;
import com.renvatro.android.smartpanicsNG.service.impl.OnMyWayService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets the user pick how many minutes the on-my-way countdown lasts and starts it. The dialog
 * stays up until the first countdown broadcast, when HomeActivity dismisses it; the listener, if
 * any, gets the chosen minutes. Destination opens SearchAddressActivity for a result that
 * HomeActivity hands back through setDestination; the countdown then also tracks that place.
 */
public class OnMyWayModeDialog extends Dialog {

    static final int DEFAULT_MINUTES = 15;
    static final int MAX_MINUTES = 120;
    public static final int SEARCH_ADDRESS_REQUEST = 1890;

    /**
     * Holds latitude then longitude, filled by setDestination. It stays null when no destination
     * was picked, and that null is what the service receives.
     */
    private double[] destination;

    public OnMyWayModeDialog(final Context context, final DialogListener listener) {
        super(context, R.style.CustomDialogTheme);
        setContentView(R.layout.dialog_on_my_way_mode);

        // Widens the dialog window to the full screen width.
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
                // Disabled after the first tap because the dialog stays open until the first
                // countdown broadcast. Without this, repeated taps would start the service again.
                buttonStart.setEnabled(false);
                Intent intent = new Intent(context, OnMyWayService.class);
                intent.putExtra(OnMyWayService.EXTRA_MINUTES, pickerMinutes.getValue());
                intent.putExtra(OnMyWayService.EXTRA_DESTINATION, destination);
                context.startService(intent);
                if (listener != null) {
                    listener.onFinished(pickerMinutes.getValue());
                }
            }
        });
        // The dialog must be built with an Activity as its context, or the cast fails when this
        // button is tapped. The result goes back to that activity, not to this dialog.
        findViewById(R.id.dialog_onmyway_btn_destination).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) context).startActivityForResult(new Intent(context, SearchAddressActivity.class), SEARCH_ADDRESS_REQUEST);
            }
        });
        findViewById(R.id.dialog_onmyway_btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * The GEOMETRY that SearchAddressActivity returns: {"location":{"lat":..,"lng":..}}.
     */
    public void setDestination(String geometry) {
        // If the string is not JSON, or lacks location, lat or lng, a JSONException is thrown and
        // only printed. In that case the previous destination is kept and the destination view's
        // visibility is not changed.
        try {
            JSONObject location = new JSONObject(geometry).getJSONObject("location");
            destination = new double[]{location.getDouble("lat"), location.getDouble("lng")};
            findViewById(R.id.dialog_onmyway_destination).setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
