package com.renvatro.android.smartpanicsNG.features.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.flowinit.SplashActivity;

/**
 * Language picker. The chosen language is stored and applied as the default locale. During the
 * first configuration ("CALLED_FROM_FLOW_CONFIG") it hands back to SplashActivity with the
 * FROM_IDIOMA_ACTIVITY marker and the deep link it was given; from the settings it just closes.
 */
public class IdiomaActivity extends RenvaTroActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idioma);
        findAndInitViews();
        setBackgroundImage();
    }

    @Override
    protected void findAndInitViews() {
        ((TextView) findViewById(R.id.text_title)).setText(getString(R.string.language).toUpperCase());
        findViewById(R.id.btn_spanish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose("es");
            }
        });
        findViewById(R.id.btn_english).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose("en");
            }
        });
    }

    private void choose(String code) {
        RenvaTroApplication.getAppContext().setLanguage(new RenvaTroApplication.Language(code));
        if (getIntent().getBooleanExtra("CALLED_FROM_FLOW_CONFIG", false)) {
            Intent intent = new Intent(this, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("from", "com.renvatro.android.smartpanicsNG.FROM_IDIOMA_ACTIVITY");
            intent.setData(getIntent().getData());
            startActivity(intent);
        }
        finish();
    }
}
