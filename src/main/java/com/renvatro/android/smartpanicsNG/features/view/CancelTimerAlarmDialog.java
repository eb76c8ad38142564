/*
 * Shows the on-my-way countdown that HomeActivity keeps up to date through setRemainingTime,
 * setTrackingDestination and processImageIntent. Every button either stops OnMyWayService or hands
 * a picture request to HomeActivity. Send calls the listener before stopping the service. Cancel
 * logs the cancel with the delayed-SOS restoration code and then stops the service, behind
 * PinDialog when a PIN is set and alarm restoration is 1. The camera and gallery buttons only do
 * something when the dialog was built with a HomeActivity context.
 */
package com.renvatro.android.smartpanicsNG.features.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.service.impl.OnMyWayService;
import com.renvatro.android.smartpanicsNG.utils.Constants;

/**
 * The on-my-way countdown. HomeActivity feeds it the remaining time from OnMyWayService and
 * closes it when the countdown ends. "Send now" hands over to the listener (the timed SOS);
 * cancel stops the countdown, behind the PIN when alarm restoration asks for it. Stopping the
 * service makes it broadcast the empty time that closes this dialog.
 */
public class CancelTimerAlarmDialog extends Dialog {

    /**
     * The context stops the service and, when it is a HomeActivity, takes picture requests.
     */
    Context context;
    DialogListener listener;
    TextView labelTime;
    TextView labelDestination;
    TextView labelImage;
    ProgressBar progressImage;

    public CancelTimerAlarmDialog(Context context, DialogListener listener) {
        super(context, R.style.CustomDialogTheme);
        setContentView(R.layout.dialog_cancel_timer_alarm);
        this.context = context;
        this.listener = listener;

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);

        labelTime = findViewById(R.id.dialog_timer_time);
        labelDestination = findViewById(R.id.dialog_timer_destination);
        labelImage = findViewById(R.id.dialog_timer_image_status);
        progressImage = findViewById(R.id.dialog_timer_image_progress);

        findViewById(R.id.dialog_timer_btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener gets null as its data; the send path writes no cancel log.
                if (CancelTimerAlarmDialog.this.listener != null) {
                    CancelTimerAlarmDialog.this.listener.onFinished(null);
                }
                // Runs after the listener, so whatever the listener starts comes before the
                // service stops.
                stopCountdown();
            }
        });
        findViewById(R.id.dialog_timer_btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pin = RenvaTroApplication.getAppGlobalData().getPin();
                // The PIN is asked only when one is set (non-null, non-empty) and restoration is
                // set to exactly 1; otherwise cancel works at once.
                if (pin != null && !pin.equals("") && RenvaTroApplication.getAppContext().getPinAlarmRestoration() == 1) {
                    new PinDialog(CancelTimerAlarmDialog.this.context, new DialogListener() {
                        @Override
                        public void onFinished(Object data) {
                            // Any callback from PinDialog cancels; the data it passes is not
                            // looked at.
                            cancelCountdown();
                        }
                    }).show();
                } else {
                    cancelCountdown();
                }
            }
        });
        // The camera and gallery results come back to HomeActivity, which sends the picture.
        findViewById(R.id.dialog_timer_btn_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With any other context the tap does nothing.
                if (CancelTimerAlarmDialog.this.context instanceof HomeActivity) {
                    ((HomeActivity) CancelTimerAlarmDialog.this.context).requestOnMyWayCamera();
                }
            }
        });
        findViewById(R.id.dialog_timer_btn_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CancelTimerAlarmDialog.this.context instanceof HomeActivity) {
                    ((HomeActivity) CancelTimerAlarmDialog.this.context).requestOnMyWayGallery();
                }
            }
        });
    }

    /**
     * Takes the text as given; this method does not close the dialog.
     */
    public void setRemainingTime(String remainingTime) {
        labelTime.setText(remainingTime);
    }

    public void setTrackingDestination(boolean trackingDestination) {
        labelDestination.setVisibility(trackingDestination ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the upload state of the picture sent during the countdown.
     */
    public void processImageIntent(Intent intent) {
        // An intent without a status counts as still sending, and a missing progress shows as 0.
        int status = intent.getIntExtra(HomeActivity.ON_MY_WAY_IMAGE_STATUS, OnMyWayService.IMAGE_SENDING);
        labelImage.setVisibility(View.VISIBLE);
        if (status == OnMyWayService.IMAGE_SENDING) {
            progressImage.setVisibility(View.VISIBLE);
            progressImage.setProgress(intent.getIntExtra(HomeActivity.ON_MY_WAY_IMAGE_PROGRESS, 0));
            labelImage.setText(R.string.sending_image);
        } else {
            progressImage.setVisibility(View.GONE);
            labelImage.setText(status == OnMyWayService.IMAGE_SENT ? R.string.sending_image_ok : R.string.sending_image_error);
        }
    }

    private void cancelCountdown() {
        // The log names the timed SOS and its restoration code, not the alarm in progress.
        new ReadWriteLog().logClickCancelAlarm(Constants.SOS_TIMER,
                RenvaTroApplication.getAppConfigData().getSosDelayedRestorationCode(), "");
        stopCountdown();
    }

    private void stopCountdown() {
        // Only stops the service; the dialog closes when HomeActivity receives the broadcast that
        // follows.
        context.stopService(new Intent(context, OnMyWayService.class));
    }
}
