/*
 * Exercises the gallery tab against media files written into a temporary folder. It covers day
 * folders listed newest first, a folder's media grouped under local-day headers, selection mode,
 * deletion and the confirm dialogs. Each test writes small files with chosen modified times, opens
 * a fresh home activity on the gallery tab and finds recycler children by their text or content
 * description. Background loading runs on AppExecutors.executor, so settle waits for it and then
 * idles the main looper before any check. The adapter's static selection mode and the default time
 * zone are reset around each test.
 */
package com.branerex.panocamera.ui.ui.gallery;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;

import com.branerex.panocamera.R;
import com.branerex.panocamera.album.TimeAdapter;
import com.branerex.panocamera.ui.HomeActivity;
import com.branerex.panocamera.ui.PreviewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.album.view.AlbumPhoto;
import app.album.view.DateGroup;
import app.album.view.DateSectionView;
import app.util.MediaStoreUtils;
import util.AppExecutors;

@RunWith(RobolectricTestRunner.class)
public class GalleryFragmentTest {

    /**
     * The day folder most tests use; its name sorts after the other day folder used here, so it is
     * listed first.
     */
    private static final String DAY = "2024-05-02";
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Read when the test object is built, before any test changes the default, and restored in
     * tearDown.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private HomeActivity activity;
    private GalleryFragment gallery;

    @Before
    public void setUp() {
        // Points the gallery at the temporary folder, so the files media writes under
        // MonitorCamera are what it lists.
        MediaStoreUtils.baseDir = folder.getRoot().getPath();
        // Selection mode is a static flag that an earlier test may have left on.
        TimeAdapter.selectionMode = false;
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /** A small photo (or, named .mp4, a clip) in a day folder, modified at the given local time. */
    private File media(String day, String name, int date, int hour, int minute) throws Exception {
        // The content is a PNG even for a name ending in .mp4, yet the gallery still marks such a
        // file as a clip (isVideo).
        File file = new File(folder.getRoot(), "MonitorCamera/" + day + "/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Calendar time = Calendar.getInstance();
        // clear() zeros the seconds and milliseconds. The calendar uses the default zone, so a
        // test that sets the zone first gets local times in that zone. Months are zero-based,
        // hence Calendar.MAY.
        time.clear();
        time.set(2024, Calendar.MAY, date, hour, minute);
        file.setLastModified(time.getTimeInMillis());
        return file;
    }

    private void openGallery() {
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        activity.findViewById(R.id.tab_gallery).performClick();
        gallery = (GalleryFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Runs the work posted to the main thread during the tab switch before the test inspects
        // the fragment.
        shadowOf(getMainLooper()).idle();
    }

    private void open(String day) throws Exception {
        view(day).performClick();
        settle();
    }

    private View view(String label) {
        // Idles first so the recycler view has bound and laid out its children. A label that
        // matches no view makes get(0) throw.
        shadowOf(getMainLooper()).idle();
        ArrayList<View> views = new ArrayList<>();
        gallery.recyclerView.findViewsWithText(views, label,
                View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return views.get(0);
    }

    /** Lets the gallery's background work finish, then runs what it handed to the main thread. */
    private static void settle() throws Exception {
        // The latch task goes onto the same executor, and the 10-second await fails the test
        // through assertTrue if that task never runs.
        CountDownLatch done = new CountDownLatch(1);
        AppExecutors.executor.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        shadowOf(getMainLooper()).idle();
    }

    private DateSectionView section(int index) {
        return (DateSectionView) gallery.recyclerView.getChildAt(index);
    }

    private static String confirm() {
        // Works on the most recent dialog: it reads the message before pressing the positive
        // button, then idles so the button's main-thread work runs.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        return message;
    }

    @Test
    public void foldersShowNewestFirstInThreeColumns() throws Exception {
        media("2024-05-01", "a.png", 1, 9, 0);
        media(DAY, "b.png", 2, 9, 0);
        openGallery();
        // The top level uses the folder adapter in a 3-column grid, with the newer day first.
        assertSame(gallery.directoryAdapter, gallery.recyclerView.getAdapter());
        assertEquals(3, ((GridLayoutManager) gallery.recyclerView.getLayoutManager()).getSpanCount());
        assertEquals(Arrays.asList(DAY, "2024-05-01"), gallery.directories);
        assertEquals(View.GONE, gallery.emptyView.getVisibility());
    }

    @Test
    public void emptyViewShowsWithoutFoldersAndInAnEmptyFolder() throws Exception {
        openGallery();
        assertEquals(View.VISIBLE, gallery.emptyView.getVisibility());
        // An empty day folder still counts as a folder, so the empty view shows again only once
        // that folder is opened and found to hold no media.
        new File(folder.getRoot(), "MonitorCamera/" + DAY).mkdirs();
        openGallery();
        assertEquals(View.GONE, gallery.emptyView.getVisibility());
        open(DAY);
        assertEquals(View.VISIBLE, gallery.emptyView.getVisibility());
        assertEquals(0, gallery.dateGroups.size());
    }

    @Test
    public void folderTapShowsItsMediaUnderDateHeadersAndBackReturns() throws Exception {
        media(DAY, "a.png", 2, 9, 0);
        media(DAY, "b.mp4", 2, 10, 0);
        openGallery();
        open(DAY);
        assertSame(gallery.timeAdapter, gallery.recyclerView.getAdapter());
        // The header text has two spaces before the weekday. The clip written at 10:00 comes
        // before the 9:00 photo, since media run newest first.
        assertEquals("May 02,2024  Thu", section(0).headerCheckBox.getText().toString());
        List photos = ((DateGroup) gallery.dateGroups.get(0)).getPhotos();
        assertEquals(2, photos.size());
        assertTrue(((AlbumPhoto) photos.get(0)).isVideo);
        gallery.backView.performClick();
        assertSame(gallery.directoryAdapter, gallery.recyclerView.getAdapter());
    }

    @Test
    public void mediaAreGroupedByLocalDayNewestFirst() throws Exception {
        // UTC+10: 00:10 and 23:50 of May 2 fall on different UTC days, 23:50 of May 1 on the first.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+10:00"));
        media(DAY, "early.png", 2, 0, 10);
        media(DAY, "late.png", 2, 23, 50);
        media(DAY, "before.png", 1, 23, 50);
        openGallery();
        open(DAY);
        // Grouping follows each file's local modified day, not its folder. All three files sit in
        // DAY, yet the one dated the day before forms a second group. The first group's time is
        // that day's local midnight, and its photos run newest first.
        assertEquals(2, gallery.dateGroups.size());
        DateGroup day = (DateGroup) gallery.dateGroups.get(0);
        Calendar midnight = Calendar.getInstance();
        midnight.clear();
        midnight.set(2024, Calendar.MAY, 2);
        assertEquals(midnight.getTimeInMillis(), day.time);
        assertEquals("late.png", ((AlbumPhoto) day.getPhotos().get(0)).name);
        assertEquals("early.png", ((AlbumPhoto) day.getPhotos().get(1)).name);
        assertEquals(1, ((DateGroup) gallery.dateGroups.get(1)).getPhotos().size());
    }

    @Test
    public void photoTapOpensPreviewOnIt() throws Exception {
        media(DAY, "a.png", 2, 9, 0);
        media(DAY, "b.png", 2, 10, 0);
        openGallery();
        open(DAY);
        // Outside selection mode a tap starts PreviewActivity. Building it from the captured
        // intent shows the tapped file's name as the title.
        view("a.png").performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), intent.getComponent().getClassName());
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        assertEquals("a.png", preview.getTitle().toString());
    }

    @Test
    public void titleTogglesSelectionModeAndLongPressEntersIt() throws Exception {
        media(DAY, "a.png", 2, 9, 0);
        openGallery();
        open(DAY);
        // The title toggles selection mode and switches between Cancel and Select. Entering shows
        // the delete button and a count starting at 0; leaving hides the count.
        gallery.titleView.performClick();
        assertTrue(TimeAdapter.selectionMode);
        assertEquals("Cancel", gallery.titleView.getText().toString());
        assertEquals(View.VISIBLE, gallery.deleteButton.getVisibility());
        assertEquals("0", gallery.selectedCountView.getText().toString());
        gallery.titleView.performClick();
        assertFalse(TimeAdapter.selectionMode);
        assertEquals("Select", gallery.titleView.getText().toString());
        assertEquals(View.GONE, gallery.selectedCountView.getVisibility());
        view("a.png").performLongClick();
        assertTrue(TimeAdapter.selectionMode);
        assertEquals(View.VISIBLE, gallery.deleteFilesButton.getVisibility());
    }

    @Test
    public void tapsTickPhotosAndTheHeaderTicksOnlyWhenAllAre() throws Exception {
        media(DAY, "a.png", 2, 9, 0);
        media(DAY, "b.png", 2, 10, 0);
        openGallery();
        open(DAY);
        gallery.titleView.performClick();
        TextView header = section(0).headerCheckBox;
        // Each tap toggles one photo and updates the count. The header is selected only while
        // every photo of its day is.
        view("a.png").performClick();
        assertFalse(header.isSelected());
        assertEquals("1", gallery.selectedCountView.getText().toString());
        view("b.png").performClick();
        assertTrue(header.isSelected());
        assertEquals("2", gallery.selectedCountView.getText().toString());
        view("a.png").performClick();
        assertFalse(header.isSelected());
        // Tapping the header while one photo is unticked selects the whole day, bringing the count
        // back to 2.
        header.performClick();
        assertTrue(gallery.hasSelection() && ((AlbumPhoto) section(0).items.get(1)).selected);
        assertEquals("2", gallery.selectedCountView.getText().toString());
    }

    @Test
    public void deleteSelectedAndDeleteFilesRemoveOnlyTheSelected() throws Exception {
        // Runs once per delete button, rewriting both files and reopening the gallery each time.
        // Selection mode is cleared by hand because setUp runs only once for the whole loop.
        for (int byPath = 0; byPath < 2; byPath++) {
            TimeAdapter.selectionMode = false;
            File kept = media(DAY, "kept.png", 2, 9, 0);
            File gone = media(DAY, "gone.mp4", 2, 10, 0);
            openGallery();
            open(DAY);
            view("gone.mp4").performLongClick();
            // After the long press and the tap the clip is selected, which the deletion below
            // confirms.
            view("gone.mp4").performClick();
            (byPath == 0 ? gallery.deleteButton : gallery.deleteFilesButton).performClick();
            confirm();
            settle();
            // Settled twice, so executor work submitted during the first settle also finishes
            // before the checks.
            settle();
            assertFalse(gone.exists());
            assertTrue(kept.exists());
            // mediaList is static on the fragment and holds only the kept file afterwards, while
            // the count returns to 0.
            assertEquals(1, GalleryFragment.mediaList.size());
            assertEquals("0", gallery.selectedCountView.getText().toString());
        }
    }

    @Test
    public void deleteWithNothingSelectedSaysSo() throws Exception {
        media(DAY, "a.png", 2, 9, 0);
        openGallery();
        open(DAY);
        gallery.titleView.performClick();
        gallery.deleteButton.performClick();
        // With selection mode on but nothing ticked, each button only shows a toast, and the file
        // stays.
        gallery.deleteFilesButton.performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Nothing selected", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(folder.getRoot(), "MonitorCamera/" + DAY + "/a.png").exists());
    }

    @Test
    public void folderLongPressOffersDeletingItWithItsFileCount() throws Exception {
        media("2024-05-01", "a.png", 1, 9, 0);
        File other = media("2024-05-01", "b.mp4", 1, 10, 0);
        media(DAY, "c.png", 2, 9, 0);
        openGallery();
        // A long press on a folder opens a popup, and clicking its content view brings up the
        // confirm dialog whose message counts the folder's two files. Confirming removes the
        // folder, leaving only DAY listed.
        view("2024-05-01").performLongClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().performClick();
        assertEquals("Delete this folder and its 2 files?", confirm());
        assertFalse(other.getParentFile().exists());
        assertEquals(Arrays.asList(DAY), gallery.directories);
    }
}
