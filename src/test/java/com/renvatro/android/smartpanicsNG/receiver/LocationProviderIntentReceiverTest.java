/*
 * Checks what happens when location providers change. After login and a geofence fetch, switching
 * both providers off is logged as "none". Switching GPS back on is logged and starts
 * RestartPlayServicesService. The setup keeps the application and the shadow of its
 * LocationManager, and providers toggles the shadow and then idles the main looper so the change
 * is handled.
 */
package com.renvatro.android.smartpanicsNG.receiver;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;

import com.renvatro.android.smartpanicsNG.ServerTestBase;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.common.usecase.GetGeofencesUseCase;
import com.renvatro.android.smartpanicsNG.service.impl.RestartPlayServicesService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLocationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LocationProviderIntentReceiverTest extends ServerTestBase {

    private Application app;
    private ShadowLocationManager location;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        location = Shadows.shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    /**
     * Sets both providers, then idles the main looper so the change notice is handled before the
     * next assertion.
     */
    private void providers(boolean gps, boolean net) {
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, net);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void locationBackOnRestartsTheGeofencesAfterAllWereOff() throws Exception {
        logIn();
        // At least one geofence must be stored before the providers change, so the fetch is
        // awaited until the list is non-empty.
        new GetGeofencesUseCase().getGeofences(null);
        waitFor("the dealer geofence", () -> RenvaTroApplication.getAppContext().getGeocercas().size() > 0);
        providers(false, false);
        assertTrue(appLog(-1).contains("Location services configuration changed. Enabled: none"));
        // Clears the services started so far, so the next one in the queue comes from GPS coming
        // back on.
        Shadows.shadowOf(app).clearStartedServices();
        providers(true, false);
        assertTrue(appLog(-1).contains("Location services configuration changed. Enabled: GPS"));
        // The first service started after the clear must be the Play services restart.
        Intent started = Shadows.shadowOf(app).getNextStartedService();
        assertEquals(RestartPlayServicesService.class.getName(), started.getComponent().getClassName());
    }
}
