/*
 * Supplies a RecyclerView with one row per follower, showing name, country and picture, optionally
 * narrowed to followers whose username begins with a search key. The constructor picks the backing
 * list once. With a non-blank key, it sorts the caller's list in place and copies the matches into
 * filterData. With a blank key, filterData is the caller's list itself. getItemCount and
 * onBindViewHolder read only filterData, so the filter is applied only when the adapter is built.
 */
package com.symetix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symetix.R;
import com.symetix.fragment.FollowersFragment;
import com.symetix.interfaces.RecyclerItemClickListener;
import com.symetix.model.UserList;
import com.symetix.utility.CommonUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FollowersAdapter extends RecyclerView.Adapter<FollowersAdapter.ViewHolder> {

    private ArrayList<UserList> arlFollowerList;
    private RecyclerItemClickListener listener;
    private Context context;
    /**
     * Stored trimmed by the constructor. searchData uses its length and its letters.
     */
    private  String searchKey = new String();
    /**
     * The rows shown: a new list of matches, or the same object as arlFollowerList when the key is
     * blank.
     */
    private  ArrayList<UserList> filterData = new ArrayList<>();
    private FollowersFragment followersFragment;

    public FollowersAdapter(Context context, ArrayList<UserList> arlFollowerList, FollowersFragment followersFragment, String searchKey) {

        this.context = context;
        this.arlFollowerList = arlFollowerList;
        this.followersFragment=followersFragment;
        // The key must not be null. Trimming first makes a key of only spaces, such as "  ", count
        // as blank, so every follower is shown unfiltered.
        this.searchKey =searchKey.trim();
        if (this.searchKey.trim().length()>0)
        {
            // Sorting in place reorders the caller's list too. It runs before searchData, so the
            // matches are copied in username order. compareToIgnoreCase needs every username to be
            // non-null.
            Collections.sort(this.arlFollowerList, new Comparator()
            {
                @Override
                public int compare(Object s1, Object s2) {
                    String c1 = ((UserList) s1).username;
                    String c2 = ((UserList) s2).username;
                    return c1.compareToIgnoreCase(c2);
                }
            });
            searchData();
        }
        else
            filterData=this.arlFollowerList;

    }


    // Keeps the followers whose username starts with the search key, ignoring case
    private void searchData() {
        int searchKeyLength = searchKey.length();
        for (int k=0;k<arlFollowerList.size();k++)
        {
            // This length check keeps substring from throwing on names shorter than the key. For
            // example, key "ann" skips "an", while "Anna" is tested on "Ann" and matches, ignoring
            // case.
            if (searchKeyLength <= arlFollowerList.get(k).username.length())
            {
                String  strNameCompare = arlFollowerList.get(k).username.substring(0, searchKeyLength);
                if(searchKey.equalsIgnoreCase(strNameCompare))
                {
                    filterData.add(arlFollowerList.get(k));
                }
            }
        }
    }


    public FollowersAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_followers, parent, false);
        return new FollowersAdapter.ViewHolder(v);
    }


    /**
     * The name is set only when first_name is non-empty and last_name is non-null. The country is
     * set only when non-empty. Otherwise each is cleared, and a missing image shows the user icon,
     * so a recycled row keeps nothing of the follower it showed before.
     */
    public void onBindViewHolder(FollowersAdapter.ViewHolder holder, final int position)
    {

        if (filterData!=null && filterData.size()>0 )
        {
            if (filterData.get(position).first_name != null && filterData.get(position).first_name.length()>0 && filterData.get(position).last_name !=null) {
                holder.tvName.setText(filterData.get(position).first_name + " " +filterData.get(position).last_name);
                Log.e("tag", "user name " + filterData.get(position).first_name);
            } else {
                holder.tvName.setText("");
            }

            if (filterData.get(position)!=null && filterData.get(position).country!=null && filterData.get(position).country.length()>0) {
                holder.tvCountryName.setText(""+filterData.get(position).country);

            } else {
                holder.tvCountryName.setText("");
            }
        }

        // When a URL is present, the user icon stands as the placeholder while Picasso loads it
        // into the row's image view.
        if (filterData.get(position).image!=null && filterData.get(position).image.length()>0) {
            Log.e("tag", "image url " + filterData.get(position).image);
            Picasso.with(context).load(filterData.get(position).image).placeholder(R.mipmap.user).into(holder.ivProfile);
        } else {
            Picasso.with(context).load(R.mipmap.user).into(holder.ivProfile);
        }

        // The font is set on every bind, so each row gets it whatever row it was recycled from.
        holder.tvName.setTypeface(CommonUtils.setFontRegularText(context));
        holder.tvCountryName.setTypeface(CommonUtils.setFontRegularText(context));
    }


    /**
     * When no username matches the key, this is zero and the list shows no rows.
     */
    public int getItemCount() {
        return filterData.size();
    }

    /**
     * Looks up the row's views once per inflated layout so that binding can reuse them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName,tvCountryName,tvFollow;
        public ImageView ivProfile;
        public LinearLayout llFriend;

        public ViewHolder(View v) {
            super(v);
            tvName = (TextView) v.findViewById(R.id.tv_name);
            tvFollow=(TextView)v.findViewById(R.id.tvFollow);
            tvCountryName = (TextView) v.findViewById(R.id.tvCountryName);
            ivProfile = (ImageView) v.findViewById(R.id.iv_profile);
            llFriend = (LinearLayout) v.findViewById(R.id.ll_friend);
        }
    }

}
