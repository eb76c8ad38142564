package com.renvatro.android.smartpanicsNG.features.tvehicles;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.tvehicles.model.MovilSeleccionado;

import java.util.List;

/**
 * One checkable row per vehicle; a tap flips the vehicle between VISIBLE (shown) and INVISIBLE on
 * the screen's own objects.
 */
public class MovilCuentaAdapter extends RecyclerView.Adapter<MovilCuentaAdapter.CheckViewHolder> {

    private final Context context;
    private final List<MovilSeleccionado> list;

    static class CheckViewHolder extends RecyclerView.ViewHolder {
        CheckBox check;
        TextView name;

        CheckViewHolder(View v) {
            super(v);
            check = v.findViewById(R.id.row_check);
            name = v.findViewById(R.id.row_check_name);
        }
    }

    public MovilCuentaAdapter(Context context, List<MovilSeleccionado> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public CheckViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CheckViewHolder(LayoutInflater.from(context).inflate(R.layout.row_check, parent, false));
    }

    @Override
    public void onBindViewHolder(final CheckViewHolder holder, int position) {
        MovilSeleccionado movil = list.get(position);
        holder.name.setText(movil.getNombre());
        holder.check.setChecked(movil.getVisibility() == View.VISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = holder.getAdapterPosition();
                MovilSeleccionado m = list.get(index);
                m.setVisibility(m.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                notifyItemChanged(index);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
