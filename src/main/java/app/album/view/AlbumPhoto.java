/*
 * Holds one album entry, either a photo or a video, with its path, content Uri, size, rotation,
 * duration and selection flags. It can be passed through a Parcel, and equality rests on path
 * alone.
 */
package app.album.view;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public class AlbumPhoto implements Parcelable{
   public String path = "";
   public Uri uri;
   public String name;
   public boolean selected;
   public View overlayView;
   public int width;
   public int height;
   public boolean isVideo;
   public boolean isCheckable;
   public int duration;
   public int rotation;

   public void setSelected(boolean selected) {
      this.selected = selected;
   }

   /**
    * The orientation argument is stored in rotation; overlayView is not set here.
    */
   public AlbumPhoto(String path, Uri uri, String name, int width, int height, boolean isVideo,boolean isCheckable, boolean selected,int orientation, int duration) {
      this.path = path;
      this.uri = uri;
      this.name = name;
      this.selected = selected;
      this.width = width;
      this.height = height;
      this.isVideo = isVideo;
      this.isCheckable = isCheckable;
      this.rotation = orientation;
      this.duration = duration;
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public boolean equals(Object obj) {
      if (obj instanceof AlbumPhoto) {
         // Two entries with the same path are equal whatever their other fields; any
         // non-AlbumPhoto falls back to identity comparison.
         return ((AlbumPhoto) obj).path.equals(this.path);
      } else {
         return super.equals(obj);
      }
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      // Only path and the selected flag are written, selected as one byte; the Parcel constructor
      // must read them back in this same order.
      dest.writeString(path);
      dest.writeByte((byte) (selected ? 1 : 0));
   }

   public static final Creator<AlbumPhoto> CREATOR = new Creator() {
      @Override
      public AlbumPhoto createFromParcel(Parcel source) {
         return new AlbumPhoto(source);
      }

      @Override
      public AlbumPhoto[] newArray(int size) {
         return new AlbumPhoto[size];
      }
   };

   public AlbumPhoto(Parcel in) {
      path = in.readString();
      selected = in.readByte() != 0;
   }
}
