package com.renvatro.android.smartpanicsNG.features.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.utils.AppParams;
import com.squareup.picasso.Picasso;

/**
 * Image button of the extra alert buttons. The icon is the picture ExtraButtonDownloadAsyncTask
 * saved as "<format>.png" under PATH_EXTRA_BUTTONS, or a remote image; the alerts icon stands in
 * when neither can be loaded.
 */
public class IconButton extends AppCompatImageButton {

    private String iconPath;

    public IconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the downloaded icon of an alert format (or name) and keeps its path.
     */
    public void setIconFormat(String format) {
        setIconPath(AppParams.PATH_EXTRA_BUTTONS + format + ".png");
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
        Bitmap bitmap = iconPath != null ? BitmapFactory.decodeFile(iconPath) : null;
        if (bitmap != null) {
            setImageBitmap(bitmap);
        } else {
            setImageResource(R.drawable.icon_alertas);
        }
    }

    public void setIconUrl(String url) {
        Picasso.with(getContext()).load(url).error(R.drawable.icon_alertas).into(this);
    }
}
