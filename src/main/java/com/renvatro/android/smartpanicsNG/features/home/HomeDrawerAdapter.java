/*
 * Feeds the navigation drawer's menu list to a RecyclerView, binding one MainMenuOption per row.
 * Each row's label comes from a string resource, or from the extras name in config for one option
 * id. Labels get an unread-message count or a new-message note appended, and are then upper-cased.
 * The adapter also sets the enabled or disabled color, the badge, the header gap and the selection
 * highlight. Row clicks go to the listener passed in at construction, and setSelectedIndex moves
 * the highlight.
 */
package com.renvatro.android.smartpanicsNG.features.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.MainMenuOption;

import java.util.ArrayList;

public class HomeDrawerAdapter extends RecyclerView.Adapter<HomeDrawerAdapter.MenuOptionViewHolder> {

    ArrayList<MainMenuOption> list;
    Context context;
    /**
     * Index of the highlighted row; -1 means no row is selected.
     */
    int selected = -1;
    OnMenuOptionSelectedListener listener;
    int enabledColor;
    int disabledColor;

    public HomeDrawerAdapter(ArrayList<MainMenuOption> list, Context context, OnMenuOptionSelectedListener listener) {
        this.list = list;
        this.context = context;
        this.listener = listener;
        // Both colors are resolved once here, and onBindViewHolder picks between them by
        // isEnabled.
        enabledColor = ContextCompat.getColor(context, R.color.black);
        disabledColor = ContextCompat.getColor(context, R.color.darkGrayRenvaTro);

    }


    /**
     * Refreshes both the previously selected row and the new one, so exactly the new row redraws
     * as selected.
     */
    public void setSelectedIndex(int index) {
        int ant = selected;
        selected = index;
        notifyItemChanged(ant);
        notifyItemChanged(index);
    }

    @Override
    public MenuOptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.drawer_main_item, parent, false);

        return new MenuOptionViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MenuOptionViewHolder holder, int position) {

        MainMenuOption menuOption = list.get(position);
        String description = "";

        // The option with id 8 takes its label from config text instead of its string resource.
        if (menuOption.getId() == 8)
            description = RenvaTroApplication.getAppConfigData().getBtnExtrasNombre();
        else
            description = context.getString(menuOption.getDescription());

        if (menuOption.getDescription() == R.string.my_messages){

            int mNumNewMessages;

            mNumNewMessages = RenvaTroApplication.getAppContext().getAppGlobalData().getInboxUnreadMessages();

            // The count is appended only when positive; for example, 3 unread gives "<label> (3)",
            // while 0 leaves the label unchanged.
            if (mNumNewMessages > 0){
                description = description + " (" + mNumNewMessages + ")";
            }
        }

        if (menuOption.getDescription() == R.string.here_i_am){
            if (RenvaTroApplication.getAppContext().getHereNotificationUnread()){
                description = description + " (" + context.getString(R.string.new_message) + ")";
            }
        }

        // Upper-casing happens after the suffixes are appended, so the count or note is
        // upper-cased too.
        holder.text1.setText(description.toUpperCase());
        holder.text1.setTextColor(menuOption.isEnabled() ? enabledColor : disabledColor);
        if (menuOption.isShowBadge()) {

            holder.text2.setText(menuOption.getTextbadge());
            holder.text2.setVisibility(View.VISIBLE);
        } else{
            holder.text2.setVisibility(View.GONE);
        }

        // Row 0 always gets the header gap, even when its option is not a header.
        holder.headerSpace.setVisibility(menuOption.isHeader() || position == 0
                ? View.VISIBLE : View.GONE);
        holder.root.setSelected(position == selected);

        holder.image.setImageResource(menuOption.getIconResId());
        // The click listener is rebound on every bind, because recycled holders would otherwise
        // fire for the option they showed before.
        holder.bind(menuOption, listener);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public interface OnMenuOptionSelectedListener {
        void onMenuOptionSelected(MainMenuOption option);
    }


    public static class MenuOptionViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        RelativeLayout root;
        TextView text1;
        TextView text2;
        RelativeLayout headerSpace;
        View rlMain;


        public MenuOptionViewHolder(View itemView) {
            super(itemView);
            text2 = itemView.findViewById(R.id.text2);
            text1 = itemView.findViewById(R.id.text1);
            root = itemView.findViewById(R.id.root);
            image = itemView.findViewById(R.id.icon);
            headerSpace = itemView.findViewById(R.id.header_space);
            rlMain = itemView.findViewById(R.id.rlMain);
        }

        public void bind(final MainMenuOption option, final OnMenuOptionSelectedListener listener) {
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks are ignored when no listener was supplied.
                    if (listener != null) listener.onMenuOptionSelected(option);
                }
            });
        }
    }
}
