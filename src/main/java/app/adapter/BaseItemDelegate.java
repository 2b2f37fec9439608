/*
 * Gives ItemDelegate implementations empty lifecycle callbacks, so subclasses only need to supply
 * holder creation, binding and type matching.
 */
package app.adapter;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseItemDelegate implements ItemDelegate {

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {}

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {}

    /**
     * Returning false reports that the holder's view should not be recycled after a failed recycle
     * attempt.
     */
    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        return false;
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {}
}
