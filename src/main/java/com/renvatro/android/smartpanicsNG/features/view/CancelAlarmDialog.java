package com.renvatro.android.smartpanicsNG.features.view;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.utils.Constants;

/**
 * Countdown shown before an alarm is sent. When it runs out, or on "send now", the listener gets
 * the alarm name; cancelling logs the cancel with the alarm's cancel code and sends nothing.
 */
public class CancelAlarmDialog extends Dialog {

    /** Seconds left to cancel before the alarm goes out. */
    static final int COUNTDOWN_SECONDS = 5;

    DialogListener listener;
    String alarm;
    String cancelCode;
    CountDownTimer timer;
    TextView labelCountdown;

    public CancelAlarmDialog(Context context, String alarm, String cancelCode, DialogListener listener) {
        super(context, R.style.CustomDialogTheme);
        setContentView(R.layout.dialog_cancel_alarm);
        this.alarm = alarm;
        this.cancelCode = cancelCode;
        this.listener = listener;

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);

        // Blue for SOS and timed SOS, red for fire, green for any other alarm, as WriteMessageDialog.
        int color = R.color.greenRenvaTro;
        if (alarm.equals(Constants.SOS) || alarm.equals(Constants.SOS_TIMER)) {
            color = R.color.blueRenvaTro;
        } else if (alarm.equals(Constants.FIRE)) {
            color = R.color.redRenvaTro;
        }
        findViewById(R.id.dialog_alarm_layout).setBackgroundColor(context.getResources().getColor(color));
        labelCountdown = findViewById(R.id.dialog_alarm_countdown);

        findViewById(R.id.dialog_alarm_btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        findViewById(R.id.dialog_alarm_btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ReadWriteLog().logClickCancelAlarm(CancelAlarmDialog.this.alarm, CancelAlarmDialog.this.cancelCode, "");
                dismiss();
            }
        });

        timer = new CountDownTimer(COUNTDOWN_SECONDS * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                labelCountdown.setText(String.valueOf((millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                send();
            }
        };
    }

    // The countdown runs only while the dialog is on screen; dismissing it stops the timer.
    @Override
    protected void onStart() {
        super.onStart();
        timer.start();
    }

    @Override
    protected void onStop() {
        timer.cancel();
        super.onStop();
    }

    // Only a showing dialog sends, so a tap and the timeout never send twice.
    private void send() {
        if (isShowing()) {
            dismiss();
            if (listener != null) {
                listener.onFinished(alarm);
            }
        }
    }
}
