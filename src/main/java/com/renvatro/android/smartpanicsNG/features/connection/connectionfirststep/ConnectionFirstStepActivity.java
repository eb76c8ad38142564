/*
 * Lets the user point the app at a server, either by typing an address and port or by scanning a
 * QR code. The test button cleans up and stores the typed values, then runs TestServerUseCase. On
 * success it rebuilds the Retrofit client and services, records the server in
 * RenvaTroApplication's server data and moves to ConnectionSecondStepActivity. A scan goes through
 * QrScannerActivity and comes back in onActivityResult, which parses the code with LoginParams and
 * passes its fields on to ConnectionFirstStepShowDataActivity. Typed values are saved to
 * LoginSharedPreferenceRepository in onStop and put back into the fields in onStart.
 */
package com.renvatro.android.smartpanicsNG.features.connection.connectionfirststep;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.app.ActivityCompat;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.LoginParams;
import com.renvatro.android.smartpanicsNG.features.connection.ConnectionFirstStepShowDataActivity;
import com.renvatro.android.smartpanicsNG.features.connection.ConnectionSecondStepActivity;
import com.renvatro.android.smartpanicsNG.features.connection.qr.QrScannerActivity;
import com.renvatro.android.smartpanicsNG.networking.retrofit.RetrofitClient;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;
import com.renvatro.android.smartpanicsNG.sharedpreferences.loginpref.LoginSharedPreferenceManager;
import com.renvatro.android.smartpanicsNG.sharedpreferences.loginpref.LoginSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.Constants;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;

public class ConnectionFirstStepActivity extends RenvaTroActivity {

    private static final String TAG = "@-" + ConnectionFirstStepActivity.class.getSimpleName();
    private AppCompatEditText inputIp;
    private AppCompatEditText inputPuerto;
    private AppCompatButton btnReadQR;
    private AppCompatButton btnNoProvider;
    private RelativeLayout layLoading;

    /**
     * Holds the server test observer so onDestroy can dispose it; once it is disposed, a late
     * reply no longer runs onSuccess or onError against a destroyed activity.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    /**
     * Request code passed to startActivityForResult for the scanner and matched again in
     * onActivityResult.
     */
    private static final int QRCODE_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection_first_step);

        // Called before anything else touches LoginSharedPreferenceRepository; the click handlers,
        // onStop and onStart all read or write it after onCreate.
        LoginSharedPreferenceManager.getInstance(this);

        Log.d(TAG, "onCreate");

        setBackgroundImage();
        findAndInitViews();
        checkUserPermissions();
    }

    @Override
    protected void findAndInitViews() {
        layLoading = findViewById(R.id.view_loading);
        inputIp = findViewById(R.id.inputIp);
        inputPuerto = findViewById(R.id.inputPuerto);
        AppCompatButton btnTest = findViewById(R.id.buttonTest);
        btnReadQR = findViewById(R.id.buttonReadQR);
        btnNoProvider = findViewById(R.id.buttonNoProvider);

        btnTest.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String ip = typedIp();
                // Strips every non-digit, so "80a80" becomes "8080" and a port made only of
                // letters becomes empty.
                String port = inputPuerto.getText().toString().replaceAll("[^0-9]", "");
                // Saved before the check below, so even empty or half-filled values are stored.
                saveData(ip, port);
                Log.d(TAG, "Connecting to: " + ip + ":" + port);
                // Both fields must be non-empty after cleanup; typedIp returns an empty string
                // only when the address field held nothing but spaces.
                if (!ip.equals("") && !port.equals("")) {
                    testServer(ip, port);
                } else {
                    Toast.makeText(ConnectionFirstStepActivity.this, R.string.check_fields, Toast.LENGTH_LONG).show();
                }
            }
        });

        btnReadQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Camera permission is checked at click time; without it the scanner is never
                // started and only a toast is shown.
                if (ActivityCompat.checkSelfPermission(ConnectionFirstStepActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {

                    Intent qrIntent = new Intent(ConnectionFirstStepActivity.this, QrScannerActivity.class);
                    startActivityForResult(qrIntent, QRCODE_REQUEST);
                } else {
                    Toast.makeText(ConnectionFirstStepActivity.this, R.string.permission_denied_android, Toast.LENGTH_LONG).show();
                }
            }
        });

        btnNoProvider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl();
            }
        });
    }

    public void showLoading(boolean show) {
        if (show) {
            layLoading.setVisibility(View.VISIBLE);
        } else {
            layLoading.setVisibility(View.GONE);
        }
    }

    public void testServer(String ip, String port) {
        showLoading(true);
        DisposableSingleObserver<String> observer = new DisposableSingleObserver<String>() {
            @Override
            public void onSuccess(String resource) {
                showLoading(false);
                // The Retrofit client and services are rebuilt before the new ip and port are
                // stored in the application's server data.
                RetrofitClient.restartRetrofit();
                ServiceGenerator.restartServices();
                RenvaTroApplication.getAppServerData().setIp(ip);
                // port holds only digits here and was checked to be non-empty, so parseInt gets a
                // plain decimal string.
                RenvaTroApplication.getAppServerData().setPort(Integer.parseInt(port));
                Intent intent = new Intent(ConnectionFirstStepActivity.this, ConnectionSecondStepActivity.class);
                // With CLEAR_TOP and the finish() below, this screen does not stay on the back
                // stack behind the second step.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }

            @Override
            public void onError(Throwable e) {
                showLoading(false);
                Toast.makeText(ConnectionFirstStepActivity.this, getResources().getString(R.string.login_error), Toast.LENGTH_LONG).show();
            }
        };
        TestServerUseCase.execute(ip + ":" + port, observer);
        mCompositeDisposable.add(observer);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCompositeDisposable.dispose();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stores what is in the fields, with the same cleanup as the test button, so onStart can
        // restore it when the screen comes back.
        saveData(typedIp(), inputPuerto.getText().toString().replaceAll("[^0-9]", ""));
    }

    /** The typed address without spaces, with the http scheme when it has none. */
    private String typedIp() {
        String ip = inputIp.getText().toString().replaceAll(" ", "");
        if (!ip.equals("") && !ip.contains("http")) ip = Constants.PROTOCOL_HTTP + "://" + ip;
        return ip;
    }

    private void saveData(String ip, String port) {
        LoginSharedPreferenceRepository.setIp(ip);
        LoginSharedPreferenceRepository.setPort(port);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs after onCreate has set up the fields; an empty stored value leaves whatever its
        // field already shows.
        String storedIp = LoginSharedPreferenceRepository.getIp();
        String storedPort = LoginSharedPreferenceRepository.getPort();

        if (!storedIp.isEmpty()) { inputIp.setText(storedIp); }
        if (!storedPort.isEmpty()) { inputPuerto.setText(storedPort); }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply carrying both an ip and a port leads anywhere; a cancelled scan
        // or an incomplete code leaves this screen as it is.
        if (requestCode == QRCODE_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                // The scanner puts the raw text under the "code" extra, and LoginParams.parseCode
                // splits it into the fields read below.
                LoginParams params = LoginParams.parseCode(data.getStringExtra("code"));
                if (!params.getIp().isEmpty() && !params.getPort().isEmpty()) {
                    Intent intent = new Intent(ConnectionFirstStepActivity.this, ConnectionFirstStepShowDataActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("protocol", params.getProtocol());
                    intent.putExtra("ip", params.getIp());
                    intent.putExtra("port", params.getPort());
                    intent.putExtra("name", params.getName());
                    intent.putExtra("phone", params.getPhone());
                    intent.putExtra("accountId", params.getAccountId());
                    intent.putExtra("grupoId", params.getGroupId());
                    intent.putExtra("from_activity", "act_first_step");

                    // Retrofit and services are rebuilt here too, before leaving for the data
                    // screen.
                    RetrofitClient.restartRetrofit();
                    ServiceGenerator.restartServices();
                    startActivity(intent);
                    finish();
                }
            }
        }
    }

    public void openUrl() {
        try {
            if (RenvaTroApplication.getAppContext().getLanguage().getCode().equals("es")) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://provider-info.example")));
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://provider-info.example")));
            }

        } catch (ActivityNotFoundException anfe) {
            // If no app can open the link, the exception is only printed and the user stays on
            // this screen.
            anfe.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving clears the server address in the application's server data, with ip set to empty
        // and port to 0, and finishes without calling super.
        RenvaTroApplication.getAppServerData().setIp("");
        RenvaTroApplication.getAppServerData().setPort(0);
        finish();
    }

}
