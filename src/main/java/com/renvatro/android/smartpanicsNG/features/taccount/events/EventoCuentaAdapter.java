/*
 * List adapter that draws each event in one recycled row layout. Depending on the event's header
 * flag, the row shows either a day header or the event's time, alarm and description. Day headers
 * use a fixed day pattern; the event-time pattern is chosen once in the constructor.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.events;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.Evento;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Account events grouped by day: a header row shows the day, an event row its time, alarm and
 * description. The historic report shows the full date on each event row.
 */
public class EventoCuentaAdapter extends ArrayAdapter<Evento> {

    /**
     * Locale.US keeps the digits and separators the same whatever the device language.
     */
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
    private final SimpleDateFormat timeFormat;

    public EventoCuentaAdapter(Context context, List<Evento> list, boolean reporteHistorico) {
        super(context, R.layout.row_evento_cuenta, list);
        // When reporteHistorico is true, an event row shows date and time as dd/MM/yyyy HH:mm:ss;
        // otherwise it shows only HH:mm:ss.
        timeFormat = new SimpleDateFormat(reporteHistorico ? "dd/MM/yyyy HH:mm:ss" : "HH:mm:ss", Locale.US);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when no recycled view is offered.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_evento_cuenta, parent, false);
        }
        Evento evento = getItem(position);
        Date fecha = evento.getFechaHora();
        TextView header = convertView.findViewById(R.id.row_evento_header);
        View body = convertView.findViewById(R.id.row_evento_body);
        // Recycled rows switch between the two forms, so both visibilities are always set.
        if (evento.isHeader()) {
            header.setVisibility(View.VISIBLE);
            body.setVisibility(View.GONE);
            // A missing date leaves the text empty instead of making format fail.
            header.setText(fecha == null ? "" : dayFormat.format(fecha));
        } else {
            header.setVisibility(View.GONE);
            body.setVisibility(View.VISIBLE);
            ((TextView) convertView.findViewById(R.id.row_evento_time)).setText(fecha == null ? "" : timeFormat.format(fecha));
            ((TextView) convertView.findViewById(R.id.row_evento_alarma)).setText(evento.getAlarma());
            ((TextView) convertView.findViewById(R.id.row_evento_descripcion)).setText(evento.getDescripcion());
        }
        return convertView;
    }
}
