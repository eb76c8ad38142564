/*
 * Builds a text from the server data in the launching intent's extras and shows it both as plain
 * text and as a QR code bitmap. onCreate finishes at once when there are no extras or no "ip".
 * Otherwise it appends the port, then name and phone, then account and group id, adding each pair
 * only when both of its keys are present. encodeToQrCode renders the text with ZXing's
 * QRCodeWriter into a square sized from the screen and copies the module matrix into an ARGB
 * bitmap.
 */
package com.renvatro.android.smartpanicsNG.features.connection.qr;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.utils.Constants;

import java.util.Hashtable;

/**
 * This class encodes the given server data in a QRCode, and it
 * displays the QRCode on a image view
 */
public final class QREncoderActivity extends RenvaTroActivity {

    private static final String TAG = QREncoderActivity.class.getSimpleName();

    /**
     * Opaque ARGB colours for the bitmap: set matrix modules become BLACK and the rest WHITE.
     */
    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;

    String ip;
    String port;
    String name;
    String phone;
    String accountId;
    String grupoId;


    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.encoder);

        setBackgroundImage();

        Log.d(TAG, "onCreate");

        String contents = "";
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            finish();
            return;
        } else if (!extras.containsKey("ip")) {
            finish();
            return;
        }

        ip = getIntent().getExtras().getString("ip");
        contents = "/" + ip;

        if (extras.containsKey("port")) {
            port = getIntent().getExtras().getString("port");
        } else {
            // Without a port extra, the default follows the scheme: the port is 443 when the part
            // before "://" equals Constants.PROTOCOL_HTTPS, and 80 otherwise, including for an
            // address with no scheme.
            if (ip.split("://")[0].equals(Constants.PROTOCOL_HTTPS)) {
                port = "443";
            } else {
                port = "80";
            }
        }
        contents = contents + ":" + port;

        // Name and phone are added only together, as "/name/phone"; either one alone adds nothing.
        if (extras.containsKey("name") && extras.containsKey("phone")) {
            name = getIntent().getExtras().getString("name");
            phone = getIntent().getExtras().getString("phone");
            contents = contents + "/" + name + "/" + phone;
        }

        // Account and group id follow the same both-or-nothing rule and always come after name and
        // phone.
        if (extras.containsKey("accountId") && extras.containsKey("grupoId")) {
            accountId = getIntent().getExtras().getString("accountId");
            grupoId = getIntent().getExtras().getString("grupoId");
            contents = contents + "/" + accountId + "/" + grupoId;
        }

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

        @SuppressWarnings("deprecation") int width = display.getWidth();
        @SuppressWarnings("deprecation") int height = display.getHeight();
        int smallerDimension = width < height ? width : height;
        // The code takes 7/8 of the shorter screen side; for example, a 1080 by 1920 display gives
        // 1080 * 7 / 8 = 945 pixels.
        smallerDimension = smallerDimension * 7 / 8;
        // A WriterException is only printed, which leaves the text set but no bitmap placed in the
        // image view.
        try {
            ((TextView) findViewById(R.id.contents_text_view)).setText(contents);
            encodeToQrCode(contents, smallerDimension);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void findAndInitViews() {

    }

    private void encodeToQrCode(String url, int smallerDimension) throws WriterException {
        Hashtable<EncodeHintType, ErrorCorrectionLevel> hints = new Hashtable<>();
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);

        QRCodeWriter qrCodeWriter = new QRCodeWriter();
        BitMatrix bitMatrix = qrCodeWriter.encode(url, BarcodeFormat.QR_CODE, smallerDimension, smallerDimension);
        int width = bitMatrix.getWidth();
        int height = bitMatrix.getHeight();

        // Row-major buffer: module (x, y) goes to index y * width + x, which is the layout
        // setPixels reads with a stride of width.
        int[] pixels = new int[width * height];

        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = bitMatrix.get(x, y) ? BLACK : WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        ((ImageView) findViewById(R.id.image_view)).setImageBitmap(bitmap);
    }
}
