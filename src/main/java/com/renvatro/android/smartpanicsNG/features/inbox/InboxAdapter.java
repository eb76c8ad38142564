/*
 * Renders inbox messages as list rows. The fragment hands a list to showItems, and getView fills a
 * recycled or newly inflated row from the message at that position. The read flag decides the row
 * styling. Each row's checkbox writes straight into its message's selected flag, so selection
 * lives on the message objects rather than the views and survives scrolling.
 */
package com.renvatro.android.smartpanicsNG.features.inbox;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.inbox.entity.MessageEntity;

import java.util.Collections;
import java.util.List;

public class InboxAdapter extends BaseAdapter {

    /**
     * Starts empty so the list can be drawn before any data arrives. The list given to showItems
     * is kept by reference, so removals made on it elsewhere appear after notifyDataSetChanged.
     */
    List<MessageEntity> items = Collections.emptyList();
    Context context;

    public InboxAdapter(Context context) {
        this.context = context;
    }

    public void showItems(List<MessageEntity> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the message ids parsed as long, so every id must be a numeric string or this
        // throws NumberFormatException.
        return Long.parseLong(items.get(position).getId());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View itemView = convertView;

        // Inflates only when no view is offered for reuse. A recycled view keeps its old styling
        // and listener, which is why every field below is set on both branches.
        if (itemView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemView = inflater.inflate(R.layout.item_inbox, null);
        }

        RelativeLayout layParent = itemView.findViewById(R.id.item_inbox_layout);
        TextView labelAlarm = itemView.findViewById(R.id.labelAlarm);
        TextView labelName = itemView.findViewById(R.id.labelName);
        TextView labelDate = itemView.findViewById(R.id.labelDate);
        ImageView icon = itemView.findViewById(R.id.item_icon);
        AppCompatCheckBox checkBox = itemView.findViewById(R.id.checkbox_inbox);

        final MessageEntity msg = items.get(position);

        // Read rows are dimmed to 0.7 alpha with a normal-weight name, and unread rows are fully
        // opaque with a bold name.
        if(msg.getRead()) {
            labelName.setTypeface(Typeface.create(labelName.getTypeface(), Typeface.NORMAL));
            layParent.setAlpha(0.7f);
            icon.setImageResource(R.drawable.ic_read);
        }
        else {
            labelName.setTypeface(labelName.getTypeface(), Typeface.BOLD);
            layParent.setAlpha(1f);
            icon.setImageResource(R.drawable.ic_unread);
        }

        if(msg.getAlarmName() != null && !msg.getAlarmName().equals("")) {
            labelAlarm.setText(msg.getAlarmName());
            labelAlarm.setVisibility(View.VISIBLE);
        }
        else
            labelAlarm.setVisibility(View.GONE);

        labelName.setText(msg.getName());
        labelDate.setText(msg.getFriendlyDateCreated());

        checkBox.setTag(position);

        // The listener is replaced before setChecked below. On a recycled row the old listener
        // still points at the previous message, and checking first would copy this row's state
        // into that message.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                msg.setSelected(isChecked);
            }
        });

        checkBox.setChecked(msg.isSelected());

        return itemView;
    }
}
