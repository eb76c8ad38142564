/*
 * Tests the group member configuration screen. It reads the account's licence count from the
 * server and refuses to share until name and phone are filled. Then it starts the QR encoder with
 * a slash-separated text built from the server address, name, phone, account and one more value.
 * Other tests check that a group with no free slot keeps share disabled and that a pet with an
 * empty field is not sent. The last checks that the QR screen finishes when its intent has no
 * server.
 */
package com.renvatro.android.smartpanicsNG.features.tgroup;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.ServerTestBase;
import com.renvatro.android.smartpanicsNG.features.connection.qr.QREncoderActivity;
import com.renvatro.android.smartpanicsNG.sharedpreferences.configuregrouppref.GroupConfigSharedPreferenceRepository;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Configure member (J48): invite a person with a QR code; the free slots and the account's licences. */
public class ConfigureGroupActivityTest extends ServerTestBase {

    @Before
    public void login() throws Exception {
        logIn();
    }

    @Test
    public void sharingAPersonShowsTheQrThatReadsBackAsTheServerAndTheInvitedMember() throws Exception {
        final ConfigureGroupActivity screen = Robolectric.buildActivity(ConfigureGroupActivity.class).setup().get();
        // The account's licence count comes from the server when the screen opens.
        waitFor("the licence count", () -> ((TextView) screen.findViewById(R.id.txtPending)).getText().toString()
                .equals("Pending associations: 3"));
        // The licence lookup sends the account id, 100, in its cuentaId query parameter.
        assertEquals("100", server.requests("cuentaByDealerAwcc").get(0).query.get("cuentaId"));

        screen.findViewById(R.id.buttonShare).performClick();
        // A click with both fields empty is refused with the missing-fields toast.
        assertEquals("Complete all fields", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.inputName)).setText("Luis Test");
        ((EditText) screen.findViewById(R.id.inputTelefono)).setText("1100000004");
        screen.findViewById(R.id.buttonShare).performClick();
        Intent share = waitForStartedActivity(QREncoderActivity.class);

        // The QR screen is built from the recorded intent so its text and bitmap can be read.
        QREncoderActivity qr = Robolectric.buildActivity(QREncoderActivity.class, share).setup().get();
        String text = ((TextView) qr.findViewById(R.id.contents_text_view)).getText().toString();
        // The text starts with a slash, then the server URL, name, phone, account 100 and 10, each
        // separated by "/".
        assertEquals("/http://127.0.0.1:" + server.getPort() + "/Luis Test/1100000004/100/10", text);
        assertNotNull(((BitmapDrawable) ((ImageView) qr.findViewById(R.id.image_view)).getDrawable()).getBitmap());

        // The application log must record the configured name and phone.
        assertTrue(appLog(1).contains("GROUP MEMBER CONFIGURED. NAME: Luis Test, PHONE: 1100000004"));
    }

    @Test
    public void noFreeSlotLeavesShareDisabled() throws Exception {
        // The member list found two members; the group allows the holder only.
        GroupConfigSharedPreferenceRepository.setConfigureGroupTotal(2);
        ConfigureGroupActivity screen = Robolectric.buildActivity(ConfigureGroupActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.inputName)).setText("Luis Test");
        ((EditText) screen.findViewById(R.id.inputTelefono)).setText("1100000004");
        // With the total set to 2, share stays disabled even with both fields filled. The click
        // below must start no activity.
        assertFalse(screen.findViewById(R.id.buttonShare).isEnabled());
        screen.findViewById(R.id.buttonShare).performClick();
        assertNull(org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void addingAPetWithAnEmptyFieldIsRefused() throws Exception {
        ConfigureGroupActivity screen = Robolectric.buildActivity(ConfigureGroupActivity.class).setup().get();
        // btnPet switches to the pet fields. Only the ID and name are filled, so at least one
        // required field is left empty.
        screen.findViewById(R.id.btnPet).performClick();
        ((EditText) screen.findViewById(R.id.inputID)).setText("TAG-0099");
        ((EditText) screen.findViewById(R.id.inputNamePet)).setText("Toby");
        screen.findViewById(R.id.buttonAdd).performClick();
        assertEquals("Complete all fields", ShadowToast.getTextOfLatestToast());
        // A wait that is satisfied at once gives the screen a turn before the test checks that no
        // request reached SearchPost.
        waitFor("a moment", () -> true);
        assertTrue(server.requests("SearchPost").isEmpty());
    }

    @Test
    public void theQrScreenWithoutAServerCloses() {
        // Only a name extra is given, so without a server value the QR screen finishes during
        // setup.
        QREncoderActivity qr = Robolectric.buildActivity(QREncoderActivity.class, new Intent().putExtra("name", "x")).setup().get();
        assertTrue(qr.isFinishing());
    }
}
