/*
 * Spreads a fixed pixel spacing around grid items by column, so the gaps between columns come out
 * equal, and optionally those at the outer edges too.
 */
package app.album.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    public int spanCount;
    public int spacing;
    public boolean includeEdge;


    /**
     * @param spanCount   column count
     * @param spacing     px
     * @param includeEdge 是否包含边距
     */
    public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // 获取item位置
        int position = parent.getChildAdapterPosition(view);
        // position % spanCount值为0，则为第一列
        int column = position % spanCount;

        if (includeEdge) {
            // 设置边距
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;

            // 边距
            if (position < spanCount) {
                // top edge
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else {
            // 间距不包括边缘
            outRect.left = column * spacing / spanCount;
            // Without edges, column 0 gets left 0 and right 8, and column 1 gets left 7 and right
            // 0. Only rows after the first get top spacing.
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            if (position >= spanCount) {
                outRect.top = spacing;
            }
        }
    }
}
