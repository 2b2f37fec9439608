/*
 * Adapts RecyclerView to a DelegateManager: the item count comes from items, while view type,
 * holder creation, binding, and recycle and attach events are forwarded to delegatesManager
 * together with the current list. Subclasses register their delegates in delegatesManager and then
 * call setItems.
 */
package com.branerex.panocamera.album.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.adapter.DelegateManager;
import app.adapter.ItemDelegateManager;

/**
 * A list adapter that hands every call to the delegates registered in delegatesManager, with the
 * whole item list.
 */
public class IbbListDelegateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Public and replaceable; a subclass adds its delegates here before any item is bound.
     */
    public DelegateManager delegatesManager = new ItemDelegateManager();
    /**
     * Kept as given, not copied, so the owner's later changes show after a notify.
     */
    public List items = new ArrayList();

    /**
     * Swaps the list and redraws every row, since no finer change is known.
     */
    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return delegatesManager.getItemViewType(items, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return delegatesManager.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The plain bind passes an empty payload list, so delegates bind the row in full.
        delegatesManager.onBindViewHolder(items, position, holder, Collections.emptyList());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        delegatesManager.onBindViewHolder(items, position, holder, payloads);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        delegatesManager.onViewRecycled(holder);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        delegatesManager.onViewAttachedToWindow(holder);
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        // The manager decides whether a holder left with transient state may still be recycled.
        return delegatesManager.onFailedToRecycleView(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        delegatesManager.onViewDetachedFromWindow(holder);
    }
}
