package ads;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the ad network's banner loader, which is not available here: it shows no ad and
 * leaves the gallery's ad container empty and hidden.
 */
public class AdLoader {

    public void load(Activity activity, FrameLayout container) {
        container.removeAllViews();
        container.setVisibility(View.GONE);
    }

    public void release() {
    }
}
