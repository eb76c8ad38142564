/*
 * Builds a map marker drawable from a circle image with a person's initials centered on it. Both
 * constructors load the circle as a mutable ARGB_8888 bitmap and reduce the alias to the
 * upper-cased first letter of each space-separated word; the second can also place a rotated car
 * image at the circle's center. draw centers the bitmap and the initials in the drawable's bounds,
 * and the intrinsic size comes from the bitmap.
 */
package com.renvatro.android.smartpanicsNG.features.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;

import androidx.annotation.NonNull;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.helper.ImageHelper;

public class SmartPanicDrawable extends Drawable {
    Bitmap bm;
    Context context;
    String iniciales;
    /*
    Elementos de configuracion para pintar
     */
    Paint paint;
    Rect rect;

    public SmartPanicDrawable(String alias, Context context) {
        this.context = context;
        //cargando la imagen
        Resources r = RenvaTroApplication.getAppContext().getResources();
        bm = BitmapFactory.decodeResource(r, R.drawable.map_circle_sp);
        // The decoded resource is replaced by a mutable ARGB_8888 copy.
        bm = bm.copy(Bitmap.Config.ARGB_8888, true);
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);

        iniciales = "";
        // E.g. "ana  maria lopez" gives "AML"; empty tokens from repeated spaces are skipped.
        for(String inicial: alias.split(" ")){
            if(inicial.length()>0)
                iniciales += inicial.substring(0,1).toUpperCase();
        }
    }

    public SmartPanicDrawable(String alias, Context context, Bitmap bmCarro, int rotation) {
        this.context = context;
        //cargando la imagen
        Resources r = RenvaTroApplication.getAppContext().getResources();
        bm = BitmapFactory.decodeResource(r, R.drawable.map_circle_sp);
        bm = bm.copy(Bitmap.Config.ARGB_8888, true);
        Log.i("SmartPanicDrawable","Rotation: "+rotation);
        // Only a positive rotation overlays the car image; with zero or a negative value bmCarro
        // is not used and the plain circle is drawn.
        if(rotation >0) {
            bmCarro = ImageHelper.RotateBitmap(bmCarro, rotation);
            bm= ImageHelper.bitmapOverlayToCenter(bmCarro,bm);
        }
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);

        iniciales ="";
        for(String inicial: alias.split(" ")){
            if(inicial.length()>0)
                iniciales += inicial.substring(0,1).toUpperCase();
        }
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Paint bitmapPaint = new Paint();
        // Offsets by half the bitmap size so the image is centered in the bounds, whatever their
        // size.
        canvas.drawBitmap(bm,getBounds().centerX()-bm.getWidth()/2,getBounds().centerY()-bm.getHeight()/2,bitmapPaint);

        // More than two initials use the smaller size so they fit inside the circle.
        int textSize = iniciales.length() > 2?12:14;
        paint.setTextSize(this.getScaled(textSize));
        float width = paint.measureText(iniciales);
        // Text is centered horizontally by its measured width; the baseline is shifted down by a
        // third of the text size, e.g. 14/3 = 4 scaled pixels, to center the letters vertically.
        canvas.drawText(iniciales, getBounds().centerX()-width/2, getBounds().centerY()+this.getScaled(textSize/3),paint );
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }

    int getScaled(int pixel){
        float scale= RenvaTroApplication.getAppContext().getResources().getDisplayMetrics().density;
        return (int)( pixel*scale+0.5f );
    }


    @Override
    public int getIntrinsicHeight() {
        // The natural size is the bitmap size, including any car overlay.
        return bm.getHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return bm.getWidth();
    }
}
