/*
 * Fills a fixed grid of twelve alert slots from the alerts in the application config and turns
 * each filled slot into a button that opens its alert. The slot at position i shows alerts[i];
 * slots past the end of the list, or all of them when the list is null, are hidden. A tap and a
 * long press both read the button's tag back as an index into the list and take the same route.
 * Alerts with a format open the compose screen; the others open their URL either in the in-app web
 * view or in an outside app, chosen by the alert's target value.
 */
package com.renvatro.android.smartpanicsNG.features.home.fragments.alerts;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response.Alert;
import com.renvatro.android.smartpanicsNG.features.talerts.AlertaComposeActivity;
import com.renvatro.android.smartpanicsNG.features.talerts.ShowWebViewActivity;
import com.renvatro.android.smartpanicsNG.features.view.IconButton;

import java.util.ArrayList;

public class AlertsFragment extends Fragment {

    private static final String TAG = AlertsFragment.class.getSimpleName();
    private ScrollView mLayAlerts;
    /**
     * Alerts loaded in onViewCreated; both listeners index into this list with the tag stored on
     * each button, so it must stay the list the slots were built from.
     */
    ArrayList<Alert> alerts;

    public AlertsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alerts, container, false);


        mLayAlerts = view.findViewById(R.id.fra_alerts_view_alerts);

        setTitle(view);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.d(TAG, "onCreate");

        // May be null, in which case the loop below hides all twelve slots.
        alerts = RenvaTroApplication.getAppConfigData().getAlerts();

        // Slot ids in display order; entry i of this array is the slot for alerts[i].
        int[] optionId = new int[]{
                R.id.option1,
                R.id.option2,
                R.id.option3,
                R.id.option4,
                R.id.option5,
                R.id.option6,
                R.id.option7,
                R.id.option8,
                R.id.option9,
                R.id.option10,
                R.id.option11,
                R.id.option12
        };

        // With three alerts, indices 0 to 2 fill option1 to option3 and indices 3 to 11 hide
        // option4 to option12.
        for (int count = 1; count <= 12; count++) {
            int optionIndex = count - 1;
            LinearLayout vgChild = view.findViewById(optionId[optionIndex]);

            // Empty slots are removed from the layout, marked 200 and made transparent, and they
            // get no listeners, so they can never start an action.
            if (alerts == null || optionIndex >= alerts.size()) {
                vgChild.setVisibility(View.GONE);
                vgChild.setTag(200);
                vgChild.setAlpha(0);
                continue;
            }

            Alert alert = alerts.get(optionIndex);

            // Each slot layout is expected to hold the icon button as child 0 and the label as
            // child 1; any other order breaks these casts.
            IconButton iconButton = (IconButton) vgChild.getChildAt(0);
            TextView labelOption = (TextView) vgChild.getChildAt(1);

            labelOption.setText(alert.getName());
            // A non-empty format picks the icon; otherwise the alert's name is used to pick it.
            if(alert.getFormat() != null && !alert.getFormat().equals("")){
                iconButton.setIconFormat(alert.getFormat());
            }else{
                iconButton.setIconFormat(alert.getName());
            }

            iconButton.setOnLongClickListener(buttonLongClickListener);
            iconButton.setOnClickListener(buttonClickListener);
            // The tag is the alert's index, read back by both listeners, which treat the value 200
            // as no alert.
            iconButton.setTag(optionIndex);
        }
    }

    /**
     * Tap handler: a non-empty format sends the name, icon path and format to the compose screen;
     * otherwise target 0 opens the URL in the in-app web view and any other target hands it to the
     * system.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            IconButton button = (IconButton) v;
            int tag = (int) button.getTag();

            if (tag != 200) {
                String iconPath = button.getIconPath();
                Alert alert = alerts.get(tag);
                String name = alert.getName();
                String format = alert.getFormat();

                if (format != null && !format.equals("")) {
                    Intent intent = new Intent(getActivity(), AlertaComposeActivity.class);
                    intent.putExtra("EXTRA_NAME", name);
                    intent.putExtra("EXTRA_ICON", iconPath);
                    intent.putExtra("EXTRA_ALERT_CODE", format);
                    startActivity(intent);
                } else {
                    if (alert.getTarget() == 0) {
                        openWebInternally(alert.getUrl());
                    } else {
                        openWebExternally(alert.getUrl());
                    }
                }
            }
        }
    };

    private View.OnLongClickListener buttonLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            IconButton button = (IconButton) v;
            int tag = (int) button.getTag();

            if (tag != 200) {
                // A long press first vibrates for 500 ms and then runs the same action as a tap.
                Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(500);

                String iconPath = button.getIconPath();
                Alert alert = alerts.get(tag);
                String name = alert.getName();
                String format = alert.getFormat();
                if (format != null && !format.equals("")) {
                    Intent intent = new Intent(getActivity(), AlertaComposeActivity.class);
                    intent.putExtra("EXTRA_NAME", name);
                    intent.putExtra("EXTRA_ICON", iconPath);
                    intent.putExtra("EXTRA_ALERT_CODE", format);
                    startActivity(intent);
                } else {
                    if (alert.getTarget() == 0) {
                        openWebInternally(alert.getUrl());
                    } else {
                        openWebExternally(alert.getUrl());
                    }
                }
                // Returning true consumes the long press, so no tap follows it; tag 200 returns
                // false and leaves the event unhandled.
                return true;
            }

            return false;
        }
    };

    private void openWebInternally(String url) {
        Intent intent = new Intent(getActivity(), ShowWebViewActivity.class);
        // Marks the web view as opened from the alerts screen.
        intent.putExtra("from_activity", "act_my_alerts");
        intent.putExtra("EXTRA_URL", url);
        startActivity(intent);
    }

    private void openWebExternally(String url) {
        // Hands the URL to whatever app the system picks through a plain view intent.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * Replaces the title only when the config flag is set; otherwise the layout's own title text
     * stays.
     */
    private void setTitle(View view) {
        if (RenvaTroApplication.getAppConfigData().isBtnExtrasNombre()) {
            TextView textViewTitle = view.findViewById(R.id.textViewTitle);
            textViewTitle.setText(RenvaTroApplication.getAppConfigData().getBtnExtrasNombre());
        }
    }
}
