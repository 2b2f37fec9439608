/*
 * Routes each RecyclerView adapter call to one delegate in the list. getItemViewType asks the
 * delegates in order and returns the index of the first that claims the item. Every later call
 * reuses that index, taken from the viewType RecyclerView passes back or from
 * holder.getItemViewType(), to reach the same delegate again.
 */
package app.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The view type of an item is the index of the first delegate that claims it. Delegates receive
 * the whole item list and pick their item out by position.
 */
public class ItemDelegateManager implements DelegateManager {

    /**
     * Positions in this list are the view types, so entries must keep their order and none may be
     * removed once holders exist; adding at the end leaves earlier types valid.
     */
    public final List<ItemDelegate> delegates = new ArrayList<>();

    @Override
    public DelegateManager addDelegate(ItemDelegate delegate) {
        delegates.add(delegate);
        // Returns this so registrations can be chained.
        return this;
    }

    @Override
    public DelegateManager addClickableDelegate(ClickableItemDelegate delegate) {
        return addDelegate(delegate);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return delegates.get(viewType).onCreateViewHolder(parent);
    }

    @Override
    public int getItemViewType(Object item, int position) {
        for (int i = 0; i < delegates.size(); i++) {
            // The first match wins: when two delegates claim the same item, the earlier one gets
            // it.
            if (delegates.get(i).isForViewType(item, position)) {
                return i;
            }
        }
        // An item that no delegate claims fails here instead of getting a view type with no
        // delegate behind it.
        throw new IllegalArgumentException("No delegate for the item at " + position);
    }

    @Override
    public void onBindViewHolder(Object obj, int position, RecyclerView.ViewHolder holder, List payloads) {
        delegates.get(holder.getItemViewType()).onBindViewHolder(obj, position, holder, payloads);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        delegates.get(holder.getItemViewType()).onViewRecycled(holder);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        delegates.get(holder.getItemViewType()).onViewAttachedToWindow(holder);
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        return delegates.get(holder.getItemViewType()).onFailedToRecycleView(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        delegates.get(holder.getItemViewType()).onViewDetachedFromWindow(holder);
    }
}
