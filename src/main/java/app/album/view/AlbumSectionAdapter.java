/*
 * Feeds a list of album items to a delegate adapter whose single AlbumDelegate receives the item
 * listener and the check-click listener.
 */
package app.album.view;

import android.view.View;

import com.branerex.panocamera.album.AlbumDelegate;
import com.branerex.panocamera.album.adapter.IbbListDelegateAdapter;

import java.util.List;

public class AlbumSectionAdapter extends IbbListDelegateAdapter {

    public AlbumSectionAdapter(List items, ItemActionListener listener, View.OnClickListener checkClickListener) {
        this.delegatesManager.addDelegate(new AlbumDelegate(listener, checkClickListener));
        setItems(items);
    }

}
