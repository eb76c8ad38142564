package com.renvatro.android.smartpanicsNG.features.tvehicles;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.awcc.MovilFiltroEstado;

import java.util.ArrayList;
import java.util.List;

/**
 * One checkable row per vehicle state; a tap toggles it. The screen reads the checked
 * positions back with getSelectedIndexes.
 */
public class EstadoMovilCuentaAdapter extends RecyclerView.Adapter<EstadoMovilCuentaAdapter.CheckViewHolder> {

    private final Context context;
    private final List<MovilFiltroEstado> list;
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

    public EstadoMovilCuentaAdapter(Context context, List<MovilFiltroEstado> list) {
        this.context = context;
        this.list = list;
        this.selected = new boolean[list.size()];
    }

    public void setSelectedIndex(int index, boolean isSelected) {
        selected[index] = isSelected;
        notifyItemChanged(index);
    }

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
        holder.name.setText(list.get(position).getName());
        holder.check.setChecked(selected[position]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = holder.getAdapterPosition();
                setSelectedIndex(index, !selected[index]);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
