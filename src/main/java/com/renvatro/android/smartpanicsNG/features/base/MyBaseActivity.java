/*
 * The base of the app's screens. onCreate applies the language stored in preferences before
 * subclasses inflate their layouts, so their strings load in that language, and it prepares a
 * loading dialog that cannot be cancelled. onResume registers the screen with the application as
 * the current one, and redraws the background when the application reports the UI as dirty.
 * onPause clears that registration only if it still points at this screen.
 */
package com.renvatro.android.smartpanicsNG.features.base;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.sharedpreferences.apppref.AppSharedPreferenceRepository;

import java.util.Locale;

/**
 * Base of every screen: runs in the app's language, shows the downloaded background (or the
 * bundled one), has a loading dialog, and is known to the application as the screen in front
 * while resumed.
 */
public class MyBaseActivity extends AppCompatActivity {

    protected ProgressDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Configuration configuration = getResources().getConfiguration();
        configuration.setLocale(new Locale(AppSharedPreferenceRepository.getLanguage()));
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        loading = new ProgressDialog(this);
        loading.setMessage(getString(R.string.core_loading));
        loading.setCancelable(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        RenvaTroApplication.getAppContext().setCurrentViewContext(this);
        if (RenvaTroApplication.getAppContext().isDirtyUI()) {
            setBackgroundImage();
        }
    }

    @Override
    protected void onPause() {
        // The check stops a pausing screen from clearing a registration that another screen has
        // already made in its own onResume.
        if (RenvaTroApplication.getAppContext().getCurrentViewContext() == this) {
            RenvaTroApplication.getAppContext().setCurrentViewContext(null);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a dialog that is still showing from outliving the closing screen.
        loading.dismiss();
        super.onDestroy();
    }

    protected void setBackgroundImage() {
        RenvaTroApplication app = RenvaTroApplication.getAppContext();
        // The downloaded background is used first and the other application bitmap is the
        // fallback. When neither exists, the bundled app_background drawable is used.
        Bitmap background = app.getBGImageBitmap() != null ? app.getBGImageBitmap() : app.getBakgroundImageBitmap();
        if (background != null) {
            getWindow().setBackgroundDrawable(new BitmapDrawable(getResources(), background));
        } else {
            getWindow().setBackgroundDrawableResource(R.drawable.app_background);
        }
    }

    protected void showLoading() {
        loading.show();
    }

    protected void hideLoading() {
        loading.dismiss();
    }
}
