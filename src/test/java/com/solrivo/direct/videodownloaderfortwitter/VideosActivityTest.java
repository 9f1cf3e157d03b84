/*
 * Tests the saved-videos screen against files in the public Downloads folder and records in the
 * shared DBHelper. Helpers record a video with or without its file, open the activity, read a
 * row's name, and drive a row's popup menu and the dialog it opens. Each test creates its records
 * before opening the screen, so they are all in place when the screen starts. Results are checked
 * on the files, the database and the rows shown.
 */
package com.solrivo.direct.videodownloaderfortwitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.solrivo.direct.videodownloaderfortwitter.Items.Videos;
import com.solrivo.direct.videodownloaderfortwitter.VideoPlayer.PlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideosActivityTest {

    private final File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    private DBHelper db;
    private VideosActivity activity;
    private RecyclerView grid;

    @Before
    public void setUp() {
        db = MyApp.getInstance().getDbHelper();
        // createNewFile throws when the folder is missing. mkdirs just returns false, unchecked,
        // when the folder already exists.
        folder.mkdirs();
    }

    private File record(String name, boolean present) throws Exception {
        File file = new File(folder, name + ".mp4");
        // createNewFile returns false if the file already exists, so recording the same name twice
        // with a file fails here.
        if (present)
            assertTrue(file.createNewFile());
        // The record is inserted whether or not the file exists, so a missing file can be tested.
        // Id 0 makes it a new row, as RulesTest shows.
        db.InsertVideo(new Videos(0, name, file.getPath()));
        return file;
    }

    private void open() {
        activity = Robolectric.buildActivity(VideosActivity.class).setup().get();
        // Lets work the activity posted while starting finish before the grid is read.
        shadowOf(Looper.getMainLooper()).idle();
        grid = activity.findViewById(R.id.images_recyclerView);
    }

    private String name(int row) {
        // Rows are read as the RecyclerView's laid-out children, so row 0 is the newest record.
        return ((TextView) grid.getChildAt(row).findViewById(R.id.name)).getText().toString();
    }

    private void menu(int row, int item) {
        grid.getChildAt(row).findViewById(R.id.more).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The chosen item goes straight to the listener the row set on the popup, without the menu
        // being shown.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    private void rename(String to) {
        menu(0, R.id.rename);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0)).setText(to);
        confirm();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs work posted by the click before the test checks files or rows.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Uri sharedStream() {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Sharing is expected to go through a chooser whose wrapped intent carries the file's URI
        // in EXTRA_STREAM.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
    }

    @Test
    public void gridShowsRecordedVideosNewestFirstAndDropsMissingFiles() throws Exception {
        record("first", true);
        // A record without a file, placed between two that have files.
        record("gone", false);
        record("second", true);
        open();

        assertEquals("second", name(0));
        assertEquals("first", name(1));
        List<Videos> videos = db.getVideos();
        // Only two records remain after opening, so the record of the missing file is deleted and
        // not merely hidden.
        assertEquals(2, videos.size());
        assertFalse(activity.findViewById(R.id.noDownloads).isShown());
        assertEquals("the failed banner is hidden", View.GONE, activity.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void withoutVideosTheEmptyMessageShows() {
        open();
        assertTrue(activity.findViewById(R.id.noDownloads).isShown());
        assertFalse(grid.isShown());
    }

    @Test
    public void tapPlaysAndLongPressAndShareIconShareTheFile() throws Exception {
        // A content provider is registered under MediaStore's authority, so the screen's media
        // store lookups for the file get an answer.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        File file = record("clip", true);
        open();

        grid.getChildAt(0).performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        // The player gets the plain file path, not a content URI.
        assertEquals(file.getPath(), player.getStringExtra("path"));

        grid.getChildAt(0).performLongClick();
        Uri stream = sharedStream();
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString(), stream.toString().replaceAll("/\\d+$", ""));
        grid.getChildAt(0).findViewById(R.id.share).performClick();
        // Equality with the id included shows the second share reuses the row instead of adding
        // one.
        assertEquals("the file's row is found again", stream, sharedStream());
    }

    @Test
    public void renameChangesTheFileAndItsRecordButReplacesNoOtherVideo() throws Exception {
        File other = record("other", true);
        File file = record("clip", true);
        open();

        // Row 0 is clip, recorded last. Renaming it to the name of another existing video must
        // change nothing: both files stay and the row still shows clip.
        rename("other");
        assertTrue(other.exists());
        assertTrue(file.exists());
        assertEquals("clip", name(0));

        rename("holiday");

        File renamed = new File(folder, "holiday.mp4");
        assertTrue(renamed.exists());
        assertFalse(file.exists());
        Videos video = db.getVideos().get(0);
        assertEquals("holiday", video.getName());
        // The record's path follows the file to folder/holiday.mp4.
        assertEquals(renamed.getPath(), video.getPath());
        assertEquals("holiday", name(0));
    }

    @Test
    public void deleteAfterConfirmingRemovesTheFileAndItsRecord() throws Exception {
        File file = record("clip", true);
        open();

        menu(0, R.id.delete);
        // Choosing Delete only opens a confirmation, and the file stays until the positive button
        // is pressed.
        assertTrue(file.exists());
        confirm();

        assertFalse(file.exists());
        assertTrue(db.getVideos().isEmpty());
    }

    @Test
    public void videosButtonOnTheMainScreenOpensThisScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.videosBtn).performClick();
        // Only the start request for VideosActivity is checked; no activity is built from it.
        assertEquals(VideosActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
