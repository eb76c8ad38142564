/*
 * onOpen fills the marker's title and snippet from the account model according to its type, then
 * lets the base class render the bubble. The constructor installs a touch handler on the bubble
 * view that acts on finger lift. Both read the same final model, so the bubble shows the model's
 * values at the moment it opens.
 */
package com.renvatro.android.smartpanicsNG.features.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;

import com.renvatro.android.smartpanicsNG.domain.CuentaModel;
import com.renvatro.android.smartpanicsNG.features.tgroup.GroupMemberActivity;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.infowindow.MarkerInfoWindow;

import java.util.Locale;

/**
 * Map bubble of one group member: name and position (or phone). Tapping the bubble of a pet or a
 * SmartPanics account opens its member screen, as the group list does; any tap closes it.
 */
public class SmartPanicInfoWindow extends MarkerInfoWindow {

    private final CuentaModel cuentaModel;

    public SmartPanicInfoWindow(final Activity activity, int layoutResId, MapView mapView, final CuentaModel cuentaModel) {
        super(layoutResId, mapView);
        this.cuentaModel = cuentaModel;
        // The handler covers the whole bubble view, not just a button inside it.
        getView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the lift acts. Down and move events are ignored but still consumed below.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Intent intent = new Intent(activity, GroupMemberActivity.class);
                    intent.putExtra(GroupMemberActivity.TYPE_OBJECT, cuentaModel.getType());
                    // Type 2 also needs a non-empty IMEI. Any other type, or type 2 without an
                    // IMEI, opens nothing.
                    if (cuentaModel.getType() == 1) {
                        intent.putExtra(GroupMemberActivity.DEVICE_OBJECT, (Parcelable) cuentaModel.getPet());
                        activity.startActivity(intent);
                    } else if (cuentaModel.getType() == 2 && !cuentaModel.getCuenta().getImei().equals("")) {
                        intent.putExtra(GroupMemberActivity.DEVICE_OBJECT, cuentaModel.getCuenta());
                        activity.startActivity(intent);
                    }
                    // Runs for every type, including those that opened no screen, so any tap
                    // closes the bubble.
                    close();
                }
                // Consuming every event stops touches on the bubble from reaching the map
                // underneath.
                return true;
            }
        });
    }

    @Override
    public void onOpen(Object item) {
        Marker marker = (Marker) item;
        // Type 3 uses six decimals with Locale.US, so the separator is always a dot. For example,
        // 19.4326 and -99.1332 become "19.432600, -99.133200".
        if (cuentaModel.getType() == 3) {
            marker.setTitle(cuentaModel.getCuentasegumiento().getNombre());
            marker.setSnippet(String.format(Locale.US, "%.6f, %.6f", cuentaModel.getCuentasegumiento().getLatitud(),
                    cuentaModel.getCuentasegumiento().getLongitud()));
        } else if (cuentaModel.getType() == 1) {
            marker.setTitle(cuentaModel.getPet().getNombre());
            // Type 1 concatenates the raw doubles with no rounding, for example "19.4326,
            // -99.1332".
            marker.setSnippet(cuentaModel.getPet().getLatitud() + ", " + cuentaModel.getPet().getLongitud());
        } else {
            marker.setTitle(cuentaModel.getCuenta().getNombre());
            marker.setSnippet(cuentaModel.getCuenta().getTelefono());
        }
        // Called last because the base class fills the bubble's views from the marker's title and
        // snippet set above.
        super.onOpen(item);
    }
}
