package com.renvatro.android.smartpanicsNG.features.connection;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.networking.retrofit.RetrofitClient;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;
import com.renvatro.android.smartpanicsNG.sharedpreferences.loginpref.LoginSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.Constants;

/**
 * Shows the connection data read from a link, a QR code or an import (protocol, ip, port, name,
 * phone) for confirmation. Accepting stores the server and the name/phone and goes on to the
 * name/phone step, which logs in.
 */
public class ConnectionFirstStepShowDataActivity extends RenvaTroActivity {

    private String server;
    private String port;
    private String name;
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection_show_data);

        // Callers hand the protocol as "https:", "https" or not at all; the stored address is
        // always "<scheme>://<ip>".
        String protocol = extra("protocol").replace(":", "").replace("/", "");
        if (protocol.isEmpty()) protocol = Constants.PROTOCOL_HTTP;
        server = protocol + "://" + extra("ip");
        port = extra("port");
        name = extra("name");
        phone = extra("phone");

        findAndInitViews();
        setBackgroundImage();
    }

    private String extra(String key) {
        String value = getIntent().getStringExtra(key);
        return value == null ? "" : value;
    }

    @Override
    protected void findAndInitViews() {
        ((TextView) findViewById(R.id.txt_server)).setText(server + ":" + port);
        ((TextView) findViewById(R.id.txt_name)).setText(name);
        ((TextView) findViewById(R.id.txt_phone)).setText(phone);

        findViewById(R.id.buttonAccept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both server stores get the address, since the Retrofit clients prefer the typed one.
                LoginSharedPreferenceRepository.setIp(server);
                LoginSharedPreferenceRepository.setPort(port);
                RenvaTroApplication.getAppContext().setIpPort(server, port, name, phone);
                RetrofitClient.restartRetrofit();
                ServiceGenerator.restartServices();

                Intent intent = new Intent(ConnectionFirstStepShowDataActivity.this, ConnectionSecondStepActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }
}
