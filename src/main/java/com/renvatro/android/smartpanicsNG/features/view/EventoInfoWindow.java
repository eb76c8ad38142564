/*
 * Fills an osmdroid marker bubble from one Evento each time it opens and makes a tap on the bubble
 * close it. When the event has an image value, that tap first opens
 * DetalleImagenEventoCuentaActivity with the image.
 */
package com.renvatro.android.smartpanicsNG.features.view;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.renvatro.android.smartpanicsNG.domain.Evento;
import com.renvatro.android.smartpanicsNG.features.taccount.events.DetalleImagenEventoCuentaActivity;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.infowindow.MarkerInfoWindow;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Map bubble of one account event: its alarm, description and date/time. Tapping the bubble of an
 * event with a picture opens the picture.
 */
public class EventoInfoWindow extends MarkerInfoWindow {

    private final Evento evento;

    public EventoInfoWindow(int layoutResId, MapView mapView, Evento evento) {
        super(layoutResId, mapView);
        this.evento = evento;
    }

    @Override
    public void onOpen(Object item) {
        // The item must be a Marker; anything else throws ClassCastException.
        Marker marker = (Marker) item;
        marker.setTitle(evento.getAlarma());
        marker.setSnippet(evento.getDescripcion());
        // Formatted in the device's default time zone; a missing date leaves the line empty.
        marker.setSubDescription(evento.getFechaHora() == null ? ""
                : new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US).format(evento.getFechaHora()));
        // MarkerInfoWindow.onOpen fills the bubble from the marker's title, snippet and
        // sub-description, so these must be set first.
        super.onOpen(item);
        // Set again on every open, replacing the previous listener.
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                // Only the finger lifting acts; returning true for every event keeps touches from
                // reaching the map.
                if (e.getAction() == MotionEvent.ACTION_UP) {
                    if (evento.getImagen() != null && !evento.getImagen().isEmpty()) {
                        Intent intent = new Intent(v.getContext(), DetalleImagenEventoCuentaActivity.class);
                        intent.putExtra(DetalleImagenEventoCuentaActivity.INFO, evento.getImagen());
                        v.getContext().startActivity(intent);
                    }
                    // The bubble closes after any tap, whether or not a picture opened.
                    close();
                }
                return true;
            }
        });
    }
}
