/*
 * Shows a full-width dialog where the user types a message for an alarm, with a character counter
 * and Accept and Cancel buttons. The constructor sets the layout, stores the alarm type and
 * listener, widens the window, then wires the views. Accept hands the typed text to the listener
 * and closes the dialog; Cancel only closes it. The background color depends on the alarm type.
 */
package com.renvatro.android.smartpanicsNG.features.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.utils.Constants;

public class WriteMessageDialog extends Dialog {

    DialogListener listener;
    AppCompatEditText message;
    TextView messageLength;
    AppCompatButton buttonAccept;
    String alarm;
    Context context;

    public WriteMessageDialog(Context context, DialogListener listener, String alarm) {
        super(context, R.style.CustomDialogTheme);
        this.context = context;
        // The layout must be set before findAndInitViews, since every findViewById there reads
        // from it.
        setContentView(R.layout.write_message);
        this.alarm = alarm;
        this.listener = listener;

        // Width MATCH_PARENT makes the dialog span the screen width.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);
        findAndInitViews();
    }

    private void changeBackground() {
        RelativeLayout rl = findViewById(R.id.backgroundLayout);
        // SOS and SOS_TIMER give blue, FIRE gives red, and every other type green; alarm must be
        // non-null or equals throws.
        if(this.alarm.equals(Constants.SOS) || this.alarm.equals(Constants.SOS_TIMER))
            rl.setBackgroundColor(context.getResources().getColor(R.color.blueRenvaTro));
        else
        if(this.alarm.equals(Constants.FIRE))
            rl.setBackgroundColor(context.getResources().getColor(R.color.redRenvaTro));
        else
            rl.setBackgroundColor(context.getResources().getColor(R.color.greenRenvaTro));

    }

    //Crea todos los eventos asociados con la vista
    protected void findAndInitViews(){
        // buttonAccept is looked up first because updateMessageLength enables or disables it.
        buttonAccept = findViewById(R.id.buttonAccept);
        buttonAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; without one Accept just dismisses.
                if(listener!=null) {
                    listener.onFinished(message.getText().toString());
                }
                dismiss();
            }
        });

        message = findViewById(R.id.editTextMessage);
        message.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateMessageLength();
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateMessageLength();
            }
        });
        messageLength = findViewById(R.id.labelLength);
        // Sets the counter and the Accept state for the field's starting text before any typing.
        updateMessageLength();

        AppCompatButton buttonCancel = findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        changeBackground();

    }

    /**
     * Shows the current length against 250, e.g. "12/250", and enables Accept only when at least
     * one character is present.
     */
    protected void updateMessageLength(){
        String length = String.valueOf(message.getText().length())+"/250";
        messageLength.setText(length);
        if(message.getText().length()==0){
            buttonAccept.setEnabled(false);
        }else{
            buttonAccept.setEnabled(true);
        }
    }
}
