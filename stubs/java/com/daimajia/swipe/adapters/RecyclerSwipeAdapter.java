// Stands in for com.daimajia.swipe.adapters.RecyclerSwipeAdapter (AndroidSwipeLayout), which no registry here serves.
package com.daimajia.swipe.adapters;

import android.support.v7.widget.RecyclerView;

/** A RecyclerView adapter whose rows are SwipeLayouts; the subclasses keep track of open rows themselves. */
public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
}
