/*
 * Downloads one PNG icon per configured alert and stores each one in the local extra-buttons
 * directory. onPreExecute runs first on the UI thread: it derives the ExtraButtons base URL from
 * the stored image base URL and builds the URL list from each alert's format, falling back to its
 * name. doInBackground then fetches each URL in turn, decodes it to a Bitmap, re-encodes it as PNG
 * and writes it under the decoded file name taken from the URL. A failure on one item is logged
 * and the loop moves on, and the task always reports true. The caller must set the package-private
 * listener before execute if it wants onDownloadImageFinished.
 */
package com.renvatro.android.smartpanicsNG.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.bumptech.glide.load.model.GlideUrl;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response.Alert;
import com.renvatro.android.smartpanicsNG.sharedpreferences.parameterspref.ParametersSharedPreferenceRepository;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

public class ExtraButtonDownloadAsyncTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Captured once when the class loads. The wrapper below just delegates to it, so it applies
     * the platform's normal hostname check.
     */
    private static final HostnameVerifier PLATFORM_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    static final HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = new HostnameVerifier() {
        public boolean verify(String hostname, SSLSession session) {
            return PLATFORM_HOSTNAME_VERIFIER.verify(hostname, session);
        }
    };
    private ArrayList<String> urls;
    /**
     * Set to the number of configured alerts, or to 0 when reading them throws, for example when
     * the alert list is null.
     */
    private int totalExtras = 0;
    private String baseURL = "";

    private FileOutputStream fos;
    ImageDownloadAsyncTaskListener listener;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        try {
            this.totalExtras = RenvaTroApplication.getAppConfigData().getAlerts().size();
        } catch (Exception e) {
            this.totalExtras = 0;
        }


        baseURL = ParametersSharedPreferenceRepository.getImageBaseURL()
                .substring(0, ParametersSharedPreferenceRepository.getImageBaseURL()
                        .lastIndexOf("/"))
                .concat("/ExtraButtons/");

        urls = new ArrayList<>();

        if (RenvaTroApplication.getAppConfigData().getAlerts() != null) {

            for (Alert alert : RenvaTroApplication.getAppConfigData().getAlerts()) {

                // A non-empty format takes priority as the file name. For example, format "fire"
                // gives ".../ExtraButtons/fire.png"; otherwise the alert's name is used the same
                // way.
                if (alert.getFormat() != null && !alert.getFormat().equals("")) {
                    urls.add(baseURL.concat(alert.getFormat()).concat(".png"));

                } else {
                    String name = alert.getName();


                    urls.add(baseURL.concat(name).concat(".png"));

                }

            }

        }

        // mkdir creates only the last directory level and is called only when the folder is
        // missing.
        File folder = new File(Environment.getExternalStorageDirectory().getPath() + "/SmartPanics/Extras");

        if (!folder.exists()) {
            folder.mkdir();
        }

    }

    void clearImage(String path) {
        File myFile = new File(path);
        if (myFile.exists()) {
            myFile.delete();
        }
    }

    /**
     * Passing null managers to init makes the context use the default key and trust managers.
     * Installing it with setDefaultSSLSocketFactory affects every HttpsURLConnection opened later
     * in the process, not just this task.
     */
    protected static void useDefaultTrust() {

        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        for (int i = 0; i < urls.size(); i++) {
            try {

                String src = urls.get(i);

                Log.i("SmartPanics", "Downloading Extra " + src);

                // The substring keeps the leading "/", so ".../fire%20alarm.png" becomes "/fire
                // alarm.png" after decoding. new File(dir, name) resolves that to a file inside
                // dir.
                String filename = URLDecoder.decode(src.substring(src.lastIndexOf("/")), "UTF-8");

                GlideUrl glideUrl = new GlideUrl(src);

                String directory = AppParams.PATH_EXTRA_BUTTONS;
                Bitmap bitmap = null;

                try {

                    String myString = glideUrl.toStringUrl();

                    URL myFileUrl = new URL(myString);

                    HttpURLConnection conn;

                    // Only the scheme text before "://" decides the cast; both branches get the
                    // same connection object from openConnection.
                    String urlProtocol = myString.split("://")[0];

                    if (urlProtocol.equals(Constants.PROTOCOL_HTTPS)) {

                        conn = (HttpsURLConnection) myFileUrl.openConnection();

                    } else {

                        conn = (HttpURLConnection) myFileUrl.openConnection();

                    }

                    // A 50,000 ms connect timeout; no read timeout is set, so a stalled response
                    // can block this item.
                    conn.setConnectTimeout(50000);
                    conn.setDoInput(true);
                    conn.connect();

                    // Try-with-resources closes the stream first, then the finally block
                    // disconnects, even when decoding fails.
                    try (InputStream is = conn.getInputStream()) {
                        bitmap = BitmapFactory.decodeStream(is);
                    } finally {
                        conn.disconnect();
                    }

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Log.e("getBmp not found: ", e.getMessage().toString());
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("getBmp error: ", e.getMessage().toString());
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }

                if (bitmap == null) {

                    Log.e("SmartPanics", "Error downloading extra " + (glideUrl.toStringUrl()));

                } else {

                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    // PNG is lossless, so Android ignores the quality value of 90 and the bytes
                    // are a full re-encode of the decoded bitmap.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, bytes);

                    clearImage(directory);

                    File dir = new File(directory);

                    if (!dir.exists()) {
                        dir.mkdirs();
                    }

                    File image = new File(dir, filename);
                    try {
                        image.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    try {
                        fos = new FileOutputStream(image);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }

                    try {

                        fos.write(bytes.toByteArray());
                        fos.close();

                        Log.i("SmartPanics", "Extra Image " + filename + " successfully downloaded");

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Always true, no matter how many downloads failed, so the listener below fires after
        // every run that is not cancelled.
        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);

        if (aBoolean) {
            if (listener != null) {
                listener.onDownloadImageFinished();
            }
        }

    }

}
