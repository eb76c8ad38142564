/*
 * Sets the title in upper case and adds the list fragment into R.id.container on a first creation.
 * For its whole created lifetime it listens on the local broadcast bus for ACTION_INBOX. Each such
 * broadcast looks up the fragment in the container and asks it to reload its messages. The
 * receiver is registered in onCreate and unregistered in onDestroy, so the two calls must stay
 * paired.
 */
package com.renvatro.android.smartpanicsNG.features.inbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.service.impl.RenvaTroMessagingService;

/**
 * Hosts the inbox list fragment under a "my messages" title. A new-message push reloads the list
 * while the screen is shown.
 */
public class InboxActivity extends RenvaTroActivity {

    private final BroadcastReceiver inboxReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            InboxMainFragment fragment = (InboxMainFragment) getSupportFragmentManager().findFragmentById(R.id.container);
            // A broadcast can arrive before the fragment is added or after its view is destroyed.
            // The reload is skipped then, since the fragment has no list to fill.
            if (fragment != null && fragment.getView() != null) {
                fragment.getInboxMessages(true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inbox);
        findAndInitViews();
        setBackgroundImage();

        // Added only on a fresh start; after recreation the fragment manager restores it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, InboxMainFragment.newInstance())
                    .commit();
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(inboxReceiver, new IntentFilter(RenvaTroMessagingService.ACTION_INBOX));
    }

    @Override
    protected void findAndInitViews() {
        ((TextView) findViewById(R.id.text_title)).setText(getString(R.string.my_messages).toUpperCase());
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(inboxReceiver);
        super.onDestroy();
    }
}
