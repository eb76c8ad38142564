/*
 * Shows videos in a list, each with a name, a description and a switch. The checks list holds each
 * row's state by position, 1 for on and 0 for off. The adapter keeps the caller's list object and
 * writes switch changes into it. Accepted changes are reported through VideoManagerInterface, and
 * turning on a switch while the count is at 9 is reported as an error instead.
 */
package com.renvatro.android.smartpanicsNG.features.videorecord;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.video.Video;

import java.util.List;

public class VideoGroupManagerAdapter extends RecyclerView.Adapter<VideoGroupManagerAdapter.ViewHolder> {

    /**
     * Same positions as list; each entry is 1 for selected or 0 for not.
     */
    private List<Integer> checks;
    private List<Video> list;
    private VideoManagerInterface mInterface;
    private Context context;
    /**
     * Number of entries in checks equal to 1; it is recounted by updateCheckedItems.
     */
    private int checkedItems = 0;
    public VideoGroupManagerAdapter(Context context,List<Video> list, List<Integer> checks) {
        this.checks = checks;
        this.context = context;
        this.list = list;
        updateCheckedItems();
    }

    private void updateCheckedItems() {
        checkedItems = 0;
        for (Integer check : checks) {
            if (check == 1) {
                checkedItems++;
            }
        }
    }

    @Override
    public VideoGroupManagerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_video_manager, parent, false);
        return new VideoGroupManagerAdapter.ViewHolder(v);
    }


    @Override
    public void onBindViewHolder(VideoGroupManagerAdapter.ViewHolder holder, int position) {
        Video item = list.get(position);
        // A null name is shown as empty text.
        holder.labelName.setText(item.getName() == null ? "" : item.getName().trim());
        holder.labelDescription.setText(item.getDescription().trim());
        // The switch is changed only when it differs from the stored state, which keeps the view
        // in line with checks.
        int check = holder.sw.isChecked() ? 1 : 0;
        if (checks.get(position) != check) {
            if (checks.get(position) == 1) {
                holder.sw.setChecked(true);
            } else {
                holder.sw.setChecked(false);
            }
        }
    }
    @Override
    public int getItemCount() {
        // A null list shows as zero rows.
        return list == null ? 0 : list.size();
    }

    public void setVideoManagerListener(VideoManagerInterface videoManagerListener) {
        this.mInterface = videoManagerListener;
    }
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView labelName;
        TextView labelDescription;
        SwitchCompat sw;
        public ViewHolder(View itemView) {
            super(itemView);
            labelDescription = itemView.findViewById(R.id.labelDescription);
            labelName = itemView.findViewById(R.id.labelName);
            sw = itemView.findViewById(R.id.swVideoAdd);
            sw.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int check = sw.isChecked() ? 1 : 0;
            // Acts only when the switch's new state differs from the stored one.
            if (checks.get(getAdapterPosition()) != check) {
                checks.set(getAdapterPosition(), check);
                if (mInterface != null) {
                    // Turning a switch off is always reported. Turning one on is reported only
                    // while fewer than 9 are counted; with 9 already on, a tenth gives
                    // onError(position, 9) and the count is not updated. Without a listener the
                    // new state is stored without this limit.
                    if (checkedItems < 9 || !sw.isChecked()) {
                        updateCheckedItems();
                        mInterface.onCheckedChange(getAdapterPosition(), sw.isChecked());
                    } else {
                        mInterface.onError(getAdapterPosition(), 9);
                    }
                }
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the stable id.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position has its own view type, so RecyclerView never reuses a row's holder at
        // another position.
        return position;
    }
}
