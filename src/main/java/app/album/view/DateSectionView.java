/*
 * Builds one date section: a clickable date header above a two-column staggered grid of the
 * group's photos. bindGroup refills the shared items list from a DateGroup and refreshes the grid.
 * In selection mode the header shows a check drawable and acts as select-all. updateSelectAllState
 * keeps the header's selected state in step, running after binding and after each child check
 * click via headerClickListener.
 */
package app.album.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.branerex.panocamera.R;
import com.branerex.panocamera.album.TimeAdapter;

import java.util.ArrayList;
import java.util.List;

import app.util.DisplayUtil;

public class DateSectionView extends LinearLayout {

    public SectionHeader header;
    public AlbumSectionAdapter adapter;
    public List items;
    public TextView headerCheckBox;

    //APP级别点击监听
    public final ItemActionListener listener;
    //子项点击后刷新全选状态
    public View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            updateSelectAllState();
        }
    };

    public final void initLayout() {
        setOrientation(VERTICAL);
        items = new ArrayList();
        int margin = DisplayUtil.dp2px(getContext(), 5);
        // Sets the static cell size shared by every PhotoCellView: screen width minus six margins,
        // halved for two columns. With a 1080 px screen and a 15 px margin that is (1080 - 90) / 2
        // = 495.
        PhotoCellView.thumbnailSize = (getResources().getDisplayMetrics().widthPixels - margin * 6) / 2;
        this.header = new SectionDateHeader(getContext());
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (this.header != null) {
            headerCheckBox = (TextView) header.getView();
            headerCheckBox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Outside selection mode a header tap does nothing. Inside it, the tap flips
                    // the header, sets every photo's flag to match, then calls the listener, if
                    // one is set, with a null item and view.
                    if (TimeAdapter.selectionMode) {
                        if (headerCheckBox.isSelected()) {
                            headerCheckBox.setSelected(false);
                            for (Object item : items) {
                                ((AlbumPhoto) item).selected = false;
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            headerCheckBox.setSelected(true);
                            for (Object item : items) {
                                ((AlbumPhoto) item).selected = true;
                                adapter.notifyDataSetChanged();
                            }
                        }
                        if (listener != null) {
                            listener.onItemClick(null, null);
                        }
                    }


                }
            });
            addView(headerCheckBox, params);
        }

        RecyclerView recyclerView = new RecyclerView(getContext());

        // Zero height with weight 1 lets the grid take the space left under the header.
        LayoutParams params2 = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        params2.weight = 1;
        recyclerView.setPadding(margin, 0, margin, 0);
        addView(recyclerView, params2);

        // The adapter is given this same items list, which bindGroup later refills in place rather
        // than replacing.
        adapter = new AlbumSectionAdapter(items, listener, headerClickListener);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);

        //间隔
        GridSpacingDecoration decoration = new GridSpacingDecoration(2, margin, true);
        recyclerView.addItemDecoration(decoration);
    }

    public final void updateSelectAllState() {
        // Starts true, so an empty section counts as all selected.
        boolean isSelectAll = true;
        for (AlbumPhoto item : (List<AlbumPhoto>) items) {
            if (!item.selected) isSelectAll = false;
        }
        if (isSelectAll) {
            headerCheckBox.setSelected(true);
        } else {
            headerCheckBox.setSelected(false);
        }
    }

    public DateSectionView(Context context, ItemActionListener listener) {
        this(context, listener, null);
    }

    public DateSectionView(Context context, ItemActionListener listener, AttributeSet attrs) {
        super(context, attrs);
        this.listener = listener;
        initLayout();
    }

    public void bindGroup(DateGroup group) {
        header.setTimestamp(group.time);
        header.setItemCount(group.getPhotos().size());
        items.clear();
        items.addAll(group.getPhotos());
        adapter.notifyDataSetChanged();
        if (TimeAdapter.selectionMode) {
            Context context = getContext();
            Drawable start = ResourcesCompat.getDrawable(context.getResources(), R.drawable.m, null);
            int size = DisplayUtil.dp2px(getContext(), 20);
            // setCompoundDrawables uses the drawable's own bounds, so they are set to 20 dp square
            // first.
            start.setBounds(0, 0, size, size);
            headerCheckBox.setCompoundDrawables(null, null, start, null);
            updateSelectAllState();
        } else {
            headerCheckBox.setCompoundDrawables(null, null, null, null);
            // Leaving selection mode clears the header's selected state.
            headerCheckBox.setSelected(false);
        }

    }

}
