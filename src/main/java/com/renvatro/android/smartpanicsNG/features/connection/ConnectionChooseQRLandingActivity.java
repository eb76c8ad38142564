/*
 * Offers three ways out of this screen, each of which sets up the connection. The landing button
 * passes the URL from the intent to whatever app can view it. The QR button starts the scanner for
 * a result, and a result with an ip and a port is forwarded, with its protocol, name and phone, to
 * the show-data confirmation screen. The manual button opens the name and phone step directly.
 * Both forwarding paths finish this activity, while following the landing link leaves it on the
 * back stack.
 */
package com.renvatro.android.smartpanicsNG.features.connection;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.LoginParams;
import com.renvatro.android.smartpanicsNG.features.connection.qr.QrScannerActivity;

/**
 * Landing screen for a provider in LANDING state: it offers the provider's landing page
 * ("landingUrl" extra), set-up by QR code, or entering name and phone by hand.
 */
public class ConnectionChooseQRLandingActivity extends RenvaTroActivity {

    /**
     * Request code checked in onActivityResult, so that only the scanner's result is parsed there.
     */
    private static final int QRCODE_REQUEST = 1;

    private String landingUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection_landing);
        // Read before findAndInitViews, because the label and the landing button both use this
        // field; it stays null when the extra is absent.
        landingUrl = getIntent().getStringExtra("landingUrl");
        findAndInitViews();
        setBackgroundImage();
    }

    @Override
    protected void findAndInitViews() {
        ((TextView) findViewById(R.id.txt_landing_url)).setText(landingUrl);

        findViewById(R.id.buttonLanding).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(landingUrl)));
                } catch (ActivityNotFoundException e) {
                    // When no app can open the URL the error is only logged, and the user stays on
                    // this screen.
                    e.printStackTrace();
                }
            }
        });

        findViewById(R.id.buttonReadQR).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The permission is only checked here, never requested; without it a toast is
                // shown and the scanner is not started.
                if (ActivityCompat.checkSelfPermission(ConnectionChooseQRLandingActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(new Intent(ConnectionChooseQRLandingActivity.this, QrScannerActivity.class), QRCODE_REQUEST);
                } else {
                    Toast.makeText(ConnectionChooseQRLandingActivity.this, R.string.permission_denied_android, Toast.LENGTH_LONG).show();
                }
            }
        });

        findViewById(R.id.buttonManual).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ConnectionChooseQRLandingActivity.this, ConnectionSecondStepActivity.class));
                // Finishing removes this screen from the back stack, so pressing back on the name
                // step does not return here.
                finish();
            }
        });
    }

    /**
     * The scanned code is handled as on the first connection step: a code with ip and port opens
     * the data confirmation, any other code is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan (any result other than RESULT_OK) or any other request code leaves the
        // screen as it is.
        if (requestCode == QRCODE_REQUEST && resultCode == Activity.RESULT_OK) {
            LoginParams params = LoginParams.parseCode(data.getStringExtra("code"));
            // Both ip and port must be non-empty; with either one missing nothing happens, and the
            // user can scan again or choose another way.
            if (!params.getIp().isEmpty() && !params.getPort().isEmpty()) {
                // Protocol, name and phone are passed on as parsed, even when empty; the show-data
                // screen replaces an empty protocol with http.
                Intent intent = new Intent(this, ConnectionFirstStepShowDataActivity.class);
                intent.putExtra("protocol", params.getProtocol());
                intent.putExtra("ip", params.getIp());
                intent.putExtra("port", params.getPort());
                intent.putExtra("name", params.getName());
                intent.putExtra("phone", params.getPhone());
                startActivity(intent);
                finish();
            }
        }
    }
}
