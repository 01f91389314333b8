/*
 * Shows countries as a pick list inside an activity. Each row displays a country name, and tapping
 * a row sends that name back as the activity's result and closes the activity. The adapter reads
 * the list passed to its constructor directly and keeps no copy of it.
 */
package com.symetix.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symetix.R;
import com.symetix.model.CountryList;
import com.symetix.utility.CommonUtils;

import java.util.List;

public class CountryListAdapter extends RecyclerView.Adapter<CountryListAdapter.ViewHolder> {

    private List<CountryList> countryList;
    private Activity activity;
    private ViewHolder holderGlobal;
    private boolean isFollow;
    private int posClicked;
    private String str = new String();

    private int x = 0;

    public CountryListAdapter(Activity activity, List<CountryList> countryList) {

        this.activity = activity;
        this.countryList = countryList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_country, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        holder.tvCountryName.setTypeface(CommonUtils.setFontRegularText(activity));
        // With an empty list, the name is not set.
        if (countryList.size() != 0) {
            holder.tvCountryName.setText((countryList.get(position)).getCountryName());
        }

        holder.llCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns the picked country to the calling activity
                Intent intent = new Intent();
                // Reads holder.getAdapterPosition() at tap time rather than the bound position, so
                // the name matches the row's current place in the list.
                intent.putExtra("country_name", (countryList.get(holder.getAdapterPosition())).getCountryName());
                // The caller must check for result code 2001 and read the name from the
                // "country_name" extra.
                activity.setResult(2001, intent);
                // Calling finish() right after setResult delivers the result and closes the
                // picker.
                activity.finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return countryList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvCountryName;
        LinearLayout llCountry;

        public ViewHolder(View itemView) {
            super(itemView);

            llCountry = (LinearLayout) itemView.findViewById(R.id.llCountry);
            tvCountryName = (TextView) itemView.findViewById(R.id.tvCountry);
        }
    }

}
