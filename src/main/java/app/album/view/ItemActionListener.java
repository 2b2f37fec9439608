/*
 * Callbacks for a tap and a long press on an album item and its view.
 */
package app.album.view;

import android.view.View;

public interface ItemActionListener {

   void onItemClick(Object item, View itemView);
   void onItemLongClick(Object item, View itemView);

}
