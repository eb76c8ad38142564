/*
 * Renders an account's users as rows showing a type label and a name, and inserts a section header
 * before each group. The constructor flags the first user and the first user with an id of 700 or
 * above. getView shows a header titled "Panel" for ids below 700 and "SmartPanics" otherwise. For
 * example, ids 3, 5, 701, 702 produce a Panel header at 3 and a SmartPanics header at 701. If the
 * first id is 701, both marks fall on the same user, giving a single SmartPanics header.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.users;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.awcc.AwccUsuario;

import java.util.List;

public class UsuarioCuentaAdapter extends ArrayAdapter<AwccUsuario> {

    /**
     * The list is held directly and getCount and getItem read it. The header flags are set on the
     * objects in the caller's list, not on copies.
     */
    List<AwccUsuario> list;
    Context context;

    public UsuarioCuentaAdapter(Context context, List<AwccUsuario> list) {
        super(context, R.layout.item_usuarios_cuenta, list);
        this.list = list;
        this.context = context;
        if (this.list != null && this.list.size() > 0) {
            this.list.get(0).setHeader(true);
            // Mark the first SmartPanics user (id 700 and above) as a section header
            for (AwccUsuario usuario : this.list) {
                if (usuario.getId() > 699) {
                    usuario.setHeader(true);
                    break;
                }
            }
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public AwccUsuario getItem(int position) {
        return list.get(position);
    }


    @Override
    public long getItemId(int position) {
        // Uses the position as the id.
        return position;
    }

    /**
     * Caches the row's views so findViewById runs once per inflated row, not on every bind.
     */
    static class AwccUsuarioViewHolder {
        TextView labelTipo;
        TextView labelNombre;
        RelativeLayout header;
        TextView headerTitle;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        AwccUsuarioViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_usuarios_cuenta, null);
            holder = new AwccUsuarioViewHolder();

            holder.labelTipo = convertView.findViewById(R.id.labelType);
            holder.labelNombre = convertView.findViewById(R.id.labelName);
            holder.header = convertView.findViewById(R.id.header_space);
            holder.headerTitle = convertView.findViewById(R.id.itemHeaderTitle);
            convertView.setTag(holder);

        } else {
            holder = (AwccUsuarioViewHolder) convertView.getTag();
        }

        AwccUsuario user = list.get(position);

        // Only type 2 gets a label. Every other type shows blank text.
        if (user.getTipo() == 2) {
            holder.labelTipo.setText(this.context.getString(R.string.normal));
        } else {
            holder.labelTipo.setText("");
        }

        holder.labelNombre.setText(user.getName());

        // The else branch is needed because a recycled row may still show a header from a previous
        // item.
        if (user.isHeader()) {
            holder.header.setVisibility(View.VISIBLE);
            holder.headerTitle.setText(user.getId() < 700 ? "Panel" : "SmartPanics");
        } else {
            holder.header.setVisibility(View.GONE);
        }

        return convertView;
    }


}
