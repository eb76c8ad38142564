/*
 * Binds each PollEntity of the given list to a row card and forwards taps to the registered
 * OnPollsSelected. The list is kept by reference, so the caller must notify the adapter after
 * changing it.
 */
package com.renvatro.android.smartpanicsNG.features.polls;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.polls.entity.PollEntity;

import java.text.DateFormat;
import java.util.List;

/**
 * One card per pending poll: name, description and creation date. A tap reports its position.
 */
public class PollsAdapter extends RecyclerView.Adapter<PollsAdapter.PollViewHolder> {

    private final List<PollEntity> polls;
    private OnPollsSelected onPollsSelected;

    static class PollViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView description;
        TextView date;

        PollViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.row_poll_name);
            description = v.findViewById(R.id.row_poll_description);
            date = v.findViewById(R.id.row_poll_date);
        }
    }

    public PollsAdapter(List<PollEntity> polls) {
        this.polls = polls;
    }

    public void setOnPollsSelected(OnPollsSelected onPollsSelected) {
        this.onPollsSelected = onPollsSelected;
    }

    @Override
    public PollViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PollViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_poll, parent, false));
    }

    @Override
    public void onBindViewHolder(final PollViewHolder holder, int position) {
        PollEntity poll = polls.get(position);
        holder.name.setText(poll.getEnrEncName());
        holder.description.setText(poll.getEnrDescripcion());
        // Formatted with the device's default locale and the default date-only style, so no time
        // is shown.
        holder.date.setText(DateFormat.getDateInstance().format(poll.getEnrFechaAlta()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before a listener is set are ignored.
                if (onPollsSelected != null) {
                    // The position is read at tap time instead of captured at bind time, because
                    // rows can move after binding. It is NO_POSITION (-1) while the row is being
                    // removed or the adapter is recalculating.
                    onPollsSelected.onSelect(holder.getAdapterPosition(), v);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return polls.size();
    }
}
