/*
 * Downloads each given image over HTTP or HTTPS, decodes it into a Bitmap, re-encodes it in memory
 * and writes it to the path the image object carries. onPreExecute first creates a folder on the
 * main thread; then doInBackground handles every image in turn, logging and skipping any that
 * fails. When a server reports the resource missing, clearImage drops the matching cached bitmap
 * in the application object. After the loop, onPostExecute reloads the application's image assets,
 * flags the UI as dirty and notifies the optional listener.
 */
package com.renvatro.android.smartpanicsNG.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.SPImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

public class ImageDownloadAsyncTask extends AsyncTask<SPImage, Void, Boolean> {

    private final String TAG = "@-ImageDwldAT";
    /**
     * Shared across loop iterations; each successful image assigns a fresh stream here and closes
     * it after writing.
     */
    private FileOutputStream fos;

    ImageDownloadAsyncTaskListener listener;

    public ImageDownloadAsyncTask(ImageDownloadAsyncTaskListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the main thread before doInBackground; mkdir creates only this one level, and
        // its result is not checked.
        File f = new File(Environment.getExternalStorageDirectory().getPath() + "/SmartPanics");
        Log.d(TAG, f.getAbsolutePath());
        if (!f.exists())
            f.mkdir();

    }

    /**
     * Maps a stored image path to the cached application bitmap it backs; a path matching none of
     * the three constants changes nothing, and a null path throws.
     */
    void clearImage(String path) {

        if (path.equals(AppParams.PATH_IMAGE_BACKGROUND)) {
            RenvaTroApplication.getAppContext().clearBgImageBitmap();
        } else if (path.equals(AppParams.PATH_IMAGE_LOGO)) {
            RenvaTroApplication.getAppContext().clearLogoImageBitmap();
        } else if (path.equals((AppParams.PATH_IMAGE_BACKGROUND_OLD))) {
            RenvaTroApplication.getAppContext().clearBakgroundImageBitmap();
        }

    }

    /**
     * Keeps the platform's default trust: init with null managers uses the system trust store.
     * It replaces the process-wide default socket factory for every HttpsURLConnection.
     */
    protected static void useDefaultTrust() {
        // Install a socket factory backed by the platform's default trust managers
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Captured once at class load, so the verifier below keeps delegating to the platform's
     * original check even if the process default is replaced later.
     */
    private static final HostnameVerifier PLATFORM_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    /**
     * Delegates to the platform's default hostname check captured at class load.
     */
    final static HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return PLATFORM_HOSTNAME_VERIFIER.verify(hostname, session);
        }
    };

    @Override
    protected Boolean doInBackground(SPImage... images) {

        // Each image is handled on its own; the outer catch keeps one failure from stopping the
        // remaining downloads.
        for (int j = 0; j < images.length; j++) {
            try {
                Log.d(TAG, "image path: " + images[j].getPath());
                SPImage image = images[j];
                Log.i("SmartPanics", "Downloading " + image.getUrl());
                Bitmap bmp = null;
                try {
                    URL url = new URL(image.getUrl().trim());

                    HttpURLConnection urlc = null;
                    // The scheme is taken as the text before "://" and compared with
                    // Constants.PROTOCOL_HTTPS; both branches open the same connection, so the
                    // cast only narrows its type.
                    String[] split = image.getUrl().trim().split("://");
                    if (split[0].equals(Constants.PROTOCOL_HTTPS)) {
                        urlc = (HttpsURLConnection) url.openConnection();

                    } else {
                        urlc = (HttpURLConnection) url.openConnection();
                    }
                    // 50000 ms applies to connecting only; no read timeout is set, so a stalled
                    // transfer can block this background thread.
                    urlc.setConnectTimeout(50000);
                    urlc.setDoInput(true);


                    urlc.connect();
                    // decodeStream returns null for data it cannot decode, which lands in the bmp
                    // == null branch; the stream is closed before the connection is disconnected.
                    try (InputStream is = urlc.getInputStream()) {
                        bmp = BitmapFactory.decodeStream(is);
                    } finally {
                        urlc.disconnect();
                    }

                } catch (FileNotFoundException e) {
                    // HttpURLConnection throws FileNotFoundException for a missing-resource
                    // response, so the locally cached bitmap for this path is cleared; this catch
                    // must precede IOException because it is a subclass.
                    e.printStackTrace();
                    clearImage(image.getPath());
                    Log.e("getBmp not found: ", e.getMessage().toString());
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("getBmp error: ", e.getMessage().toString());
                } catch (OutOfMemoryError e) {
                    // A very large image that exhausts memory leaves bmp null and is logged as a
                    // download error below.
                    e.printStackTrace();
                }

                if (bmp == null) {
                    Log.e("SmartPanics", "Error downloading " + image.getUrl());
                } else {

                    // Encoding into memory first means the target file is opened only once a
                    // complete byte array exists.
                    ByteArrayOutputStream bas = new ByteArrayOutputStream();

                    // type 0 is stored as JPEG, anything else as PNG
                    if (image.getType() == 0)
                        bmp.compress(Bitmap.CompressFormat.JPEG, 90, bas);
                    else
                        bmp.compress(Bitmap.CompressFormat.PNG, 90, bas);

                    File f = new File(image.getPath());
                    // A path with no parent directory makes getParentFile return null, and the
                    // resulting exception is caught by the outer catch.
                    boolean hasFolder = f.getParentFile().exists();
                    if (!hasFolder)
                        hasFolder = f.getParentFile().mkdirs();

                    if (hasFolder) {
                        try {
                            // Returns false when the file already exists; the FileOutputStream
                            // below truncates it either way.
                            f.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        try {
                            fos = new FileOutputStream(f);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        try {
                            fos.write(bas.toByteArray());
                            fos.close();
                            Log.i("SmartPanics", "Image " + image.getUrl() + " successfully downloaded");

                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    } else {
                        Log.e(TAG, "No se pudo crear el archivo " + f.getPath());
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // True is returned whatever happened to individual images, so onPostExecute's reload
        // branch runs after every execution.
        return true;


    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        // Runs on the main thread; reloading assets makes the application read the files just
        // written before the listener hears about it.
        super.onPostExecute(aBoolean);
        if (aBoolean) {
            RenvaTroApplication.getAppContext().loadImageAssets();
            RenvaTroApplication.getAppContext().setDirtyUI(true);
            if (listener != null)
                listener.onDownloadImageFinished();
        }
    }
}
