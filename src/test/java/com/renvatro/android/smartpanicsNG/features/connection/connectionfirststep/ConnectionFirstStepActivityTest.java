/*
 * Exercises the first connection step, where a server address is either typed and tested or read
 * from a QR code. setUp grants permissions, blanks the stored IP and port, and builds the screen.
 * test() fills both fields and presses the test button. scan() replays the scanner round trip: it
 * clicks Read QR, builds the QrScannerActivity the screen asked for, feeds it a decoded code and
 * hands the result back through receiveResult. qrCode() obtains real code text by rendering
 * QREncoderActivity and decoding its bitmap with ZXing, so the encoder and this screen's parsing
 * are checked against each other.
 */
package com.renvatro.android.smartpanicsNG.features.connection.connectionfirststep;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.ServerTestBase;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.connection.ConnectionFirstStepShowDataActivity;
import com.renvatro.android.smartpanicsNG.features.connection.ConnectionSecondStepActivity;
import com.renvatro.android.smartpanicsNG.features.connection.qr.QREncoderActivity;
import com.renvatro.android.smartpanicsNG.features.connection.qr.QrScannerActivity;
import com.renvatro.android.smartpanicsNG.sharedpreferences.loginpref.LoginSharedPreferenceRepository;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class ConnectionFirstStepActivityTest extends ServerTestBase {

    private Application app;
    /**
     * Kept alongside screen so a test can drive later lifecycle steps, such as pause and stop, on
     * the same instance.
     */
    private ActivityController<ConnectionFirstStepActivity> controller;
    private ConnectionFirstStepActivity screen;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        grantPermissions();
        // Nothing typed yet, as on a first start.
        LoginSharedPreferenceRepository.setIp("");
        LoginSharedPreferenceRepository.setPort("");
        controller = Robolectric.buildActivity(ConnectionFirstStepActivity.class).setup();
        screen = controller.get();
    }

    private void test(String ip, String port) {
        ((EditText) screen.findViewById(R.id.inputIp)).setText(ip);
        ((EditText) screen.findViewById(R.id.inputPuerto)).setText(port);
        screen.findViewById(R.id.buttonTest).performClick();
    }

    /** The text a member's phone reads from the QR code QREncoderActivity draws for these extras. */
    private String qrCode(Intent extras) throws Exception {
        // Built with setup() so the QR image is already set on image_view when it is read back.
        QREncoderActivity encoder = Robolectric.buildActivity(QREncoderActivity.class,
                new Intent(app, QREncoderActivity.class).putExtras(extras)).setup().get();
        Bitmap qr = ((BitmapDrawable) ((ImageView) encoder.findViewById(R.id.image_view)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        // getPixels copies ARGB values row by row with a stride equal to the width, which is the
        // layout RGBLuminanceSource takes.
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // HybridBinarizer turns the luminance into black and white for QRCodeReader; decode throws
        // if no code is found, which fails the calling test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
    }

    /** Read QR, the scanner reading the code, its result back on this screen. */
    private void scan(String code) {
        screen.findViewById(R.id.buttonReadQR).performClick();
        ShadowActivity.IntentForResult asked = Shadows.shadowOf(screen).getNextStartedActivityForResult();
        // Fails early if Read QR launched anything other than the scanner.
        assertEquals(QrScannerActivity.class.getName(), asked.intent.getComponent().getClassName());
        // Only create() is run; handleResult is then called directly with the code, as if the
        // camera had seen it.
        QrScannerActivity scanner = Robolectric.buildActivity(QrScannerActivity.class, asked.intent).create().get();
        scanner.handleResult(new Result(code, null, null, BarcodeFormat.QR_CODE));
        // The scanner's result code and intent are forwarded unchanged, as the system would
        // deliver them back to this screen.
        Shadows.shadowOf(screen).receiveResult(asked.intent, Shadows.shadowOf(scanner).getResultCode(),
                Shadows.shadowOf(scanner).getResultIntent());
    }

    @Test
    public void answeringServerLeadsToTheNameAndPhoneStep() throws Exception {
        test(" 127.0.0.1 ", String.valueOf(server.getPort()));
        waitForStartedActivity(ConnectionSecondStepActivity.class);
        assertEquals(1, server.requests("testServer").size());
        assertEquals("http://127.0.0.1", RenvaTroApplication.getAppServerData().getIp());
        assertEquals(server.getPort(), RenvaTroApplication.getAppServerData().getPort());
        // The stored IP is checked only after pause and stop, when the tested address is written
        // to preferences.
        controller.pause().stop(); // leaving keeps the address as tested, for the next screen's calls
        assertEquals("http://127.0.0.1", LoginSharedPreferenceRepository.getIp());
    }

    @Test
    public void emptyPortIsRefused() throws Exception {
        // An empty port is refused before any network call: the check_fields toast appears and no
        // testServer request is recorded.
        test("127.0.0.1", "");
        assertEquals(app.getString(R.string.check_fields), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.requests("testServer").size());
    }

    @Test
    public void silentServerIsReported() throws Exception {
        // Nothing is expected to answer on port 1, so the test call fails with the login error and
        // the screen stays open.
        test("127.0.0.1", "1");
        waitFor("the error", () -> app.getString(R.string.login_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void readingAQrCodeNeedsTheCamera() {
        // Denying CAMERA here overrides the grant made in setUp for this test only.
        Shadows.shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        screen.findViewById(R.id.buttonReadQR).performClick();
        assertEquals(app.getString(R.string.permission_denied_android), ShadowToast.getTextOfLatestToast());
        assertNotStarted(QrScannerActivity.class);
    }

    @Test
    public void scannedGroupCodeShowsItsServerAndMemberToConfirm() throws Exception {
        // As ConfigureGroupActivity shares a new group member.
        String code = qrCode(new Intent().putExtra("ip", "http://127.0.0.1").putExtra("port", String.valueOf(server.getPort()))
                .putExtra("name", "Bruno Test").putExtra("phone", "1100000002").putExtra("accountId", "100").putExtra("grupoId", "10"));
        scan(code);
        Intent confirm = waitForStartedActivity(ConnectionFirstStepShowDataActivity.class);
        assertEquals("http", confirm.getStringExtra("protocol"));
        assertEquals("127.0.0.1", confirm.getStringExtra("ip"));
        assertEquals(String.valueOf(server.getPort()), confirm.getStringExtra("port"));
        assertEquals("Bruno Test", confirm.getStringExtra("name"));
        assertEquals("1100000002", confirm.getStringExtra("phone"));
        assertEquals("100", confirm.getStringExtra("accountId"));
        assertEquals("10", confirm.getStringExtra("grupoId"));
    }

    @Test
    public void codeOfAnHttpsServerWithoutPortGetsPort443() throws Exception {
        // With an https address and no port extra, the port becomes 443 and the missing name
        // becomes an empty string.
        scan(qrCode(new Intent().putExtra("ip", "https://panic.example")));
        Intent confirm = waitForStartedActivity(ConnectionFirstStepShowDataActivity.class);
        assertEquals("https", confirm.getStringExtra("protocol"));
        assertEquals("panic.example", confirm.getStringExtra("ip"));
        assertEquals("443", confirm.getStringExtra("port"));
        assertEquals("", confirm.getStringExtra("name"));
    }

    @Test
    public void codeWithoutPortIsIgnored() {
        // A code with a host but no port starts nothing and leaves the screen open.
        scan("/127.0.0.1");
        assertNotStarted(ConnectionFirstStepShowDataActivity.class);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void theScannerLeftAtOnceOpensNoCameraUntilItIsBack() throws Exception {
        ActivityController<QrScannerActivity> scanner = Robolectric.buildActivity(QrScannerActivity.class).setup();
        // The first child of the content frame holds the camera preview; it is captured before
        // pausing so its children can be counted later.
        final ViewGroup camera = (ViewGroup) ((ViewGroup) scanner.get().findViewById(R.id.fl_content_frame)).getChildAt(0);
        scanner.pause();
        // Pausing right after setup and waiting 1 s must leave that frame empty; only resume lets
        // a preview view be added.
        settle(1000);
        assertEquals(0, camera.getChildCount());
        scanner.resume();
        waitFor("the camera preview", () -> camera.getChildCount() > 0);
    }
}
