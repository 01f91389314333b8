/*
 * Click callback for list items, given either the position alone or the position plus its View.
 */
package com.symetix.interfaces;

import android.view.View;

public interface RecyclerItemClickListener {
    public void onRecyclerItemClickListener(int position);
    public void onRecyclerItemClickListener(int position, View mView);
}
