/*
 * Full-screen QR scanner that returns the first decoded text to its caller. onCreate adds a
 * ZXingScannerView limited to QR codes. onResume either finishes at once when the CONFIG_FINISHED
 * preference is set, or registers this activity as the result handler and starts the camera 250 ms
 * later, while onPause cancels a pending start and stops the camera. handleResult places the text
 * under the "code" extra with RESULT_OK and finishes.
 */
package com.renvatro.android.smartpanicsNG.features.connection.qr;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.renvatro.android.smartpanicsNG.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class QrScannerActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    private ZXingScannerView mScannerView;
    /**
     * True only while the camera has actually been started, between the delayed start and the next
     * onPause.
     */
    private boolean inScanMode;
    private Runnable startCamera;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_qr_scanner);
        mScannerView = new ZXingScannerView(this);   // Programmatically initialize the scanner view
        List<BarcodeFormat> formats = new ArrayList<>(Collections.singletonList(BarcodeFormat.QR_CODE));
        mScannerView.setFormats(formats);
        FrameLayout contentFrame = findViewById(R.id.fl_content_frame);
        contentFrame.addView(mScannerView);                // Add the scanner view to the content frame
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getSharedPreferences("CONFIG", MODE_PRIVATE).getBoolean("CONFIG_FINISHED", false)) finish();
        else {
            // Devices whose manufacturer name contains "huawei" get an aspect tolerance of 0.5.
            if (Build.MANUFACTURER.toLowerCase().contains("huawei")) mScannerView.setAspectTolerance(0.5f);
            mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
            mScannerView.setAutoFocus(true);
            // Start camera shortly after resume; onPause drops the start if it has not run yet
            startCamera = new Runnable() {
                @Override
                public void run() {
                    mScannerView.startCamera();
                    inScanMode = true;
                }
            };
            mScannerView.postDelayed(startCamera, 250);

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the posted start first keeps a start queued before the pause from opening the
        // camera after stopCamera.
        mScannerView.removeCallbacks(startCamera);
        mScannerView.stopCamera();
        inScanMode = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back closes the scanner once the camera is running; before that it re-runs onResume,
            // which posts another delayed start. The key is consumed either way.
            if (inScanMode) finish();
            else onResume();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void handleResult(Result rawResult) {
        CharSequence code = rawResult.getText();
        Bundle res = new Bundle();
        // ConnectionFirstStepActivity reads the scanned text back from this "code" extra.
        res.putString("code", code.toString());
        Intent data = new Intent();
        data.putExtras(res);
        setResult(RESULT_OK, data);
        finish();
    }
}
