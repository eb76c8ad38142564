/*
 * Supplies the list rows for group entries. Each entry is a CuentaModel that is a member account
 * when its type is 2 and a pet for any other type. Member rows show a name, a phone, a
 * circle-cropped photo and an admin marker, and they are greyed out and disabled when the member
 * has no IMEI. Pet rows show only the name and a paw icon.
 */
package com.renvatro.android.smartpanicsNG.features.home.fragments.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.CuentaModel;
import com.renvatro.android.smartpanicsNG.domain.SmartPanic;
import com.squareup.picasso.Picasso;

import java.util.List;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

public class GroupListAdapter extends BaseAdapter {
    List<CuentaModel> list;
    Context context;

    public GroupListAdapter(Context context, List<CuentaModel> list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Swaps the backing list without refreshing the view; the caller must call
     * notifyDataSetChanged afterwards.
     */
    public void setList(List<CuentaModel> list) {
        this.list = list;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids do not stay stable when the list changes.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Type 2 rows with an empty IMEI cannot be clicked; every other row can.
        if (list.get(position).getType() == 2) {
            return !list.get(position).getCuenta().getImei().equals("");
        }
        return true;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A new row is inflated only when there is no recycled view; the fields below are set
        // again because a reused row still shows the entry it held before.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_dispositivo, null);
        }

        TextView labelName = view.findViewById(R.id.labelName);
        TextView labelPhone = view.findViewById(R.id.labelPhone);
        ImageView imageGroup = view.findViewById(R.id.image_group);
        ImageView ivAdmin = view.findViewById(R.id.ivAdmin);

        // Pets have no phone, so this empty default clears any phone a recycled row still shows.
        String phoneNumber = "";
        String name = "";
        if (list.get(position).getType() == 2) {
            SmartPanic item = list.get(position).getCuenta();
            phoneNumber = item.getTelefono();
            name = item.getNombre();
            // Members without an IMEI get grey text, which matches the disabled state from
            // isEnabled.
            if (item.getImei().equals("")) {
                labelName.setTextColor(ContextCompat.getColor(context, R.color.light_gray));
                labelPhone.setTextColor(ContextCompat.getColor(context, R.color.light_gray));
            } else {
                labelName.setTextColor(ContextCompat.getColor(context, R.color.white));
                labelPhone.setTextColor(ContextCompat.getColor(context, R.color.white));
            }

            String url = GroupMapFragment.getImageUrl(list.get(position));

            // Shown when the photo fails to load: the admin icon when groupEnabled is 1, the
            // regular member icon otherwise.
            int errorOffLine = item.getGroupEnabled() == 1 ? R.drawable.icon_group_admin : R.drawable.icon_group_enabled;

            Picasso.with(context).load(url)
                    .transform(new CropCircleTransformation())
                    .error(errorOffLine)
                    .into(imageGroup);

            // The admin marker follows the same groupEnabled value of 1.
            ivAdmin.setVisibility(item.getGroupEnabled() == 1 ? View.VISIBLE : View.GONE);
        } else {
            name = list.get(position).getPet().getNombre();
            // A request left from the member this recycled row showed would overwrite the paw.
            Picasso.with(context).cancelRequest(imageGroup);
            imageGroup.setImageResource(R.drawable.ic_paw_print);
            imageGroup.setVisibility(View.VISIBLE);
            ivAdmin.setVisibility(View.GONE);
        }
        labelName.setText(name);
        labelPhone.setText(phoneNumber);

        return view;
    }
}
