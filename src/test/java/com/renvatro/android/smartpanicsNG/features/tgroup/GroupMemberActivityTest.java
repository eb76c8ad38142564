/*
 * Drives GroupMemberActivity under Robolectric against the server from ServerTestBase. It covers
 * picking a member's photo from the gallery after a runtime permission prompt, and taking a pet's
 * photo with the camera; both are checked by the stored upload and the PUT that links the file
 * name. open keeps the ActivityController in a field, so takePetPhoto can recreate the screen and
 * the last test can tear it down. takePetPhoto is the shared camera path: it registers a camera
 * app, opens a device member, picks the camera source and writes the JPEG where asked. It can then
 * stop the server or recreate the screen before delivering the result. Gallery.path is static
 * state that the test sets before the provider is created.
 */
package com.renvatro.android.smartpanicsNG.features.tgroup;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.renvatro.android.smartpanicsNG.MediaStoreStandIn;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.ServerTestBase;
import com.renvatro.android.smartpanicsNG.domain.SmartPanic;
import com.renvatro.android.smartpanicsNG.domain.awcc.Movil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** A group member's detail (J50) and setting its photo (J51). */
public class GroupMemberActivityTest extends ServerTestBase {

    /** The phone's gallery: one picture, at the path it names. */
    public static class Gallery extends MediaStoreStandIn {
        /**
         * Static so the test can set it before Robolectric creates the provider instance, which
         * then returns it from every query.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Ignores the uri, projection, selection and sort and always returns one row in the
            // DATA column. Code that resolves a content uri to a file path therefore reads this
            // path for any picture id.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{path});
            return c;
        }
    }

    /**
     * Set by open and replaced after a recreation, so later lookups reach the live instance.
     */
    private Activity screen;
    /**
     * Kept so takePetPhoto can recreate the screen and the teardown test can pause, stop and
     * destroy it.
     */
    private ActivityController<GroupMemberActivity> controller;

    @Before
    public void login() throws Exception {
        // Each test needs a logged-in session, because the screen's requests go to the server.
        logIn();
    }

    private static void writeJpeg(File f) throws Exception {
        // ImageIO.write does not create directories, so missing parents are made first.
        f.getParentFile().mkdirs();
        // A 40x30 black RGB image, so a real, decodable JPEG exists at the path.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", f);
    }

    private Activity open(int type, android.os.Parcelable member) {
        // The tests pass 2 with a SmartPanic account and 1 with a Movil vehicle; setup() runs the
        // lifecycle through resume, so the views exist.
        Intent intent = new Intent().putExtra(GroupMemberActivity.TYPE_OBJECT, type).putExtra(GroupMemberActivity.DEVICE_OBJECT, member);
        controller = Robolectric.buildActivity(GroupMemberActivity.class, intent).setup();
        return controller.get();
    }

    private static void pickSource(int which) {
        // The latest dialog must be the source picker opened by tapping lay_pick_image. which
        // serves as both position and id: 0 picks the gallery and 1 the camera.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = picker.getListView();
        items.performItemClick(null, which, which);
    }

    @Test
    public void aMembersNewPhotoFromTheGalleryIsUploadedAndLinkedToTheUser() throws Exception {
        // Denying first makes the screen ask at runtime, so the permission request path runs.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        SmartPanic ana = new SmartPanic();
        // Built from the server's first account row, so the screen and the server agree on the
        // member.
        ana.parseJson(new JSONObject(server.rows("smartpaniccuenta").get(0).toString()));
        screen = open(2, ana);
        assertEquals("Ana Test", ((TextView) screen.findViewById(R.id.act_event_estaqui_txt_title)).getText().toString());
        // No photo on the server yet: the screen asks for one.
        waitFor("the pick-image hint", () -> screen.findViewById(R.id.txt_pick_image).getVisibility() == View.VISIBLE);

        screen.findViewById(R.id.lay_pick_image).performClick();
        pickSource(0);
        ShadowActivity shadow = Shadows.shadowOf(screen);
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // Granted in the shadow application as well, so any later permission check matches the
        // grant passed to the callback.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        // The grant opens the gallery.
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The gallery answers with one of its pictures.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM/beach.jpg");
        // The file exists before the provider is registered under the "media" authority, so the
        // looked-up path points to a real JPEG.
        writeJpeg(picture);
        Gallery.path = picture.getPath();
        Robolectric.buildContentProvider(Gallery.class).create("media");
        // The id in the uri is irrelevant, because Gallery answers every uri with the same row.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));

        waitFor("the upload to be linked", () -> "Picture uploaded".equals(ShadowToast.getTextOfLatestToast()));
        // Both the stored file and the user's PUT body must carry the same name.
        assertNotNull(server.file("100_501.jpg"));
        JsonObject link = bodies("PUT", "/Rest/Usuario/501").get(0);
        assertEquals("100_501.jpg", link.get("UsucImagen").getAsString());
    }

    /** Takes the pet's photo with the camera app (the system may recreate the screen meanwhile); returns the picture's file name. */
    private String takePetPhoto(boolean serverUp, boolean recreated) throws Exception {
        // The second vehicle row is read as a Movil through Gson.
        Movil rex = new Gson().fromJson(server.rows("vehicle").get(1), Movil.class);
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        // Registers an activity that resolves ACTION_IMAGE_CAPTURE, so resolving the capture
        // intent finds a camera app.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(capture, camera);
        screen = open(1, rex);

        screen.findViewById(R.id.lay_pick_image).performClick();
        pickSource(1);
        ShadowActivity shadow = Shadows.shadowOf(screen);
        ShadowActivity.IntentForResult asked = shadow.getNextStartedActivityForResult();
        Intent shot = asked.intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // The camera app writes the picture where it was asked to.
        String name = ((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment();
        writeJpeg(new File(Environment.getExternalStorageDirectory(), "SmartPanics/" + name));
        // Stopping the server before the result is delivered makes the upload fail, as the retry
        // test needs.
        if (!serverUp) server.stop();
        if (recreated) {
            // After recreation the new instance gets the result directly, with the request code
            // the old one used and no data, yet the upload is still expected under the same name.
            screen = controller.recreate().get();
            ((GroupMemberActivity) screen).onActivityResult(asked.requestCode, Activity.RESULT_OK, null);
        } else {
            // The data is null, as with a camera that writes to EXTRA_OUTPUT, so the name can come
            // only from what the screen asked for.
            shadow.receiveResult(shot, Activity.RESULT_OK, null);
        }
        return name;
    }

    @Test
    public void aPetsPhotoFromTheCameraIsUploadedAndSetOnItsDevice() throws Exception {
        String name = takePetPhoto(true, false);
        waitFor("the pet's photo to be set", () -> "Picture uploaded".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(server.file(name));
        // The PUT for device 12 and the server's vehicle row must both hold the photo name.
        assertEquals(name, bodies("PUT", "/Rest/DispositivoMovil/12").get(0).get("photo").getAsString());
        assertEquals(name, server.rows("vehicle").get(1).getAsJsonObject().get("photo").getAsString());
    }

    @Test
    public void aPhotoTheServerDoesNotTakeOffersARetry() throws Exception {
        takePetPhoto(false, false);
        waitFor("the upload to fail", () -> "Could not upload the picture".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure toast, the retry view is shown.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.view_retry).getVisibility());
    }

    @Test
    public void aPetsPhotoTakenWhileTheScreenWasRecreatedIsSetUnderItsName() throws Exception {
        String name = takePetPhoto(true, true);
        waitFor("the pet's photo to be set", () -> "Picture uploaded".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(name, bodies("PUT", "/Rest/DispositivoMovil/12").get(0).get("photo").getAsString());
    }

    @Test
    public void leavingWhileThePetsPhotoIsLinkedSendsNothingMore() throws Exception {
        final String name = takePetPhoto(true, false);
        // Runs the queued main-thread work that the delivered result started.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Polls up to 500 times, 10 ms apart (about 5 s), until the upload is stored, so the
        // device lookup comes next.
        for (int i = 0; i < 500 && server.file(name) == null; i++) Thread.sleep(10);
        synchronized (server) {
            // The server holds its answer to the pet's lookup while the user leaves the screen.
            waitFor("the pet's lookup", () -> server.requests("/Rest/DispositivoMovil/12").size() == 1);
            // The destroy runs while the lock is held, so the screen is gone before the lookup's
            // answer is released.
            controller.pause().stop().destroy();
        }
        settle(500);
        // Exactly one lookup after settling means nothing further was sent once the screen was
        // destroyed.
        assertEquals(1, server.requests("/Rest/DispositivoMovil/12").size());
    }
}
