package com.branerex.panocamera.ui;

import android.os.Bundle;
import android.widget.ImageView;

import com.branerex.panocamera.base.BaseActivity;
import com.branerex.panocamera.ui.ui.gallery.GalleryFragment;

import app.util.ImageLoader;
import util.MediaFile;

/**
 * Shows one photo (or a video's frame) of the gallery's loaded list, picked by the "position"
 * extra, with its file name as the title.
 */
public class PreviewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaFile media = (MediaFile) GalleryFragment.mediaList.get(getIntent().getIntExtra("position", 0));
        ImageView imageView = new ImageView(this);
        setContentView(imageView);
        setTitle(media.name);
        ImageLoader.load(this, media.uri, imageView);
    }
}
