/*
 * Shows a section's date in a padded TextView. A millisecond timestamp is formatted as the full
 * month name, day and year, then two spaces and the short weekday name.
 */
package app.album.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import app.util.DisplayUtil;

public class SectionDateHeader implements SectionHeader {

    public TextView label;
    public SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd,yyyy", Locale.getDefault());
    public SimpleDateFormat weekdayFormat = new SimpleDateFormat("E");

    public SectionDateHeader(Context context) {
        label = new TextView(context);
        int padding = DisplayUtil.dp2px(context, 10);
        // Padding is 10 dp on the left and bottom, 30 dp on top and 20 dp on the right.
        label.setPadding(padding,padding * 3,padding*2,padding);
    }

    @Override
    public View getView() {
        return this.label;
    }

    @Override
    public void setTimestamp(long timestamp) {
        String date = dateFormat.format(timestamp);
        String weekday = weekdayFormat.format(timestamp);
        label.setText(date + "  " + weekday);
    }

    @Override
    public void setItemCount(int count) {
    }

}
