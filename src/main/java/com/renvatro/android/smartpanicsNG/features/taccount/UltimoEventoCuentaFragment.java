/*
 * Shows the last alarm code and its date and time for an account, both taken from the InfoCuenta
 * JSON passed in the arguments under INFO. No network request is made here. Each line is a
 * localized label, a space, then the value.
 */
package com.renvatro.android.smartpanicsNG.features.taccount;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.awcc.InfoCuenta;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class UltimoEventoCuentaFragment extends Fragment {

    private static final String TAG = UltimoEventoCuentaFragment.class.getSimpleName();

    public static final String INFO = "INFO";
    public static final String ID_CUENTA = "ID_CUENTA";

    InfoCuenta infoCuenta;
    /**
     * Read from the arguments but not used by the display logic below.
     */
    String id_cuenta;

    TextView textViewLastSignalName;
    TextView textViewLastSignalDate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {

        Log.d(TAG, "onCreate");

        return inflater.inflate(R.layout.ultimo_evento_cuenta, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            if (getArguments().containsKey(ID_CUENTA)) {
                id_cuenta = getArguments().getString(ID_CUENTA);
            }
            if (getArguments().containsKey(INFO)) {
                // The INFO argument is required: the lines below dereference infoCuenta without a
                // check, so a missing value fails as soon as the view is created.
                infoCuenta = new Gson().fromJson(getArguments().getString(INFO), InfoCuenta.class);
            }
        }

        textViewLastSignalName = view.findViewById(R.id.textViewLastSignalName);
        textViewLastSignalDate = view.findViewById(R.id.textViewLastSignalDate);
        // Locale.US keeps the digits ASCII. The pattern gives a two-digit day and month, a
        // four-digit year, and a 24-hour time down to the second.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
        textViewLastSignalName.setText(getString(R.string.code_android) + " " + infoCuenta.getAlarma());
        textViewLastSignalDate.setText(getString(R.string.date_time_android) + " " + sdf.format(infoCuenta.getFechaAlarmaDate()));
    }
}
