/*
 * Shows upcoming events with a title, date, time, category and picture, optionally narrowed to
 * titles that start with a search text. The constructor does the filtering once: with a search it
 * sorts the list by title and fills filterData through searchData, and otherwise filterData is the
 * list itself. Binding, the item count and taps all read filterData, so a new search means
 * building a new adapter. Tapping a row opens EventDetailActivity for that event.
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
import com.symetix.activity.EventDetailActivity;
import com.symetix.fragment.UpcomingEventFragment;
import com.symetix.model.EventList;
import com.symetix.utility.CommonUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class UpcomingEventAdapter extends RecyclerView.Adapter<UpcomingEventAdapter.ViewHolder> {


    private Context context;
    private ArrayList<EventList> alEventList;
    private UpcomingEventFragment upcomingEventFragment;
    private int x = 0;
    private String searchText = new String();
    /**
     * The only source of rows; it starts empty and searchData appends the matches to it.
     */
    private ArrayList<EventList> filterData = new ArrayList<EventList>();
    private Intent intent;


    /**
     * searchText is trimmed, so a null searchText throws. With a non-empty search, the caller's
     * list is sorted in place. With an empty search, filterData becomes that same list, not a copy.
     */
    public UpcomingEventAdapter(Context context, ArrayList<EventList> alEventList, UpcomingEventFragment upcomingEventFragment, String searchText) {
        this.context = context;
        this.alEventList = alEventList;
        this.upcomingEventFragment = upcomingEventFragment;
        this.searchText = searchText.trim();

        if (this.searchText.trim().length() > 0) {
            // Sorting by title, ignoring case, before filtering puts the matches in alphabetical
            // order, e.g. "Fest", "fair", "feast" become "fair", "feast", "Fest". Every title must
            // be non-null, or the comparator throws.
            Collections.sort(this.alEventList, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    final EventList itemOne = (EventList) o1;
                    final EventList itemTwo = (EventList) o2;
                    return itemOne.eventTitle.compareToIgnoreCase(itemTwo.eventTitle);
                }
            });
            searchData();
        } else {
            filterData = this.alEventList;
        }


    }


    /**
     * Keeps events whose title starts with searchText, ignoring case, in sorted order. Titles
     * shorter than searchText are skipped so substring cannot throw. For example, "fe" keeps
     * "Festival" and "FERIA" but not "Cafe" or "F".
     */
    private void searchData() {
        int searchLength = this.searchText.length();
        for (int i = 0; i < this.alEventList.size(); i++) {
            if (searchLength <= this.alEventList.get(i).eventTitle.length()) {
                String substr = this.alEventList.get(i).eventTitle.substring(0, searchLength);
                if (searchText.equalsIgnoreCase(substr)) {
                    filterData.add(this.alEventList.get(i));
                }
            }
        }
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the row_past_event layout for each row.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_past_event, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {


        // The label views get the same typeface as the value views.
        holder.tvEventName.setTypeface(CommonUtils.setFontRegularText(context));
        holder.tvDate.setTypeface(CommonUtils.setFontRegularText(context));
        holder.tvEventCategory.setTypeface(CommonUtils.setFontRegularText(context));
        holder.tvTime.setTypeface(CommonUtils.setFontRegularText(context));
        holder.labelDate.setTypeface(CommonUtils.setFontRegularText(context));
        holder.labelTime.setTypeface(CommonUtils.setFontRegularText(context));


        // Each field is set from a non-empty value and cleared otherwise (the image shows the
        // placeholder), so a recycled row keeps nothing of the event it showed before.
        if (filterData.get(position).eventTitle != null && filterData.get(position).eventTitle.length() > 0) {
            holder.tvEventName.setText(filterData.get(position).eventTitle);
        } else {
            holder.tvEventName.setText("");
        }

        // The same eventDateTime feeds both the date and the time, each formatted by its own
        // CommonUtils helper.
        if (filterData.get(position).eventDateTime != null && filterData.get(position).eventDateTime.length() > 0) {
            holder.tvDate.setText(CommonUtils.getTimestampOfDateYYYMMDD(filterData.get(position).eventDateTime));
        } else {
            holder.tvDate.setText("");
        }

        if (filterData.get(position).eventDateTime != null && filterData.get(position).eventDateTime.length() > 0) {
            holder.tvTime.setText(CommonUtils.getTimeAmPm(filterData.get(position).eventDateTime));
        } else {
            holder.tvTime.setText("");
        }

        if (filterData.get(position).categoryName != null && filterData.get(position).categoryName.length() > 0) {
            holder.tvEventCategory.setText(filterData.get(position).categoryName);
        } else {
            holder.tvEventCategory.setText("");
        }

        if (filterData.get(position).image != null && filterData.get(position).image.length() > 0) {
            Picasso.with(context).load(filterData.get(position).image).placeholder(R.mipmap.user).into(holder.ivProfile);
        } else {
            Picasso.with(context).load(R.mipmap.user).into(holder.ivProfile);
        }

        // The listener captures the bind position, so it opens the event at that index of
        // filterData.
        holder.llEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              intent = new Intent(context, EventDetailActivity.class);
                // With FLAG_ACTIVITY_CLEAR_TOP, activities above an existing EventDetailActivity
                // in the task are closed.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The event is passed as a Serializable extra named "eventDetail".
                intent.putExtra("eventDetail", filterData.get(position));
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        // Counts the filtered list, so a search with no matching title shows no rows.
        return filterData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvEventName, tvDate,tvTime,labelTime,labelDate, tvEventCategory;
        public ImageView ivProfile;
        public LinearLayout llEvent;

        public ViewHolder(View view) {
            super(view);
            tvEventName = (TextView) view.findViewById(R.id.tvEventName);
            tvDate = (TextView) view.findViewById(R.id.tvDate);
            tvTime = (TextView) view.findViewById(R.id.tvTime);
            labelTime = (TextView) view.findViewById(R.id.labelTime);
            labelDate = (TextView) view.findViewById(R.id.labelDate);
            tvEventCategory = (TextView) view.findViewById(R.id.tvEventCategory);
            ivProfile = (ImageView) view.findViewById(R.id.iv_profile);
            llEvent = (LinearLayout) view.findViewById(R.id.llEvent);

        }
    }

}
