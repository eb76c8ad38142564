/*
 * Reads the message from the intent, then fills the title, alarm, date and body views from it. The
 * date goes through getFriendlyDateCreated, so it shows as day/month/year when it parses.
 */
package com.renvatro.android.smartpanicsNG.features.inbox;

import android.os.Bundle;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.inbox.entity.MessageEntity;

/**
 * Shows one inbox message handed over in the EXTRA_MESSAGE extra: sender, alarm, date and body.
 */
public class InboxMessageActivity extends RenvaTroActivity {

    private MessageEntity message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inbox_message);
        // Must run before findAndInitViews, which reads this field. An intent without the extra
        // leaves it null, and an extra of another type makes the cast fail.
        message = (MessageEntity) getIntent().getSerializableExtra("EXTRA_MESSAGE");
        findAndInitViews();
        setBackgroundImage();
    }

    @Override
    protected void findAndInitViews() {
        ((TextView) findViewById(R.id.text_title)).setText(message.getName());
        ((TextView) findViewById(R.id.txt_alarm)).setText(message.getAlarmName());
        ((TextView) findViewById(R.id.txt_date)).setText(message.getFriendlyDateCreated());
        ((TextView) findViewById(R.id.txt_body)).setText(message.getBody());
    }
}
