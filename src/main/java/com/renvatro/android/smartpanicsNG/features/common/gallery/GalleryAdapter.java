/*
 * Fills each grid cell, reused when possible, with the image file at the item's path. Picasso
 * loads the file off the main thread.
 */
package com.renvatro.android.smartpanicsNG.features.common.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.GalleryImage;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

/**
 * Thumbnail grid of the newest gallery images.
 */
public class GalleryAdapter extends ArrayAdapter<GalleryImage> {

    public GalleryAdapter(Context context, List<GalleryImage> list) {
        super(context, R.layout.row_gallery, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells skip inflation; only the image is replaced.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_gallery, parent, false);
        }
        ImageView image = convertView.findViewById(R.id.row_gallery_image);
        // fit scales the decoded bitmap to the ImageView's measured size, and centerCrop fills
        // that size by cropping the overflow.
        Picasso.with(getContext()).load(new File(getItem(position).getPath())).fit().centerCrop().into(image);
        return convertView;
    }
}
