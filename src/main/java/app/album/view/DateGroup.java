/*
 * Groups album entries under one time value and parcels the group together with its entries.
 */
package app.album.view;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class DateGroup implements Parcelable {

    /**
     * Holds AlbumPhoto entries; getPhotos returns this same list, not a copy.
     */
    public List photos = new ArrayList<AlbumPhoto>();
    public long time;

    public DateGroup(long time) {
        this.time = time;
    }

    public List getPhotos() {
        return this.photos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof DateGroup) {
            // Groups are equal when their time values match, regardless of the photos they hold.
            return this.time == ((DateGroup) obj).time;
        }
        return super.equals(obj);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The time is written before the photo list; the Parcel constructor reads them back in
        // that order and rebuilds each entry through AlbumPhoto.CREATOR.
        dest.writeLong(time);
        dest.writeTypedList(photos);
    }

    public static final Creator<DateGroup> CREATOR = new Creator() {
        @Override
        public DateGroup createFromParcel(Parcel source) {
            return new DateGroup(source);
        }

        @Override
        public DateGroup[] newArray(int size) {
            return new DateGroup[size];
        }
    };

    public DateGroup(Parcel in) {
        time = in.readLong();
        photos = in.createTypedArrayList(AlbumPhoto.CREATOR);
    }

}
