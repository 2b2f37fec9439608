/*
 * Contract for one kind of list item: building its view holder, binding an object to it, deciding
 * by object and position whether an item belongs to it, and holder lifecycle hooks.
 */
package app.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public interface ItemDelegate {

    RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent);

    void onBindViewHolder(Object obj, int position, RecyclerView.ViewHolder holder, List payloads);

    boolean isForViewType(Object obj, int position);

    void onViewRecycled(RecyclerView.ViewHolder holder);

    void onViewAttachedToWindow(RecyclerView.ViewHolder holder);

    boolean onFailedToRecycleView(RecyclerView.ViewHolder holder);

    void onViewDetachedFromWindow(RecyclerView.ViewHolder holder);

}
