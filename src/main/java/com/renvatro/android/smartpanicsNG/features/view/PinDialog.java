/*
 * A single constructor does all the work: it inflates the layout, stretches the window to full
 * width, and wires the accept and cancel buttons. The stored PIN is read again on each accept tap,
 * so the check always uses the current value. Cancel only closes the dialog, and the listener is
 * never told.
 */
package com.renvatro.android.smartpanicsNG.features.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

/**
 * Asks for the PIN before a protected action. The listener is called only when the typed PIN
 * equals the stored one (the same check as LoginActivity); a wrong PIN shows the error label.
 */
public class PinDialog extends Dialog {

    /**
     * May be null. The accept handler checks it before calling, so a dialog without a listener
     * just closes on a correct PIN.
     */
    DialogListener listener;

    public PinDialog(Context context, DialogListener listener) {
        super(context, R.style.CustomDialogTheme);
        setContentView(R.layout.dialog_pin);
        this.listener = listener;

        // Set after setContentView, so the window exists and the dialog spans the screen width
        // instead of wrapping its content.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);

        final AppCompatEditText inputPin = findViewById(R.id.inputPin);
        final TextView labelError = findViewById(R.id.labelClaveError);
        findViewById(R.id.buttonAccept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pin = RenvaTroApplication.getAppGlobalData().getPin();
                // Exact, case-sensitive comparison. If the stored PIN is null, equals returns
                // false and no input can pass.
                if (inputPin.getText().toString().equals(pin)) {
                    // The dialog is dismissed before the listener runs, so whatever the listener
                    // opens next is not covered by it. The listener receives null.
                    dismiss();
                    if (PinDialog.this.listener != null) {
                        PinDialog.this.listener.onFinished(null);
                    }
                } else {
                    // The dialog stays open and the typed text is kept, so the user can retry.
                    labelError.setVisibility(View.VISIBLE);
                }
            }
        });
        findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
