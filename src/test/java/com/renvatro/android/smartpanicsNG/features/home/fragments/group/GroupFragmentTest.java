/*
 * Tests the Groups tab's member list and member map against rows held by the test server. The
 * @Before method logs in and opens Home entry 2 into home, which every test and helper shares.
 * names() reads the list adapter's CuentaModel items, and waitForNames polls until their names
 * match an expected list. The tests then change server rows, press retry, or drive
 * ConfigureGroupActivity by hand, and check the list, the started intents and the map markers.
 */
package com.renvatro.android.smartpanicsNG.features.home.fragments.group;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.ServerTestBase;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.CuentaModel;
import com.renvatro.android.smartpanicsNG.domain.SmartPanic;
import com.renvatro.android.smartpanicsNG.features.tgroup.ConfigureGroupActivity;
import com.renvatro.android.smartpanicsNG.features.tgroup.GroupMemberActivity;

import org.junit.Before;
import org.junit.Test;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.FolderOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The Groups tab (J46, J47): the member list and the member map. */
public class GroupFragmentTest extends ServerTestBase {

    private Activity home;

    @Before
    public void openGroupsTab() throws Exception {
        logIn();
        home = openHomeEntry(2);
    }

    private List<String> names() {
        ListAdapter adapter = ((ListView) home.findViewById(R.id.listDispositivos)).getAdapter();
        List<String> out = new ArrayList<>();
        // With no adapter set yet the result is empty, so waitForNames keeps polling until the
        // list is filled.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            CuentaModel m = (CuentaModel) adapter.getItem(i);
            // Items of type 2 are named by their account, and every other type by its pet; the map
            // below uses type 3 for members instead.
            out.add(m.getType() == 2 ? m.getCuenta().getNombre() : m.getPet().getNombre());
        }
        return out;
    }

    private void waitForNames(final String expected) throws Exception {
        // Compares with List.toString, so the expected form is, for example, "[Ana Test, Bruno
        // Test, Rex]".
        waitFor("list " + expected, () -> names().toString().equals(expected));
    }

    @Test
    public void listsTheGroupMembersThenThePetsAndOpensATappedMember() throws Exception {
        // Members come before pets in the list.
        waitForNames("[Ana Test, Bruno Test, Rex]");
        // The list request filters by group id 10.
        assertTrue(server.requests("smartpaniccuenta").get(0).query.get("filter").contains("\"GrupoId\",\"value\":10"));
        ListView list = home.findViewById(R.id.listDispositivos);
        // Builds the position-1 row straight from the adapter to check that Bruno's row shows
        // 1100000002.
        assertTrue(texts(list.getAdapter().getView(1, null, list)).contains("1100000002"));

        // A null view is accepted; position 1 is Bruno's row.
        list.performItemClick(null, 1, 1);
        Intent member = waitForStartedActivity(GroupMemberActivity.class);
        // The started screen receives the member's device as a SmartPanic parcel, checked here by
        // its IMEI.
        assertEquals("356938035643809", ((SmartPanic) member.getParcelableExtra(GroupMemberActivity.DEVICE_OBJECT)).getImei());
    }

    @Test
    public void retryShowsTheNewList() throws Exception {
        waitForNames("[Ana Test, Bruno Test, Rex]");
        // Deep-copies the first member row so that renaming the copy leaves the original row
        // unchanged; the empty Imei gives a member without a device.
        JsonObject carla = server.rows("smartpaniccuenta").get(0).getAsJsonObject().deepCopy();
        carla.addProperty("Nombre", "Carla Group");
        carla.addProperty("Imei", "");
        server.rows("smartpaniccuenta").add(carla);

        // Retry fetches again; the new member sorts among the members at position 2, still before
        // the pet.
        home.findViewById(R.id.btn_retry).performClick();
        waitForNames("[Ana Test, Bruno Test, Carla Group, Rex]");
        // A member without a device is listed but cannot be opened.
        assertTrue(!((ListView) home.findViewById(R.id.listDispositivos)).getAdapter().isEnabled(2));
    }

    @Test
    public void aPetAddedThroughConfigureMemberIsListedOnceWithTheOldOnes() throws Exception {
        waitForNames("[Ana Test, Bruno Test, Rex]");
        // The button starts ConfigureGroupActivity for a result. Robolectric does not launch it,
        // so the test builds it from the captured intent.
        home.findViewById(R.id.fra_grupo_map_btn_config_member).performClick();
        ShadowActivity shadowHome = Shadows.shadowOf(home);
        Intent configure = shadowHome.getNextStartedActivityForResult().intent;
        assertEquals(ConfigureGroupActivity.class.getName(), configure.getComponent().getClassName());

        // setup() takes the screen through create, start and resume before the test clicks its
        // views.
        ActivityController<ConfigureGroupActivity> c = Robolectric.buildActivity(ConfigureGroupActivity.class, configure).setup();
        ConfigureGroupActivity screen = c.get();
        // The list stored two members and this device's limit of five: people can still be invited.
        assertTrue(screen.findViewById(R.id.buttonShare).isEnabled());
        // Switches the form to adding a pet before the pet fields are filled.
        screen.findViewById(R.id.btnPet).performClick();
        ((EditText) screen.findViewById(R.id.inputID)).setText("TAG-0099");
        ((EditText) screen.findViewById(R.id.inputNamePet)).setText("Toby");
        ((EditText) screen.findViewById(R.id.inputRaza)).setText("Boxer");
        screen.findViewById(R.id.buttonAdd).performClick();
        waitFor("the pet screen to close", screen::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
        // The new pet is posted to SearchPost under account 100.
        JsonObject body = posted("SearchPost").get(0);
        assertEquals("Toby", body.get("name").getAsString());
        assertEquals(100, body.get("accountId").getAsInt());

        // Hands the result back to home as if the screen had returned; home then reloads, and Toby
        // appears once after Rex.
        shadowHome.receiveResult(configure, Activity.RESULT_OK, Shadows.shadowOf(screen).getResultIntent());
        waitForNames("[Ana Test, Bruno Test, Rex, Toby]");
    }

    @Test
    public void mapShowsEveryTrackedMemberAndPet() throws Exception {
        final MapView map = home.findViewById(R.id.fra_group_map_mapview);
        // Three markers are expected: the two members and the pet.
        waitFor("three markers", () -> markers(map).size() == 3);
        List<String> names = new ArrayList<>();
        for (Marker m : markers(map)) {
            CuentaModel c = (CuentaModel) m.getRelatedObject();
            names.add(c.getType() == 3 ? c.getCuentasegumiento().getNombre() : c.getPet().getNombre());
            if (c.getType() == 3 && c.getCuentasegumiento().getNombre().equals("Bruno Test")) {
                // Bruno's marker latitude is checked to within 1e-6.
                assertEquals(-34.5711, m.getPosition().getLatitude(), 1e-6);
            }
        }
        assertTrue(names.containsAll(java.util.Arrays.asList("Ana Test", "Bruno Test", "Rex")));
        assertEquals(View.VISIBLE, map.getVisibility());
        // The device's own server user id is taken from its row.
        assertEquals(501, RenvaTroApplication.usuIid);
    }

    private static List<Marker> markers(MapView map) {
        List<Marker> out = new ArrayList<>();
        // Loops over a copy of the overlay list and casts every item of each FolderOverlay to
        // Marker.
        for (Overlay o : new ArrayList<>(map.getOverlays())) {
            if (o instanceof FolderOverlay) {
                for (Overlay m : ((FolderOverlay) o).getItems()) out.add((Marker) m);
            }
        }
        return out;
    }
}
