/*
 * Shows a list of chat rows in a RecyclerView, one item_row_chat view per UserChatListModel. Each
 * row shows the model's category text as the name and a drawable resource as the picture. Tapping
 * the row opens ChatActivity, and tapping the picture opens OtherUserProfileActivity. The time
 * text and the count badge depend only on whether the row position is even or odd.
 */
package com.symetix.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symetix.R;
import com.symetix.activity.OtherUserProfileActivity;
import com.symetix.interfaces.RecyclerItemClickListener;
import com.symetix.model.UserChatListModel;
import com.symetix.quickblox.chat.activity.ChatActivity;
import com.symetix.utility.CommonUtils;

import java.util.ArrayList;

public class UserChatListAdapter extends RecyclerView.Adapter<UserChatListAdapter.ViewHolder> {

    /**
     * The caller's list is stored as given, not copied, so onBindViewHolder and getItemCount
     * always read the caller's current contents.
     */
    ArrayList<UserChatListModel> alCahtroom;
    private RecyclerItemClickListener listener;
    Context context;


    public UserChatListAdapter(Context context, ArrayList<UserChatListModel> userList,
                               RecyclerItemClickListener listener) {
        this.context = context;
        alCahtroom = userList;
        this.listener = listener;
    }

    /**
     * Each child view is looked up once, when the holder is created, so binding a recycled row
     * does not repeat findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvcUserName;
        public TextView tvTime;
        public TextView tvNotificationCount;
        public ImageView ivProfile;
        public LinearLayout llChat;

        public ViewHolder(View v) {
            super(v);
            tvNotificationCount =
                    (TextView) v.findViewById(R.id.tvNotificationCount);
            tvcUserName =
                    (TextView) v.findViewById(R.id.tvcUserName);
            tvTime =
                    (TextView) v.findViewById(R.id.tvTime);
            ivProfile =
                    (ImageView) v.findViewById(R.id.ivProfile);
            llChat =
                    (LinearLayout) v.findViewById(R.id.llChat);

        }
    }

    @Override
    public UserChatListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets the RecyclerView attach the row itself, while the
        // parent still supplies the layout params.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_row_chat, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final UserChatListAdapter.ViewHolder holder, final int position) {
        UserChatListModel model = alCahtroom.get(position);
        holder.tvcUserName.setText(model.getStrCategory());
        holder.tvcUserName.setTypeface(CommonUtils.setFontRegularText(context));
        holder.tvTime.setTypeface(CommonUtils.setFontRegularText(context));
        holder.tvNotificationCount.setTypeface(CommonUtils.setFontRegularText(context));
        // getStrImages supplies a drawable resource id, not a URL.
        holder.ivProfile.setImageResource(model.getStrImages());

        holder.llChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent carries no extras, so the chat screen is not told which row was
                // tapped.
                Intent intent = new Intent(context, ChatActivity.class);
                context.startActivity(intent);
            }
        });

        // Position 0 shows the yesterday string with the badge hidden, and position 3 shows "12:45
        // AM" with the badge visible. Both branches set both views, so a recycled holder never
        // keeps the other branch's state.
        if (position % 2 == 0) {
            holder.tvTime.setText(context.getString(R.string.yesterday));
            holder.tvNotificationCount.setVisibility(View.GONE);
        } else {

            holder.tvTime.setText("12:45 AM");
            holder.tvNotificationCount.setVisibility(View.VISIBLE);
        }
        holder.ivProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This intent also carries no extras.
                Intent intent = new Intent(context, OtherUserProfileActivity.class);
                context.startActivity(intent);
            }
        });

    }


    @Override
    public int getItemCount() {
        return alCahtroom.size();
    }


}
