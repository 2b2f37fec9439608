/*
 * Shows recorded media in two modes that share one RecyclerView: a three-column grid of
 * directories under the MonitorCamera folder, and a linear timeline of one directory's media
 * grouped by day. A directory tap sets currentDirectory and switches to the timeline. loadMedia
 * then reads files on an executor thread, and on the UI thread regroupMedia rebuilds dateGroups,
 * which the timeline adapter holds by reference. Selection mode is a static flag on TimeAdapter,
 * toggled by the title or by a long press. Two delete buttons remove the selected items, one by
 * content URI and one by file path, and then reload.
 */
package com.branerex.panocamera.ui.ui.gallery;

import app.album.view.AlbumPhoto;
import app.album.view.DateGroup;
import app.album.view.ItemActionListener;

import ads.AdLoader;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branerex.panocamera.R;
import com.branerex.panocamera.adapter.GalleryDirectoryAdapter;
import com.branerex.panocamera.album.TimeAdapter;
import com.branerex.panocamera.base.MyApplication;
import com.branerex.panocamera.progress.AVLoadingIndicatorView;
import com.branerex.panocamera.ui.HomeActivity;
import com.branerex.panocamera.ui.PreviewActivity;
import com.branerex.panocamera.view.StateImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import util.AppExecutors;
import util.DirectoryScanner;
import util.MediaFile;
import app.util.MediaStoreUtils;

public class GalleryFragment extends Fragment implements View.OnClickListener {

    public AVLoadingIndicatorView loadingView;
    public LinearLayout emptyView;
    public TextView titleView;
    public RecyclerView recyclerView;
    public StateImageView deleteButton;
    public StateImageView deleteFilesButton;
    /**
     * True while the directory grid is shown; loadMedia uses it to decide whether to query media
     * at all.
     */
    public boolean directoryMode = true;
    /**
     * Overwritten with the tapped directory's name before any media load in timeline mode.
     */
    public String currentDirectory = "2022-03-29";
    /**
     * Static and replaced whole by each load; handleClick looks up a tapped photo's index here and
     * passes it as the preview's position extra.
     */
    public static ArrayList mediaList = new ArrayList();
    public View backView;
    public AdLoader adLoader;
    public FrameLayout adContainer;
    public List directories;
    public GalleryDirectoryAdapter directoryAdapter;
    public HomeActivity activity;
    public Calendar calendar;
    /**
     * Passed by reference to TimeAdapter, so regroupMedia clears and refills this same list rather
     * than assigning a new one.
     */
    public List dateGroups = new ArrayList();
    public TimeAdapter timeAdapter;
    public TextView selectedCountView;
    /**
     * Routes timeline taps. Outside selection mode, a tap opens the preview and a long press
     * enters selection mode; the selected count is refreshed after either.
     */
    public ItemActionListener timeItemListener = new ItemActionListener() {
        @Override
        public void onItemClick(Object item, View view) {
            handleClick((AlbumPhoto) item, view);
        }

        @Override
        public void onItemLongClick(Object item, View view) {
            handleLongClick((AlbumPhoto) item, view);
        }

        public void handleClick(AlbumPhoto photo, View view) {
            if (!TimeAdapter.selectionMode) {
                // Matches by URI; if no entry matches, control falls through and only the
                // selection count is refreshed.
                for (int i = 0; i < mediaList.size(); i++) {
                    MediaFile mediaFile = (MediaFile) mediaList.get(i);
                    if (mediaFile.uri.equals(photo.uri)) {
                        Intent intent = new Intent(getContext(), PreviewActivity.class);
                        intent.putExtra("position", i);
                        startActivity(intent);
                        return;
                    }
                }
            }
            // Reached in selection mode, or when no media URI matched.
            refreshSelection(GalleryFragment.this);
        }

        public void handleLongClick(AlbumPhoto photo, View view) {
            if (!TimeAdapter.selectionMode) {
                // Entering selection mode here makes the same UI change as the title toggle in
                // onClick: delete buttons shown, back hidden.
                TimeAdapter.selectionMode = true;
                titleView.setText(getString(R.string.c));
                deleteButton.setVisibility(View.VISIBLE);
                deleteFilesButton.setVisibility(View.VISIBLE);
                backView.setVisibility(View.GONE);
                timeAdapter.notifyDataSetChanged();
            }
            refreshSelection(GalleryFragment.this);
        }
    };

    /**
     * These static helpers let the package's listener classes and the anonymous callbacks reach
     * fields and private steps such as loadMedia.
     */
    public static void refreshSelection(final GalleryFragment fragment) {
        fragment.updateSelectionCount();
    }

    public static List getDateGroups(GalleryFragment fragment) {
        return fragment.dateGroups;
    }

    public static String setCurrentDirectory(GalleryFragment fragment, String directory) {
        fragment.currentDirectory = directory;
        return directory;
    }

    public static List getDirectories(GalleryFragment fragment) {
        return fragment.directories;
    }

    public static void openTimeline(GalleryFragment fragment) {
        fragment.showTimeline();
    }

    public static void reloadMedia(GalleryFragment fragment) {
        fragment.loadMedia();
    }

    public static GalleryDirectoryAdapter getDirectoryAdapter(GalleryFragment fragment) {
        return fragment.directoryAdapter;
    }

    public static HomeActivity getHostActivity(GalleryFragment fragment) {
        return fragment.activity;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // The cast assumes the host is HomeActivity; any other host throws ClassCastException.
        activity = (HomeActivity) getActivity();
        View root = inflater.inflate(R.layout.n, container, false);
        this.bindViews(root);
        // The ad is loaded only when the flavor string is not "google" and MyApplication.adsRemoved is
        // false. Otherwise adLoader stays null.
        if (!activity.getFlavors().equals("google") && !MyApplication.adsRemoved) {
            adLoader = new AdLoader();
            adLoader.load(getActivity(), adContainer);
        }

        return root;
    }

    private void bindViews(View root) {
        emptyView = root.findViewById(R.id.d0);
        titleView = root.findViewById(R.id.F1);
        recyclerView = root.findViewById(R.id.D0);
        deleteButton = root.findViewById(R.id.E);
        deleteFilesButton = root.findViewById(R.id.J);
        loadingView = root.findViewById(R.id.u0);
        selectedCountView = root.findViewById(R.id.q1);
        backView = root.findViewById(R.id.A);
        adContainer = root.findViewById(R.id.s);
        titleView.setOnClickListener(this);
        backView.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        deleteFilesButton.setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        // adLoader is null when onCreateView skipped loading the ad.
        if (adLoader != null) {
            adLoader.release();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // selectionMode is static, so without this reset the next gallery fragment would open
        // already in selection mode.
        TimeAdapter.selectionMode = false;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume; in directory mode this only updates the empty view.
        loadMedia();
    }

    /**
     * directories must already be set, which setupAdapters does in onViewCreated before the first
     * onResume.
     */
    private void loadMedia() {
        if (directoryMode) {
            if (directories.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            return;
        }

        loadingView.setVisibility(View.VISIBLE);
        AppExecutors.executor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread and reassigns the shared static list that the UI-thread
                // callback below reads.
                mediaList = MediaStoreUtils.loadMediaFiles(
                        activity,
                        MediaStoreUtils.baseDir + File.separator + "MonitorCamera/" + currentDirectory
                );

                // Adapters and views must be updated on the main thread, so the result is applied
                // here.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.setVisibility(View.GONE);
                        if (mediaList.size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                        regroupMedia();
                        refreshSelection(GalleryFragment.this);
                    }
                });
            }
        });
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        calendar = Calendar.getInstance();
        // The adapters must exist before showDirectories attaches directoryAdapter and before
        // onResume calls loadMedia, which reads directories.
        setupAdapters();
        showDirectories();
    }

    public final void setupAdapters() {
        timeAdapter = new TimeAdapter(dateGroups, timeItemListener);
        DirectoryScanner scanner = new DirectoryScanner(activity);
        // This same list is given to directoryAdapter, and DeleteConfirmListener removes entries
        // from it directly before notifying the adapter.
        directories = scanner.listDirectories();
        DirectoryClickListener listener = new DirectoryClickListener(this, scanner);
        directoryAdapter = new GalleryDirectoryAdapter(listener, directories);
    }

    /**
     * Rebuilds dateGroups from mediaList: one DateGroup per calendar day, in the order each day
     * first appears, each holding an AlbumPhoto for every file from that day.
     */
    public final void regroupMedia() {
        dateGroups.clear();
        for (MediaFile mediaFile : (ArrayList<MediaFile>) mediaList) {
            // dateTaken is parsed as epoch milliseconds; a non-numeric value throws
            // NumberFormatException.
            Date date = new Date(Long.parseLong(mediaFile.dateTaken));

            // Truncate to the start of the day so media are grouped by date
            calendar.setTime(date);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // Relies on DateGroup's equals: files taken at 09:15 and 18:40 on one day both
            // truncate to that local midnight, so the second one finds the existing group and
            // joins it.
            DateGroup timeGroup = new DateGroup(calendar.getTimeInMillis());
            if (!dateGroups.contains(timeGroup)) {
                dateGroups.add(timeGroup);
            } else {
                timeGroup = (DateGroup) dateGroups.get(dateGroups.indexOf(timeGroup));
            }
            
            timeGroup.getPhotos().add(
                    new AlbumPhoto(mediaFile.path, mediaFile.uri, mediaFile.name,
                            mediaFile.width, mediaFile.height, mediaFile.isVideo, true,
                            false, mediaFile.rotation, mediaFile.duration));
        }
        timeAdapter.notifyDataSetChanged();
    }
    
	/**
	 * Stops at the first selected photo; returns false when there are no groups.
	 */
	public final boolean hasSelection() {
		for (Iterator<DateGroup> it = dateGroups.iterator(); it.hasNext();) {
			Iterator<AlbumPhoto> photos = it.next().getPhotos().iterator();
			while (photos.hasNext())
				if (photos.next().selected) {
					return true;
				}
		}
		return false;
	}
    
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The title toggles selection mode; leaving it clears every selected flag, so re-entering
        // starts with nothing selected.
        if (id == R.id.F1) {
            TimeAdapter.selectionMode = !TimeAdapter.selectionMode;
            if (TimeAdapter.selectionMode) {
                titleView.setText(getString(R.string.c));
                deleteButton.setVisibility(View.VISIBLE);
                deleteFilesButton.setVisibility(View.VISIBLE);
                backView.setVisibility(View.GONE);
            } else {
                titleView.setText(getString(R.string.y));
                deleteButton.setVisibility(View.GONE);
                deleteFilesButton.setVisibility(View.GONE);
                backView.setVisibility(View.VISIBLE);

				clearSelection();
            }
            refreshSelection(this);
            timeAdapter.notifyDataSetChanged();
        } else if (id == R.id.E) {
            // With nothing selected, a toast is shown instead of the confirmation dialog.
            if (hasSelection()) {
				new AlertDialog.Builder(activity)
						.setMessage(getString(R.string.f))
						.setPositiveButton(getString(R.string.I), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Deletes by content URI on the UI thread and drops each
									// deleted photo from its group.
									for (Iterator<DateGroup> it = getDateGroups(GalleryFragment.this).iterator(); it.hasNext();) {
										Iterator<AlbumPhoto> photos = it.next().getPhotos().iterator();

										while (photos.hasNext()) {
											AlbumPhoto item = photos.next();
											if (item.selected && item.uri != null) {
												MediaStoreUtils.delete(
														getHostActivity(GalleryFragment.this).getContentResolver(),
														item.uri);
												// Removing through the iterator keeps the walk over
												// the group's list valid, where a List.remove call
												// would throw ConcurrentModificationException.
												photos.remove();
											}
										}
									}
									// The reload rebuilds the groups from whatever loadMedia then
									// finds in the directory.
									reloadMedia(GalleryFragment.this);
								}
							})
						.setNegativeButton(getString(R.string.c), null)
						.create().show();
			} else {
				Toast.makeText(activity, getString(R.string.z), Toast.LENGTH_SHORT).show();
			}
        } else if (id == R.id.J) {
			// The second delete button removes items by file path on a background thread, with a
			// spinner shown meanwhile.
			if (hasSelection()) {
				new AlertDialog.Builder(activity)
						.setMessage(getString(R.string.p))
						.setPositiveButton(getString(R.string.I), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									loadingView.setVisibility(View.VISIBLE);
									AppExecutors.executor.execute(new Runnable() {

											@Override
											public void run() {
												for (Iterator<DateGroup> it = getDateGroups(GalleryFragment.this)
														.iterator(); it.hasNext();) {
													Iterator<AlbumPhoto> photos = it.next().getPhotos().iterator();
													while (photos.hasNext()) {
														AlbumPhoto item = photos.next();
														if (item.selected && item.path != null) {
															// Any path ending in mp4 goes to deleteVideo; every
															// other path goes to deleteImage.
															if (item.path.endsWith("mp4")) {
																MediaStoreUtils.deleteVideo(
																		getHostActivity(GalleryFragment.this).getContentResolver(),
																		item.path);
															} else {
																MediaStoreUtils.deleteImage(
																		getHostActivity(GalleryFragment.this).getContentResolver(),
																		item.path);
															}
															photos.remove();
														}
													}
												}

												// Hiding the spinner, reloading and showing the
												// completion dialog touch views, so they run on the
												// UI thread.
												getHostActivity(GalleryFragment.this).runOnUiThread(new Runnable() {

														@Override
														public void run() {
															loadingView.setVisibility(View.GONE);
															reloadMedia(GalleryFragment.this);
															new AlertDialog.Builder(getHostActivity(GalleryFragment.this))
																	.setMessage(getString(R.string.o))
																	.setPositiveButton(R.string.r, null)
																	.show();
														}
													});
											}
										});
								}
							})
						.setNegativeButton(getString(R.string.c), null)
						.create().show();
			} else {
				Toast.makeText(activity, getString(R.string.z), Toast.LENGTH_SHORT).show();
			}
		} else if (id == R.id.A) {
            showDirectories();
        }
    }

    /**
     * Counts selected photos across all groups only in selection mode; outside it the count view
     * is hidden.
     */
    public final void updateSelectionCount() {
        if (TimeAdapter.selectionMode) {
            selectedCountView.setVisibility(View.VISIBLE);
            int count = 0;
            for (Iterator<DateGroup> it = dateGroups.iterator(); it.hasNext();) {
                Iterator<AlbumPhoto> photos = it.next().getPhotos().iterator();
                while (photos.hasNext()) {
                    if (photos.next().selected) {
                        ++count;
                    }
                }
            }
            selectedCountView.setText(String.valueOf(count));
        } else {
            selectedCountView.setVisibility(View.GONE);
        }
    }

    /**
     * Also reached from the back view. It sets directoryMode so later loadMedia calls skip the
     * media query.
     */
    public void showDirectories() {
        directoryMode = true;
        emptyView.setVisibility(View.GONE);
        backView.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);

        // Directory tiles are laid out in three columns.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(directoryAdapter);
    }

    public final void showTimeline() {
        titleView.setVisibility(View.VISIBLE);
        backView.setVisibility(View.VISIBLE);
        // Cleared here so the following loadMedia call loads currentDirectory instead of returning
        // early.
        directoryMode = false;
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(timeAdapter);
    }

    /**
     * Only resets the flags; the caller in onClick runs notifyDataSetChanged afterward.
     */
    public final void clearSelection() {
        for (Iterator<DateGroup> it = dateGroups.iterator(); it.hasNext();) {
            Iterator<AlbumPhoto> photos = it.next().getPhotos().iterator();
            while (photos.hasNext()) {
                AlbumPhoto item = photos.next();
                item.selected = false;
            }
        }
    }
}
