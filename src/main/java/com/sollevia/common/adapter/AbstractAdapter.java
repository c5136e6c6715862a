/*
 * A BaseAdapter base that holds the item list, the context and one inflater made from that
 * context, so subclasses only write getView. setItems swaps the list and tells attached views to
 * redraw.
 */
package com.sollevia.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A BaseAdapter over a list of T; subclasses only bind views. A null list shows nothing.
 */
public abstract class AbstractAdapter<T> extends BaseAdapter implements TypedListAdapter<T> {

    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    private List<T> mItems = new ArrayList<T>();

    public AbstractAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public void setItems(List<T> items) {
        // The list is kept as given, not copied, so later edits to it show only after another
        // setItems or notifyDataSetChanged.
        mItems = items == null ? new ArrayList<T>() : items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes whenever the list does.
        return position;
    }

    protected Context getContext() {
        return mContext;
    }

    protected LayoutInflater getLayoutInflater() {
        return mLayoutInflater;
    }
}
