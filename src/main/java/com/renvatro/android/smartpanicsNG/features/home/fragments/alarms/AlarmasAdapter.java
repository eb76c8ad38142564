package com.renvatro.android.smartpanicsNG.features.home.fragments.alarms;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvatro.android.smartpanicsNG.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * The big home alarm buttons, sized so that all rows fill the container height. A press and a
 * release are reported as they happen; the alarm itself fires only on a long press. A button
 * whose estado is 2 is shown dimmed and does not react.
 */
public class AlarmasAdapter extends RecyclerView.Adapter<AlarmasAdapter.AlarmaViewHolder> {

    public interface DispararAlarmaListener {
        void onDispararAlarmaClick(AlarmaModel alarma);

        void onTouchAlarm(AlarmaModel alarma);

        void onReleaseAlarm(AlarmaModel alarma);
    }

    private final Context context;
    private final DispararAlarmaListener listener;
    private List<AlarmaModel> list = new ArrayList<>();
    private int height;

    static class AlarmaViewHolder extends RecyclerView.ViewHolder {
        View button;
        ImageView image;
        TextView text;

        AlarmaViewHolder(View v) {
            super(v);
            button = v.findViewById(R.id.row_alarma_button);
            image = v.findViewById(R.id.row_alarma_image);
            text = v.findViewById(R.id.row_alarma_text);
        }
    }

    public AlarmasAdapter(Context context, DispararAlarmaListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Height in pixels of the container the buttons share.
     */
    public void setHeight(int height) {
        this.height = height;
    }

    public void replaceData(List<AlarmaModel> list) {
        this.list = new ArrayList<>(list);
        notifyDataSetChanged();
    }

    // Rows of the fragment's grid: one button per row up to 3; its span sizes put the 4 or 5
    // buttons (at most 5 exist) on 3 rows.
    private int getRows() {
        return Math.min(Math.max(list.size(), 1), 3);
    }

    @Override
    public AlarmaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AlarmaViewHolder(LayoutInflater.from(context).inflate(R.layout.row_alarma, parent, false));
    }

    @Override
    public void onBindViewHolder(AlarmaViewHolder holder, int position) {
        final AlarmaModel alarma = list.get(position);
        holder.itemView.getLayoutParams().height = height / getRows();
        holder.text.setText(alarma.getText());
        // The configured colour may come without alpha, so it is made opaque.
        holder.button.setBackgroundColor(alarma.getColor() | 0xFF000000);
        if (alarma.getImageUrl() == null || alarma.getImageUrl().isEmpty()) {
            holder.image.setImageResource(alarma.getResource());
        } else {
            Picasso.with(context).load(alarma.getImageUrl()).error(alarma.getResource()).into(holder.image);
        }

        if (alarma.getEstado() == 2) {
            holder.button.setAlpha(0.5f);
            holder.button.setOnTouchListener(null);
            holder.button.setOnLongClickListener(null);
            holder.button.setLongClickable(false);
            return;
        }
        holder.button.setAlpha(1f);
        holder.button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        listener.onTouchAlarm(alarma);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        listener.onReleaseAlarm(alarma);
                        break;
                }
                // Not consumed, so the long press is still detected.
                return false;
            }
        });
        holder.button.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onDispararAlarmaClick(alarma);
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
