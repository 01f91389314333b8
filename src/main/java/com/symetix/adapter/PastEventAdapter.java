/*
 * Lists past events and can narrow them to titles that start with the search text. With a
 * non-blank search, the constructor sorts the caller's list in place by title (case-insensitive)
 * and copies the prefix matches into filterData, keeping that sorted order. With a blank search,
 * filterData is the caller's list object itself, in its original order. Binding, counting and
 * click handling read only filterData, and tapping a row opens EventDetailActivity with that
 * event.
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
import com.symetix.model.EventList;
import com.symetix.utility.CommonUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PastEventAdapter extends RecyclerView.Adapter<PastEventAdapter.ViewHolder>{

    /**
     * Reassigned on every row click; the field only holds the most recent intent.
     */
    private Intent intent;
    private ArrayList<EventList> alEventList;
    private Context context;
    private String searchText = new String();
    /**
     * Starts as a fresh empty list so search results never go into the caller's list.
     */
    private ArrayList<EventList> filterData = new ArrayList<>();


    /**
     * searchText must not be null, since it is trimmed right away.
     */
    public PastEventAdapter(Context context, ArrayList<EventList> eventList, String searchText){
        this.context = context;
        this.alEventList = eventList;
        this.searchText = searchText.trim();

        if(this.searchText.trim().length() > 0){
            // Sorts the caller's list in place, so the caller sees the new order too; it happens
            // only when searching.
            Collections.sort(alEventList, new Comparator() {
                @Override
                public int compare(Object a, Object b) {
                    EventList eventList1 = (EventList) a;
                    EventList eventList2 = (EventList) b;

                    return (eventList1.eventTitle).compareToIgnoreCase(eventList2.eventTitle);
                }
            });

            searchData();
        }else{
            // Same object, not a copy: later changes to the caller's list show up in this adapter.
            filterData = alEventList;
        }
    }

    // Keeps the events whose title starts with the search text, ignoring case.
    private void searchData(){
        int searchLength = searchText.length();
        for(int i =0 ; i < alEventList.size(); i++){
            // Titles shorter than the search text are skipped so substring can't go out of range;
            // e.g. search "ja" keeps "Jazz Night" (prefix "Ja") but skips "J".
            if(searchLength <= alEventList.get(i).eventTitle.length()){
                String sample = alEventList.get(i).eventTitle.substring(0, searchLength);
                if(searchText.equalsIgnoreCase(sample)){
                    filterData.add(alEventList.get(i));
                }
            }
        }
    }
    /**

     * Provide a direct reference to each of the views within a data item

     * Used to cache the views within the item layout for fast access

     */

    public class ViewHolder extends RecyclerView.ViewHolder{
        public TextView tvEventName, tvDate, tvTime,labelTime,labelDate, tvEventCategory;
        public LinearLayout llEvent;
        public ImageView ivProfile;

        public ViewHolder(View itemView) {
            super(itemView);
            tvEventName =(TextView)itemView.findViewById(R.id.tvEventName);
            tvDate = (TextView)itemView.findViewById(R.id.tvDate);
            tvTime = (TextView)itemView.findViewById(R.id.tvTime);
            labelTime = (TextView)itemView.findViewById(R.id.labelTime);
            labelDate = (TextView)itemView.findViewById(R.id.labelDate);
            tvEventCategory = (TextView)itemView.findViewById(R.id.tvEventCategory);
            ivProfile = (ImageView) itemView.findViewById(R.id.iv_profile);
            llEvent = (LinearLayout) itemView.findViewById(R.id.llEvent);
        }

    }

    @Override
    public PastEventAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                View contactView = inflater.inflate(R.layout.row_past_event,parent,false);
                PastEventAdapter.ViewHolder viewHolder = new ViewHolder(contactView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(PastEventAdapter.ViewHolder holder, final int position) {
        holder.tvEventName.setTypeface(CommonUtils.setFontRegularText(context));
        holder.tvDate.setTypeface(CommonUtils.setFontRegularText(context));
        holder.tvEventCategory.setTypeface(CommonUtils.setFontRegularText(context));
        holder.tvTime.setTypeface(CommonUtils.setFontRegularText(context));
        holder.labelDate.setTypeface(CommonUtils.setFontRegularText(context));
        holder.labelTime.setTypeface(CommonUtils.setFontRegularText(context));

        // Null or empty fields clear the view (the image shows the placeholder), so a recycled
        // row keeps nothing of the event it showed before.
        if(filterData.get(position).eventTitle != null && filterData.get(position).eventTitle.length() > 0)
        holder.tvEventName.setText(filterData.get(position).eventTitle);
        else holder.tvEventName.setText("");

        // The same eventDateTime string feeds both the date text here and the time text below,
        // each through its own formatter.
        if(filterData.get(position).eventDateTime != null && filterData.get(position).eventDateTime.length() > 0)
        holder.tvDate.setText(CommonUtils.getTimestampOfDateYYYMMDD(filterData.get(position).eventDateTime));
        else holder.tvDate.setText("");

        if(filterData.get(position).eventDateTime != null && filterData.get(position).eventDateTime.length() > 0)
        holder.tvTime.setText(CommonUtils.getTimeAmPm(filterData.get(position).eventDateTime));
        else holder.tvTime.setText("");

        if(filterData.get(position).categoryName != null && filterData.get(position).categoryName.length() > 0)
            holder.tvEventCategory.setText(filterData.get(position).categoryName);
        else
            holder.tvEventCategory.setText("");

        // An image URL loads with the placeholder shown meanwhile; without one, the bundled user
        // drawable is shown.
        if(filterData.get(position).image != null && filterData.get(position).image.length() > 0)
            Picasso.with(context).load(filterData.get(position).image).placeholder(R.mipmap.user).into(holder.ivProfile);
        else
            Picasso.with(context).load(R.mipmap.user).into(holder.ivProfile);

        // The bind-time position is captured, so the click opens whatever filterData holds at that
        // index.
        holder.llEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                intent = new Intent(context, EventDetailActivity.class);
                // The event is passed as a Serializable extra named "eventDetail".
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("eventDetail", filterData.get(position));
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        // Counts filterData, which is the whole list when no search text was given.
        return filterData.size();
    }



}
