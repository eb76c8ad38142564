/*
 * Shows one group member in a tabbed pager. The member arrives as a Parcelable under
 * DEVICE_OBJECT, and TYPE_OBJECT decides its class: 1 means a Movil, any other value a SmartPanic.
 * On first creation both come from the launching intent. After recreation they come from the
 * bundle written by onSaveInstanceState. findAndInitViews builds a GroupMemberViewPagerAdapter
 * around the member and links the sliding tabs to the pager, and activity results are passed on to
 * the adapter's current fragment.
 */
package com.renvatro.android.smartpanicsNG.features.tgroup;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.SmartPanic;
import com.renvatro.android.smartpanicsNG.domain.awcc.Movil;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.common.tabs.SlidingTabLayout;

public class GroupMemberActivity extends RenvaTroActivity {
    static final String TAG = GroupMemberActivity.class.getSimpleName();
    /**
     * Intent and bundle keys. Only TYPE_OBJECT and DEVICE_OBJECT are read in this class.
     */
    public static String IMEI = "IMEI";
    public static String ID_USUARIO = "ID_USUARIO";
    public static String ID_CUENTA = "ID_CUENTA";
    public static String ID_SP = "ID_SP";
    public static String NOMBRE_USUARIO = "NOMBRE_USUARIO";
    public static String PUSH_TOKEN = "PUSH_TOKEN";
    public static String DEVICE_OBJECT = "DEVICE_OBJECT";
    public static String TYPE_OBJECT = "TYPE_OBJECT";

    TextView labelTitle;
    SlidingTabLayout mSlidingTabLayout;
    String imei;
    String id_usuario;
    String id_cuenta;
    String id_sp;
    String nombre_usuario;
    String pushToken;
    SmartPanic item;
    private int itemType;
    private Movil movilItem;
    GroupMemberViewPagerAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_member);

        Log.d(TAG, "onCreate");

        if (savedInstanceState == null) {
            // A missing extra defaults to 2, which takes the SmartPanic path.
            itemType = getIntent().getIntExtra(TYPE_OBJECT, 2);
            if (itemType != 1) {
                item = getIntent().getParcelableExtra(DEVICE_OBJECT);
            } else {
                movilItem = getIntent().getParcelableExtra(DEVICE_OBJECT);
            }
        } else {
            itemType = savedInstanceState.getInt(TYPE_OBJECT);
            if (itemType != 1) {
                item = savedInstanceState.getParcelable(DEVICE_OBJECT);
            } else {
                movilItem = savedInstanceState.getParcelable(DEVICE_OBJECT);
            }
        }
        // Type 1 carries a Movil; any other type carries a SmartPanic
        if (itemType != 1) {
            // With a null SmartPanic, findAndInitViews is skipped, so neither the title nor the
            // pager is set up.
            if (item != null) {
                imei = item.getImei();
                id_usuario = item.getNombre();
                id_cuenta = item.getCuentaId();
                id_sp = item.getId();
                nombre_usuario = item.getNombre();
                pushToken = item.getPushToken();

                findAndInitViews();
            }
        } else {
            // On the Movil path no fields are copied, so nombre_usuario stays unset for the title.
            findAndInitViews();
        }

        setBackgroundImage();
    }

    @Override
    protected void findAndInitViews() {
        labelTitle = findViewById(R.id.act_event_estaqui_txt_title);
        labelTitle.setText(nombre_usuario);

        ViewPager mViewPager = findViewById(R.id.pager);
        if (itemType != 1) {
            adapter = new GroupMemberViewPagerAdapter(getSupportFragmentManager(), this, item);
        } else {
            adapter = new GroupMemberViewPagerAdapter(getSupportFragmentManager(), this, movilItem);
        }
        mViewPager.setAdapter(adapter);

        mSlidingTabLayout = findViewById(R.id.sliding_tabs);
        // Opaque grey tab strip. The divider color has zero alpha, so dividers are drawn
        // invisible.
        mSlidingTabLayout.setBackgroundColor(0xFFABABAB);
        mSlidingTabLayout.setDividerColors(0x00FFFFFF);
        mSlidingTabLayout.setViewPager(mViewPager);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The member of this type is saved: movilItem for type 1, item otherwise.
        outState.putParcelable(DEVICE_OBJECT, itemType != 1 ? item : movilItem);
        // Stored so onCreate knows which class to read back from DEVICE_OBJECT after recreation.
        outState.putInt(TYPE_OBJECT, itemType);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Listener al resultado de lanzar otros Activities desde un fragmento (incluido con el adapter)
     *
     * @param requestCode Código asociado a la llamada.
     * @param resultCode Código recibido como respuesta.
     * @param data Objeto Intent con los datos.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the fragment the adapter reports as current receives the result; no other page is
        // notified.
        if (adapter.getCurrentFragment() != null) {
            adapter.getCurrentFragment().onActivityResult(requestCode, resultCode, data);
        }
    }
}
