/*
 * Contract for routing RecyclerView adapter callbacks to item delegates: the registration methods
 * return the manager so calls can be chained, getItemViewType picks a view type for an item, and
 * the other methods mirror the adapter callbacks for the item or holder they concern.
 */
package app.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public interface DelegateManager {

    DelegateManager addDelegate(ItemDelegate delegate);

    DelegateManager addClickableDelegate(ClickableItemDelegate delegate);

    /**
     * Takes the view type, which ItemDelegate.onCreateViewHolder does not receive.
     */
    RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    int getItemViewType(Object item, int position);

    void onBindViewHolder(Object obj, int position, RecyclerView.ViewHolder holder, List payloads);

    void onViewRecycled(RecyclerView.ViewHolder holder);

    void onViewAttachedToWindow(RecyclerView.ViewHolder holder);

    boolean onFailedToRecycleView(RecyclerView.ViewHolder holder);

    void onViewDetachedFromWindow(RecyclerView.ViewHolder holder);
}
