/*
 * Supplies one row per date group to a list, where each row is a DateSectionView built with the
 * shared item listener. Binding takes the DateGroup at the row's position from the item list and
 * hands it to that view.
 */
package app.album.view;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.adapter.ClickableItemDelegate;

public class DateGroupAdapter extends ClickableItemDelegate{

    //item事件回调
    public ItemActionListener listener;
    public static class GroupViewHolder extends RecyclerView.ViewHolder {
        public DateSectionView view;

        public GroupViewHolder(DateSectionView itemView) {
            super(itemView);
            this.view = itemView;
        }
    }

    public DateGroupAdapter(ItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(Object item, int position, RecyclerView.ViewHolder holder, List payloads) {
        // The item passed here is treated as the whole list of groups, which bindGroup indexes by
        // position.
        bindGroup((List) item, position, holder, payloads);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new GroupViewHolder(new DateSectionView(parent.getContext(), listener));
    }

    public void bindGroup(List items, int position, RecyclerView.ViewHolder holder, List payloads) {
        super.onBindViewHolder(items, position, holder, payloads);
        DateSectionView view = ((GroupViewHolder) holder).view;
        view.bindGroup((DateGroup)items.get(position));
    }

}
