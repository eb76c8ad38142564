/*
 * Shows the user list for one account. It reads the account id and the title from the launching
 * Intent and shows the title in upper case. On first creation it adds a UsuariosCuentaFragment to
 * R.id.container with the account id as its argument. When the activity is recreated, the restored
 * fragment is kept instead.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.users;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;

public class UsuariosCuentaActivity extends RenvaTroActivity {

    static final String TAG = UsuariosCuentaActivity.class.getSimpleName();
    TextView title;
    public static String  ID_CUENTA = "ID_CUENTA";
    public static String  TITLE = "TITLE";
    String id_cuenta;
    String activityTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usuarios_cuenta_activity);
        Log.d(TAG, "onCreate");

        id_cuenta =  getIntent().getStringExtra(ID_CUENTA);
        activityTitle =  getIntent().getStringExtra(TITLE);

        // This must follow the reads of the extras, because it uses activityTitle.
        findAndInitViews();
        setBackgroundImage();

        if (savedInstanceState == null) {
            UsuariosCuentaFragment fragment = new UsuariosCuentaFragment();
            Bundle arguments = new Bundle();
            // Uses the fragment's own key, the same key that fragment reads in onViewCreated.
            arguments.putString(UsuariosCuentaFragment.ID_CUENTA, id_cuenta);
            fragment.setArguments(arguments);

            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }
    }

    @Override
    protected void findAndInitViews() {

        title = findViewById(R.id.text_title);
        // Requires the TITLE extra. A missing extra leaves activityTitle null here.
        title.setText(activityTitle.toUpperCase());
    }
}
