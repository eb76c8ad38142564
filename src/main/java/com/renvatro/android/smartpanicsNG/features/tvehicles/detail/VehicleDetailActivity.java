/*
 * Shows one vehicle's details in a tab pager. It reads the Movil from the MOVIL_DATA extra and
 * titles the screen with its name and plate. It then hands the Movil to
 * VehicleDetailViewPagerAdapter, whose pager the SlidingTabLayout is linked to.
 */
package com.renvatro.android.smartpanicsNG.features.tvehicles.detail;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.awcc.Movil;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.common.tabs.SlidingTabLayout;

public class VehicleDetailActivity extends RenvaTroActivity {

    private static final String TAG = VehicleDetailActivity.class.getSimpleName();
    TextView title;

    SlidingTabLayout mSlidingTabLayout;
    VehicleDetailViewPagerAdapter adapter;

    public final static String EXTRA_MOVIL = "MOVIL_DATA";
    public final static String EXTRA_TIEMPO_GPS = "TIEMPO_GPS";
    public final static String EXTRA_TIEMPO_ALARMA = "TIEMPO_ALARMA";
    protected Movil movil;
    protected int tiempoGPS;
    protected int tiempoVidaAlarma;

    String activityTitle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_detail);
        Log.d(TAG, "onCreate");

        // The vehicle extra is required because findAndInitViews dereferences movil for the title.
        // The two times fall back to 0 when absent.
        movil =  (Movil) getIntent().getSerializableExtra(EXTRA_MOVIL);
        tiempoGPS =  getIntent().getIntExtra(EXTRA_TIEMPO_GPS, 0);
        tiempoVidaAlarma =  getIntent().getIntExtra(EXTRA_TIEMPO_ALARMA, 0);
        activityTitle = getString(R.string.my_vehicles);

        // This must run after the extras are read, since the title and the pager adapter both use
        // movil.
        findAndInitViews();

        setBackgroundImage();
    }

    @Override
    protected void findAndInitViews() {
        title = findViewById(R.id.text_title);
        // For a vehicle named Truck with plate AB123, the title reads "Truck - AB123".
        title.setText(movil.getNombre() + " - " + movil.getPatente());

        ViewPager pager = findViewById(R.id.pager);
        adapter = new VehicleDetailViewPagerAdapter(movil, getSupportFragmentManager(), this);
        pager.setAdapter(adapter);

        mSlidingTabLayout = findViewById(R.id.sliding_tabs);
        // The strip gets a grey background and white dividers before it is linked to the pager,
        // which already holds its adapter.
        mSlidingTabLayout.setBackgroundColor(0xFFABABAB);

        mSlidingTabLayout.setDividerColors(Color.WHITE);
        mSlidingTabLayout.setFixed(true);
        mSlidingTabLayout.setViewPager(pager);

    }


}
