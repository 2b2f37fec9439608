/*
 * Runs when the user confirms deleting a gallery directory: deletes each file captured when the
 * popup opened, then the directory itself, and drops the directory name from the scanner and from
 * the fragment's list before refreshing the grid.
 */
package com.branerex.panocamera.ui.ui.gallery;

import android.content.DialogInterface;

import java.io.File;

public class DeleteConfirmListener implements DialogInterface.OnClickListener {
	public final PopupItemClickListener popupItemClickListener;

	public DeleteConfirmListener(PopupItemClickListener popupItemClickListener) {
		this.popupItemClickListener = popupItemClickListener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (popupItemClickListener.files != null) {
			for (File file : popupItemClickListener.files) {
				file.delete();
			}
		}
		// Runs after the file loop because File.delete removes a directory only when it is empty.
		popupItemClickListener.directoryFile.delete();
		popupItemClickListener.directoryListener.scanner.removeDirectory(popupItemClickListener.directoryName);
		GalleryFragment.getDirectories(popupItemClickListener.directoryListener.fragment).remove(popupItemClickListener.directoryName);
		GalleryFragment.getDirectoryAdapter(popupItemClickListener.directoryListener.fragment).notifyDataSetChanged();
	}
}
