package com.renvatro.android.smartpanicsNG.features.view;

import com.renvatro.android.smartpanicsNG.domain.Evento;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.infowindow.MarkerInfoWindow;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Map bubble of one account event: its alarm, description and date/time.
 */
public class EventoInfoWindow extends MarkerInfoWindow {

    private final Evento evento;

    public EventoInfoWindow(int layoutResId, MapView mapView, Evento evento) {
        super(layoutResId, mapView);
        this.evento = evento;
    }

    @Override
    public void onOpen(Object item) {
        Marker marker = (Marker) item;
        marker.setTitle(evento.getAlarma());
        marker.setSnippet(evento.getDescripcion());
        marker.setSubDescription(evento.getFechaHora() == null ? ""
                : new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US).format(evento.getFechaHora()));
        super.onOpen(item);
    }
}
