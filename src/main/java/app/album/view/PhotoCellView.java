/*
 * Draws one square album cell from an inflated layout: a thumbnail loaded from the item's Uri,
 * plus play, check and overlay markers that callers toggle. Every cell is measured to the static
 * thumbnailSize, which each DateSectionView sets when it builds its layout. While that size is
 * still 0, the cell measures empty.
 */
package app.album.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.branerex.panocamera.R;

import app.util.ImageLoader;

public class PhotoCellView extends FrameLayout {

    public ImageView thumbnail;
    public ImageView playBadge;
    public ImageView checkBadge;
    public TextView durationText;
    public TextView titleText;
    public View overlay;
    public View checkView;
    public FrameLayout contentContainer;
    public AlbumPhoto item;
    public static int thumbnailSize;

    public PhotoCellView(Context context) {
        this(context, null);
    }

    public PhotoCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.r, this);
        // Child views exist only after inflation, so the lookups must follow it.
        initViews();
    }

    public void hideContainer() {
        contentContainer.setVisibility(GONE);
    }

    public final void initViews() {
        thumbnail = findViewById(R.id.y);
        overlay = findViewById(R.id.T);
        checkView = findViewById(R.id.O);
        durationText = findViewById(R.id.s1);
        playBadge = findViewById(R.id.U);
        checkBadge = findViewById(R.id.V);
        contentContainer = findViewById(R.id.r);
        titleText = findViewById(R.id.y1);
        //default
        setOverlayVisible(false);
    }

    public void bindItem(AlbumPhoto item) {
        this.item = item;
        ImageLoader.load(getContext(), item.uri, thumbnail);
    }

    public void setSelectedState(boolean selected) {
        if (selected) {
            // A selected cell dims its thumbnail to 80% opacity and shows the check view;
            // unselecting restores full opacity.
            thumbnail.setAlpha(0.8f);
            checkView.setVisibility(VISIBLE);
        } else {
            thumbnail.setAlpha(1f);
            checkView.setVisibility(GONE);
        }
    }

    public void setOverlayVisible(boolean visible) {
        if (visible) {
            overlay.setVisibility(VISIBLE);
        } else {
            // Hiding the overlay also hides the check view, while showing it leaves the check view
            // as it was.
            checkView.setVisibility(GONE);
            overlay.setVisibility(GONE);
        }
    }

    public void updateBadges(boolean isCheckable, boolean isVideo, int duration) {
        if (isVideo) {
            playBadge.setVisibility(VISIBLE);
        } else {
            // durationText is only hidden here, for non-video items; for videos its visibility is
            // left unchanged.
            playBadge.setVisibility(GONE);
            durationText.setVisibility(GONE);
        }

        if (isCheckable) {
            checkBadge.setVisibility(VISIBLE);
        } else {
            checkBadge.setVisibility(GONE);
        }
    }

    public void setTitle(String title) {
        this.titleText.setText(title);
    }

    public void setContent(View contentView) {
        // A view already in this container is left in place. One attached elsewhere is detached
        // first, since a view can have only one parent.
        ViewParent oldParent = contentView.getParent();
        if (oldParent == null) {
            contentContainer.addView(contentView);
        } else {
            if (!oldParent.equals(contentContainer)) {
                ((ViewGroup) oldParent).removeView(contentView);
                contentContainer.addView(contentView);
            }
        }
        contentContainer.setVisibility(VISIBLE);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure specs are ignored, and both sides are forced to exactly
        // thumbnailSize.
        super.onMeasure(MeasureSpec.makeMeasureSpec(thumbnailSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(thumbnailSize, MeasureSpec.EXACTLY));
    }
}
