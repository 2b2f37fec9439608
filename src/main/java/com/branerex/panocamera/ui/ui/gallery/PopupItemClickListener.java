/*
 * Turns a tap on a directory's long-press popup into a confirmation dialog for deleting that
 * directory. It keeps the file list, directory File and name captured at long-press time, so
 * DeleteConfirmListener works on exactly those. It shows the file count in the message and closes
 * the popup.
 */
package com.branerex.panocamera.ui.ui.gallery;

import android.view.View;
import android.widget.PopupWindow;

import androidx.appcompat.app.AlertDialog;

import com.branerex.panocamera.R;

import java.io.File;

public class PopupItemClickListener implements View.OnClickListener {
	public final DirectoryClickListener directoryListener;
	public final File[] files;
	public final File directoryFile;
	public final String directoryName;
	public final PopupWindow popupWindow;

	public PopupItemClickListener(DirectoryClickListener directoryListener,
			File[] files,
			File directoryFile,
			String directoryName,
			PopupWindow popupWindow) {
		this.directoryListener = directoryListener;
		this.files = files;
		this.directoryFile = directoryFile;
		this.directoryName = directoryName;
		this.popupWindow = popupWindow;
	}

	@Override
	public void onClick(View view) {
		// A null listing counts as zero files; a folder listed with 12 files shows 12.
		int count = files == null ? 0 : files.length;
		new AlertDialog.Builder(GalleryFragment.getHostActivity(directoryListener.fragment))
				.setMessage(String.format(directoryListener.fragment.getString(R.string.d), count))
				.setPositiveButton(
						directoryListener.fragment.getString(R.string.I), 
		                new DeleteConfirmListener(this))
				.setNegativeButton(
						directoryListener.fragment.getString(R.string.c), null)
				.create().show();
		// The popup closes as soon as the dialog is shown; the dialog still works because its
		// listener holds this object, not the popup.
		popupWindow.dismiss();
	}
}
