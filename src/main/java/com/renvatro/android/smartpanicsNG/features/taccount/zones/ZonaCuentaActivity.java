/*
 * Shows one account's zone list: it reads the account id and title from the launching intent, puts
 * the upper-cased title in the header, and on first creation adds a ZonaCuentaFragment to the
 * container with the account id as its argument.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.zones;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;

public class ZonaCuentaActivity extends RenvaTroActivity {

	static final String TAG = ZonaCuentaActivity.class.getSimpleName();
	public static String ID_CUENTA = "ID_CUENTA";
	public static String TITLE = "TITLE";

	String id_cuenta;
	String activityTitle;

	TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zona_cuenta_activity);
		Log.d(TAG, "onCreate");

		id_cuenta = getIntent().getStringExtra(ZonaCuentaActivity.ID_CUENTA);
		activityTitle = getIntent().getStringExtra(ZonaCuentaActivity.TITLE);

		// Must run after both extras are read, because it upper-cases activityTitle, so the TITLE
		// extra has to be present.
		findAndInitViews();

		setBackgroundImage();

		// On recreation the fragment manager restores the earlier fragment, so adding one here as
		// well would stack a duplicate.
		if (savedInstanceState == null) {
			Fragment newFragment = new ZonaCuentaFragment();
			Bundle args = new Bundle();
			args.putString(ZonaCuentaFragment.ID_CUENTA, id_cuenta);
			newFragment.setArguments(args);
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.container, newFragment);
			ft.commit();
		}
	}

	@Override
	protected void findAndInitViews() {
		title = findViewById(R.id.text_title);
		title.setText(activityTitle.toUpperCase());
	}

}
