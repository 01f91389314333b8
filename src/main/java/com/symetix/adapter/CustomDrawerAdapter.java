/*
 * Builds the navigation drawer rows for HomeActivity from DrawerItem entries, reusing recycled
 * ListView rows through a holder stored as each view's tag. Each row shows the item name and an
 * icon; the icon is either a local resource or a remote image whose URL is stored under
 * "pay_icon", and row 0 also shows a logo. Items flagged for notifications show a badge with the
 * stored "UNREAD_COUNT" value, and tapping row 6 resets that badge's text.
 */
package com.symetix.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symetix.MyApplication;
import com.symetix.R;
import com.symetix.activity.HomeActivity;
import com.symetix.model.DrawerItem;
import com.symetix.utility.CommonUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Navigation drawer rows for HomeActivity. Tapping row n for n from 0 to 13 calls
 * activity.SelectItem(n).
 */
public class CustomDrawerAdapter extends ArrayAdapter<DrawerItem> {

    private final String TAG = CustomDrawerAdapter.class.getSimpleName();
    private Context context;
    private int layoutResID;
    private List<DrawerItem> drawerItemList;
    /**
     * The same object as context, typed as HomeActivity so the click handler can call SelectItem.
     */
    private HomeActivity activity;


    public CustomDrawerAdapter(HomeActivity context, int layoutResID, List<DrawerItem> listItems) {
        super(context, layoutResID, listItems);
        this.activity = context;
        this.context = context;
        drawerItemList = listItems;
        this.layoutResID = layoutResID;

    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        // Runs the language check on every row render, before any text is set.
        MyApplication.checkDeviceLanguage(context);

        DrawerItemHolder drawerHolder;
        View dispalyView = view;

        // A row is inflated only when the ListView offers no recycled view; otherwise the holder
        // kept as the tag is reused, so views are found once per row view.
        if (dispalyView == null) {

            LayoutInflater inflater = ((Activity) context).getLayoutInflater();

            drawerHolder = new DrawerItemHolder();

            dispalyView = inflater.inflate(layoutResID, null, false);
            drawerHolder.ItemName = (TextView) dispalyView.findViewById(R.id.drawer_itemName);
            drawerHolder.llBackground = (LinearLayout) dispalyView.findViewById(R.id.llBackground);
            drawerHolder.tvNotificationcount = (TextView)dispalyView.findViewById(R.id.tvNotificationcount);
            drawerHolder.icon = (ImageView) dispalyView.findViewById(R.id.drawer_icon);
            drawerHolder.ivLogo = (ImageView) dispalyView.findViewById(R.id.ivLogo);

            // This is set only when the row view is first created; the notify flag check below
            // sets the badge's visibility again on every bind.
            if( position == 5) {
                drawerHolder.tvNotificationcount.setVisibility(View.VISIBLE);
            }
            dispalyView.setTag(drawerHolder);
        } else {
            drawerHolder = (DrawerItemHolder) dispalyView.getTag();
        }

        DrawerItem dItem = this.drawerItemList.get(position);

        if (dItem != null) {

            // Both branches set the logo's visibility, because a recycled view may come from row 0
            // with the logo showing.
            if (position == 0) {
                drawerHolder.ivLogo.setVisibility(View.VISIBLE);
            } else {
                drawerHolder.ivLogo.setVisibility(View.GONE);
            }
            drawerHolder.ItemName.setText(dItem.getItemName());
            drawerHolder.tvNotificationcount.setTypeface(CommonUtils.setFontRegularText(context));
            drawerHolder.ItemName.setTypeface(CommonUtils.setFontRegularText(context));

            // A blank or empty stored count shows "0".
            if(CommonUtils.getPreferencesString(context,"UNREAD_COUNT").trim().length()>0){
                drawerHolder.tvNotificationcount.setText(CommonUtils.getPreferencesString(context,"UNREAD_COUNT"));
            }else{
                drawerHolder.tvNotificationcount.setText("0");
            }

            if(dItem.getNotifyCount()){
                drawerHolder.tvNotificationcount.setVisibility(View.VISIBLE);
            }
            else{
                drawerHolder.tvNotificationcount.setVisibility(View.GONE);
            }

            // Spaces in the stored URL become %20 before loading; the dollar icon shows while the
            // image loads and if the load fails.
            if (dItem.getIsImageUrl()) {
                Picasso.with(context).load(CommonUtils.getPreferencesString(context, "pay_icon").replace(" ", "%20")).placeholder(R.mipmap.dollar).error(R.mipmap.dollar).into(drawerHolder.icon);

            } else {
                // Local icons come from the item's resource id, loaded with a null theme.
                drawerHolder.icon.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), dItem.getImgResID(), null));

            }

            // drawerHolder is assigned in two branches, so the anonymous listener needs this final
            // copy.
            final DrawerItemHolder finalDrawerHolder = drawerHolder;
            // Each bind sets a new listener in place of the old one, so a recycled view acts on
            // its current position.
            drawerHolder.llBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {


                    // A tap on a position above 13 does nothing.
                    if (position == 0) {
                        activity.SelectItem(0);
                    }
                    if(position == 1){
                        activity.SelectItem(1);
                    }
                    if(position == 2){
                        activity.SelectItem(2);
                    }

                    if (position == 3) {
                        activity.SelectItem(3);
                    }

                    if (position == 4) {
                        activity.SelectItem(4);
                    }

                    if (position == 5) {
                        activity.SelectItem(5);
                    }
                    if (position == 6) {
                        activity.SelectItem(6);
                        // Only the badge text on screen changes; the stored "UNREAD_COUNT" is read
                        // again on the next bind of this row.
                        finalDrawerHolder.tvNotificationcount.setText("0");
                    }

                    if (position == 7) {
                        activity.SelectItem(7);
                    }
                    if (position == 8) {
                        activity.SelectItem(8);
                    }
                    if (position == 9) {
                        activity.SelectItem(9);
                    }
                    if (position == 10) {
                        activity.SelectItem(10);
                    }
                    if (position == 11) {
                        activity.SelectItem(11);
                    }
                    if (position == 12) {
                        activity.SelectItem(12);
                    }
                    if (position == 13) {
                        activity.SelectItem(13);
                    }


                }
            });
        }

        return dispalyView;
    }

    /**
     * Caches one row's views and is stored as that row view's tag.
     */
    private static class DrawerItemHolder {
        TextView ItemName;
         TextView tvNotificationcount;
        LinearLayout llBackground;
        ImageView icon, ivLogo;

    }
}
