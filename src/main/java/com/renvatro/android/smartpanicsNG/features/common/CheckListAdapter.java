/*
 * Binds each item to a row with a checkbox and a name, taken from the subclass's getName. The
 * checked state lives in a boolean array with one slot per item. isChecked and toggle are the only
 * paths between rows and that state, so a subclass can override them to keep the state elsewhere.
 */
package com.renvatro.android.smartpanicsNG.features.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvatro.android.smartpanicsNG.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One checkable row per item of a filter screen; a tap toggles it. The screen reads the checked
 * positions back with getSelectedIndexes, unless a subclass keeps the checked state in its items.
 */
public abstract class CheckListAdapter<T> extends RecyclerView.Adapter<CheckListAdapter.CheckViewHolder> {

    private final Context context;
    protected final List<T> list;
    /**
     * Sized once from the list in the constructor, so it covers exactly the items present then.
     */
    private final boolean[] selected;

    static class CheckViewHolder extends RecyclerView.ViewHolder {
        CheckBox check;
        TextView name;

        CheckViewHolder(View v) {
            super(v);
            check = v.findViewById(R.id.row_check);
            name = v.findViewById(R.id.row_check_name);
        }
    }

    protected CheckListAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
        this.selected = new boolean[list.size()];
    }

    protected abstract String getName(T item);

    protected boolean isChecked(int index) {
        return selected[index];
    }

    protected void toggle(int index) {
        selected[index] = !selected[index];
    }

    /**
     * notifyItemChanged rebinds the row, so the checkbox shows the new state.
     */
    public void setSelectedIndex(int index, boolean isSelected) {
        selected[index] = isSelected;
        notifyItemChanged(index);
    }

    /**
     * Indexes come back in ascending order, and the list is empty when nothing is checked.
     */
    public List<Integer> getSelectedIndexes() {
        List<Integer> indexes = new ArrayList<>();
        for (int i = 0; i < selected.length; i++) {
            if (selected[i]) {
                indexes.add(i);
            }
        }
        return indexes;
    }

    @Override
    public CheckViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CheckViewHolder(LayoutInflater.from(context).inflate(R.layout.row_check, parent, false));
    }

    @Override
    public void onBindViewHolder(final CheckViewHolder holder, int position) {
        holder.name.setText(getName(list.get(position)));
        // Set on every bind, because recycled holders still carry the previous row's check.
        holder.check.setChecked(isChecked(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at click time, since the position captured when the row was
                // bound can be stale by then.
                int index = holder.getAdapterPosition();
                toggle(index);
                notifyItemChanged(index);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
