/*
 * Keeps the home screen behind a PIN prompt while carrying along any alarm that arrived from the
 * widget. onCreate sets the language, registers a widget-alarm receiver and passes the launch
 * intent to handleIntent, which records the alarm or, with no_countdown set, forwards it straight
 * to HomeActivity. onResume inflates the layout and wires the buttons each time; a matching PIN
 * forwards the saved alarm and noCountDown to HomeActivity. The application-wide eventProcessed
 * flag is shared with other screens: once set, handleIntent ignores further alarm intents until a
 * handoff clears it.
 */
package com.renvatro.android.smartpanicsNG.features.pin;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;

public class LoginActivity extends RenvaTroActivity {

    private static final String TAG = LoginActivity.class.getSimpleName();

    private BroadcastReceiver widgetAlarmReceiver;
    /**
     * Name from the last accepted "alarm_to_send" extra; null until one arrives.
     */
    String alarm;
    /**
     * Changed only when an intent carries "no_countdown"; otherwise keeps its previous value,
     * false at start.
     */
    boolean noCountDown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // The stored language is read and passed back to setLanguage before any layout is set,
        // which happens only in onResume.
        RenvaTroApplication.Language language = RenvaTroApplication.getAppContext().getLanguage();
        RenvaTroApplication.getAppContext().setLanguage(language);

        // Lets a widget alarm reach this screen while it is already open, not only when it starts;
        // the receiver is not exported, so only this app's widget can send it, and it is
        // unregistered in onDestroy.
        this.widgetAlarmReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleIntent(intent);
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.renvatro.android.myalomra.WIDGET_ALARM_BROADCAST");
        ContextCompat.registerReceiver(this, this.widgetAlarmReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // The launch intent goes through the same path as a broadcast, after the receiver is in
        // place.
        handleIntent(getIntent());
    }

    /**
     * Does nothing unless an "alarm_to_send" extra is present and eventProcessed is false. With
     * no_countdown true it hands off at once without asking for the PIN; otherwise it keeps the
     * alarm and sets eventProcessed, so a second alarm intent is ignored until the PIN handoff
     * clears the flag.
     */
    void handleIntent(Intent intent) {
        if (intent.getExtras() != null && intent.getExtras().getString("alarm_to_send") != null &&
                !RenvaTroApplication.getAppContext().getEventProcessed()) {
            alarm = intent.getExtras().getString("alarm_to_send");
            if (intent.getExtras().containsKey("no_countdown")) {
                noCountDown = intent.getExtras().getBoolean("no_countdown");
                if (noCountDown) {
                    // Cleared before leaving so the flag does not stay set when this screen
                    // finishes without a PIN.
                    RenvaTroApplication.getAppContext().setEventProcessed(false);
                    Intent homeIntent = new Intent(this, HomeActivity.class);
                    homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    if (alarm != null) {
                        homeIntent.putExtra("alarm_to_send", alarm);
                    }
                    homeIntent.putExtra("no_countdown", noCountDown);
                    startActivity(homeIntent);
                    finish();
                    // Returning here skips the setEventProcessed(true) below.
                    return;
                }
            }
            RenvaTroApplication.getAppContext().setEventProcessed(true);
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        this.unregisterReceiver(widgetAlarmReceiver);
        super.onDestroy();
    }

    /**
     * Runs from onResume after setContentView, so listeners attach to the newly inflated views on
     * every resume.
     */
    @Override
    protected void findAndInitViews() {
        final AppCompatEditText inputPin = (AppCompatEditText) findViewById(R.id.inputPin);
        AppCompatButton buttonIngresar = (AppCompatButton) findViewById(R.id.buttonIngresar);
        buttonIngresar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored PIN is read on each click; the comparison is an exact string match.
                String pin = RenvaTroApplication.getAppGlobalData().getPin();
                // Verifica si la clave introducida es igual a la clave guardada
                if (inputPin.getText().toString().equals(pin)) {
                    Intent myIntent = new Intent(LoginActivity.this, HomeActivity.class);
                    myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    if (alarm != null) {
                        myIntent.putExtra("alarm_to_send", alarm);
                        // Clearing the flag lets handleIntent accept the next widget alarm.
                        RenvaTroApplication.getAppContext().setEventProcessed(false);
                    }
                    // Sent on every handoff, false unless an intent set it.
                    myIntent.putExtra("no_countdown", noCountDown);
                    startActivity(myIntent);
                    finish();
                } else {
                    TextView labelClaveError = (TextView) findViewById(R.id.labelClaveError);
                    // Stays visible until the next onResume inflates a fresh layout.
                    labelClaveError.setVisibility(View.VISIBLE);
                }
            }
        });

        AppCompatButton buttonCancelar = (AppCompatButton) findViewById(R.id.buttonCancelar);
        buttonCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeApp();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back never leaves the screen directly; it shows the same quit dialog as the cancel
        // button.
        closeApp();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Inflating here rather than in onCreate replaces the views on every resume, so any typed
        // PIN and the error label are reset.
        this.setContentView(R.layout.login);
        setBackgroundImage();
        findAndInitViews();
    }

    private void closeApp(){
        // The dialog cannot be dismissed by tapping outside; "no" only closes it, "yes" ends the
        // whole process instead of finishing the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
        builder.setMessage(R.string.quit_alert);
        builder.setCancelable(false).setNegativeButton(
                getResources().getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                });

        builder.setCancelable(false).setPositiveButton(
                getResources().getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        System.exit(0);
                    }
                });

        AlertDialog exit = builder.create();
        exit.show();
    }
}
