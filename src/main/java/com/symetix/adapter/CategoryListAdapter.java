/*
 * Shows categories as a single-choice list of check boxes, backed by each item's isSelected flag.
 * Binding copies the flag onto the box. Checking a box clears every flag, sets the tapped item's
 * flag and redraws all rows, so at most one category stays selected. isArrayListClick lets the
 * change listener tell a check made by binding apart from a tap.
 */
package com.symetix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.symetix.R;
import com.symetix.model.CategoryListData;
import com.symetix.utility.CommonUtils;

import java.util.ArrayList;

public class CategoryListAdapter extends RecyclerView.Adapter<CategoryListAdapter.ViewHolder> {

    private Context context;
    private ArrayList<CategoryListData> alCategoryList;
    /**
     * True only while onBindViewHolder calls setChecked(true). A recycled row still holds the
     * listener from its last bind, and without this flag that listener would treat the call as a
     * tap.
     */
    private boolean isArrayListClick;

    public CategoryListAdapter(Context context, ArrayList<CategoryListData> alCategoryList) {
        this.context = context;
        this.alCategoryList = alCategoryList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the match-parent width and wrap-content height are set on
        // the view explicitly.
        View view = LayoutInflater.from(context).inflate(R.layout.row_category_list, null);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        holder.tvCategory.setTypeface(CommonUtils.setFontRegularText(context));
        if (alCategoryList.get(holder.getAdapterPosition()) != null && alCategoryList.get(holder.getAdapterPosition()).categoryName.trim().length() > 0) {
            holder.tvCategory.setText(alCategoryList.get(holder.getAdapterPosition()).categoryName);

        }

        if (alCategoryList.get(holder.getAdapterPosition()).isSelected) {
            isArrayListClick = true;
            holder.rbCategory.setChecked(true);
            isArrayListClick = false;
        } else {
            holder.rbCategory.setChecked(false);
        }

        holder.rbCategory.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecks, whether by binding or by the user, change no flags, so the item stays
                // selected until another box is checked.
                if (isChecked && isArrayListClick != true) {
                    makeAllUnChecked(alCategoryList);
                    // The index is read at tap time, so it matches the row's current place in the
                    // list.
                    alCategoryList.get(holder.getAdapterPosition()).isSelected = true;
                    notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Clears isSelected on every item; the caller then sets the new selection.
     */
    private void makeAllUnChecked(ArrayList<CategoryListData> alCategoryList) {
        for (int i = 0; i < alCategoryList.size(); i++) {
            alCategoryList.get(i).isSelected = false;
        }
    }

    @Override
    public int getItemCount() {
        return alCategoryList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvCategory;
        private CheckBox rbCategory;

        public ViewHolder(View itemView) {
            super(itemView);
            rbCategory = (CheckBox)itemView.findViewById(R.id.rbCategory);
            tvCategory = (TextView)itemView.findViewById(R.id.tvCategoryItem);

        }
    }
}
