// Stand-in for the AndroidSwipeLayout library (com.daimajia.swipe), which no Maven registry
// serves. A RecyclerView adapter whose rows hold a SwipeLayout; mItemManger keeps at most one
// row open and restores each row's open or closed state when it is bound.
package com.daimajia.swipe.adapters;

import android.support.v7.widget.RecyclerView;

import com.daimajia.swipe.implments.SwipeItemRecyclerMangerImpl;

public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public SwipeItemRecyclerMangerImpl mItemManger = new SwipeItemRecyclerMangerImpl(this);

    /** The id of the SwipeLayout inside the row at position. */
    public abstract int getSwipeLayoutResourceId(int position);
}
