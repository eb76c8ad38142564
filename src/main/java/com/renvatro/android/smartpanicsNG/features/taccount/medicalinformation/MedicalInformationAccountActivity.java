/*
 * Shows the list of medical information for one account. It reads the account id and a title from
 * the launching Intent and shows the title upper-cased in the header. It also hosts a
 * MedicalInformationFragment and passes the account id to it through the fragment's arguments.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.medicalinformation;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;

public class MedicalInformationAccountActivity extends RenvaTroActivity {

    private static final String TAG = MedicalInformationAccountActivity.class.getSimpleName();
    /**
     * Intent extra key for the account id. The value is passed on to the fragment under the
     * fragment's own ID_CUENTA key.
     */
    public static String ID_CUENTA = "ID_CUENTA";
    public static String TITLE = "TITLE";
    TextView title;
    String id_cuenta;
    String activityTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medical_information_account);

        Log.d(TAG, "onCreate");

        id_cuenta = getIntent().getStringExtra(ID_CUENTA);

        activityTitle = getIntent().getStringExtra(TITLE);

        findAndInitViews();
        setBackgroundImage();

        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the existing fragment, so adding it again would put a second copy in the
        // container.
        if (savedInstanceState == null) {

            MedicalInformationFragment fragment = new MedicalInformationFragment();

            Bundle args = new Bundle();
            args.putString(MedicalInformationFragment.ID_CUENTA, id_cuenta);
            fragment.setArguments(args);

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment).commit();
        }
    }

    @Override
    protected void findAndInitViews() {

        title = findViewById(R.id.text_title);
        title.setText(activityTitle.toUpperCase());
    }
}
