/*
 * Hosts the events of one account in tabs. onCreate reads the account id, account name and info
 * from the intent extras and shows the name as the title. The three values go to
 * EventosCuentaViewPagerAdapter, whose pages the SlidingTabLayout links to the ViewPager. Activity
 * results are passed on to the adapter's current fragment.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.events;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.common.tabs.SlidingTabLayout;

public class EventosCuentaActivity extends RenvaTroActivity {
    static final String TAG = EventosCuentaActivity.class.getSimpleName();

    public static final String ID_CUENTA = "ID_CUENTA";
    public static final String NOMBRE_CUENTA = "NOMBRE_CUENTA";
    public static final String INFO = "INFO";

    TextView labelTitle;

    String id_cuenta, nombre_cuenta, info;

    SlidingTabLayout mSlidingTabLayout;
    EventosCuentaViewPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eventos_cuenta_activity);
        Log.d(TAG, "onCreate");

        // Without extras, the three fields stay null and are passed to the title and the adapter
        // as null.
        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            id_cuenta = bundle.getString(ID_CUENTA);
            nombre_cuenta = bundle.getString(NOMBRE_CUENTA);
            info = bundle.getString(INFO);
        }

        findAndInitViews();
        setBackgroundImage();
    }

    @Override
    protected void findAndInitViews() {

        labelTitle = findViewById(R.id.act_event_estaqui_txt_title);
        labelTitle.setText(nombre_cuenta);

        // Create the adapter that will return a fragment for each section.
        adapter = new EventosCuentaViewPagerAdapter(getSupportFragmentManager(), this, id_cuenta, nombre_cuenta, info);

        ViewPager viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(adapter);

        mSlidingTabLayout = findViewById(R.id.sliding_tabs);
        // ARGB values: an opaque gray background, and a divider color with zero alpha, so the
        // dividers draw nothing.
        mSlidingTabLayout.setBackgroundColor(0xFFABABAB);
        mSlidingTabLayout.setDividerColors(0x00FFFFFF);
        mSlidingTabLayout.setViewPager(viewPager);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The adapter is built in findAndInitViews during onCreate, so here it exists. The check
        // covers the case where no fragment is current, and then the result is dropped.
        if (adapter.getCurrentFragment() != null) {
            adapter.getCurrentFragment().onActivityResult(requestCode, resultCode, data);
        }
    }

}
