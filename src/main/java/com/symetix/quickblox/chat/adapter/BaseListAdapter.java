/*
 * Generic BaseAdapter base whose subclasses supply getView. It reads and changes the very list
 * passed to the constructor, not a copy, so edits through getList or the caller's own reference
 * appear on the next refresh. Each mutator calls notifyDataSetChanged right after changing the
 * list.
 */
package com.symetix.quickblox.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * ListView adapter over a list the subclass shares: add appends, addList prepends (older pages).
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected LayoutInflater inflater;
    protected Context context;
    protected List<T> objectsList;

    public BaseListAdapter(Context context, List<T> objectsList) {
        this.context = context;
        this.objectsList = objectsList;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return objectsList.size();
    }

    @Override
    public T getItem(int position) {
        return objectsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Because the position is the id, ids are not stable: after addList shifts rows, the same
        // id names a different item.
        return position;
    }

    public void add(T item) {
        objectsList.add(item);
        notifyDataSetChanged();
    }

    public void addList(List<T> items) {
        // Inserting at index 0 keeps the batch in its own order ahead of the existing rows, e.g.
        // [c, d] added to [e] gives [c, d, e].
        objectsList.addAll(0, items);
        notifyDataSetChanged();
    }

    public List<T> getList() {
        return objectsList;
    }
}
