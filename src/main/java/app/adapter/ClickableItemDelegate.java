/*
 * Delegate that matches every item and, on bind, puts click and long-click listeners on the item
 * view that do nothing.
 */
package app.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class ClickableItemDelegate extends BaseItemDelegate {

    /**
     * Final, so subclasses cannot narrow it; it matches any object, including null, at any
     * position.
     */
    @Override
    public final boolean isForViewType(Object obj, int position) {
        return true;
    }

    /**
     * A subclass that overrides this replaces both listeners unless it calls super.
     */
    @Override
    public void onBindViewHolder(Object obj, int position, RecyclerView.ViewHolder holder, List payloads) {
        // The item view gets listeners that take no action; long clicks are not consumed.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return false;
            }
        });
    }
}
