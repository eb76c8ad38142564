/*
 * An osmdroid overlay that, on each draw, projects its fixed point to screen pixels and fills a
 * circle whose radius turns the stored metres into pixels at the current zoom.
 */
package com.renvatro.android.smartpanicsNG.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

/**
 * Translucent red circle of the given radius in metres around a point.
 */
public class AccuracyCircleOverlay extends Overlay {
    private final GeoPoint coords;
    private final float radius;

    public AccuracyCircleOverlay(Context ctx, GeoPoint coords, float radius) {
        super(ctx);
        this.coords = coords;
        this.radius = radius;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        Point pt = new Point();
        // Redone on every frame, so the circle follows panning and zooming.
        mapView.getProjection().toPixels(coords, pt);
        Paint innerCircle = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Alpha 50 of 255 leaves the map beneath visible.
        innerCircle.setColor(Color.argb(50, 255, 50, 50));
        canvas.drawCircle(pt.x, pt.y, mapView.getProjection().metersToPixels(radius), innerCircle);
    }
}
