package com.renvatro.android.smartpanicsNG.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the image at urls[0] and hands it to the listener on the UI thread; null on any
 * failure (no URL, network error, not an image).
 */
public class ImageAsyncTask extends AsyncTask<String, Void, Bitmap> {

    private final ImageAsyncTaskListener listener;

    public ImageAsyncTask(ImageAsyncTaskListener listener) {
        this.listener = listener;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(urls[0].trim()).openConnection();
            conn.setConnectTimeout(50000);
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            return bitmap;
        } catch (Exception e) {
            Log.e("@-ImageAsyncTask", "download failed: " + e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (listener != null) {
            listener.onFinished(bitmap);
        }
    }
}
