/*
 * Handles taps on the gallery's directory grid. A tap stores the chosen directory name in the
 * fragment, switches it to the timeline and reloads media for that directory. A long press opens a
 * popup beside the item and hands the directory's file listing to PopupItemClickListener, whose
 * delete flow later reaches back through this object's fragment and scanner.
 */
package com.branerex.panocamera.ui.ui.gallery;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.branerex.panocamera.R;
import com.branerex.panocamera.adapter.GalleryDirectoryAdapter;

import java.io.File;

import util.DirectoryScanner;
import app.util.DisplayUtil;
import app.util.MediaStoreUtils;

public class DirectoryClickListener implements GalleryDirectoryAdapter.DirectoryListener {

	public final GalleryFragment fragment;
	public final DirectoryScanner scanner;

	public DirectoryClickListener(final GalleryFragment fragment, DirectoryScanner scanner) {
		this.fragment = fragment;
		this.scanner = scanner;
	}

	@Override
	public void onDirectoryClick(int position) {
		// The order matters: openTimeline clears directoryMode, so reloadMedia then queries media
		// for the directory just set instead of only checking the directory count.
		GalleryFragment.setCurrentDirectory(fragment, (String) GalleryFragment.getDirectories(fragment).get(position));
		GalleryFragment.openTimeline(fragment);
		GalleryFragment.reloadMedia(fragment);
	}

	@Override
	public void onDirectoryLongClick(View view, int position) {
		View contentView = (TextView) fragment.getLayoutInflater().inflate(R.layout.e, null);
		String directoryName = (String) GalleryFragment.getDirectories(fragment).get(position);
		File directoryFile = new File(MediaStoreUtils.baseDir + File.separator + "MonitorCamera/" + directoryName);
		// listFiles returns null when the path is not a readable directory; the popup and delete
		// listeners treat null as zero files.
		File[] files = directoryFile.listFiles();
		PopupWindow popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// Offsets are converted from dp, placing the popup 50 dp to the right and 80 dp higher
		// than a plain drop-down below the anchor.
		popupWindow.showAsDropDown(view,
				DisplayUtil.dp2px(fragment.getContext(), 50.0F),
				-DisplayUtil.dp2px(fragment.getContext(), 80.0F));
		contentView.setOnClickListener(new PopupItemClickListener(
				this, files, directoryFile, directoryName, popupWindow));
	}
}
