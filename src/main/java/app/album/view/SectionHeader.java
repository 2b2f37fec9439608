/*
 * Contract for a section header: its view, its timestamp and its item count.
 */
package app.album.view;

import android.view.View;

public interface SectionHeader {

    View getView();

    void setTimestamp(long timestamp);

    void setItemCount(int count);
}
