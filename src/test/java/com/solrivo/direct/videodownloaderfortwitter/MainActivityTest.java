/*
 * Exercises MainActivity under Robolectric against the test's HTTP service, whose address is
 * stored as the download URL before each launch. The tests cover pasting and fetching a status
 * link into the download dialog. They also cover starting a download through DownloadManager,
 * following its progress and completion, playing a quality, rating, sharing and the back key.
 * Fetches and download polling run on other threads, so tests wait with waitFor, which idles the
 * main looper until a condition holds. setUp builds a new service and activity for each test, and
 * tearDown stops the service.
 */
package com.solrivo.direct.videodownloaderfortwitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.solrivo.direct.videodownloaderfortwitter.Items.DownloadTypes;
import com.solrivo.direct.videodownloaderfortwitter.Items.Videos;
import com.solrivo.direct.videodownloaderfortwitter.Utils.DownloadDialog;
import com.solrivo.direct.videodownloaderfortwitter.VideoPlayer.PlayerActivity;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Its host is twitter.com, which Utils.isTwitterLink accepts; the asserts expect it to give
     * the 123 video files and the title "Video 123 by someone".
     */
    private static final String STATUS_LINK = "https://twitter.com/someone/status/123";

    private DownloadServiceStandIn service;
    private MainActivity activity;
    private DownloadDialog dialog;

    /**
     * Runs the main looper, and its clock, until the condition holds, while network and download
     * threads do their part.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // This is at most 300 rounds of 10 ms real sleep plus 100 ms of looper time, about 3 s of
        // wall time; the final assert fails the test if the condition never held.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }

    static boolean shown(View root, int id) {
        // isShown is true only when the view and every ancestor are visible and attached, so
        // hiding the dialog hides each child too.
        return root.findViewById(id).isShown();
    }

    @Before
    public void setUp() throws Exception {
        // Sets up Picasso's content provider so Picasso has a context when the dialog loads the
        // thumbnail.
        Robolectric.setupContentProvider(PicassoProvider.class);
        service = new DownloadServiceStandIn();
        // Points the stored download URL at this test's service so the fetches reach it.
        MyApp.getInstance().getLocalDB().setDownloadUrl(service.url("/download.php"));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dialog = activity.findViewById(R.id.downloadDialog);
    }

    @After
    public void tearDown() {
        service.stop();
    }

    private ListView fetch(String text) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.editText)).setText(text);
        activity.findViewById(R.id.downloadButton).performClick();
        // The donwload_fitch view must show at once after the click, and the fetch counts as done
        // when it hides.
        assertTrue(shown(dialog, R.id.donwload_fitch));
        waitFor(() -> !shown(dialog, R.id.donwload_fitch));
        return dialog.findViewById(R.id.download_list);
    }

    private View row(ListView list, int position) {
        // Builds a new row view for that position from the adapter, whose buttons then act on that
        // row's item.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void pastePutsOnlyAPlainTextClipInTheField() {
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        EditText editText = activity.findViewById(R.id.editText);
        clipboard.setPrimaryClip(ClipData.newPlainText("link", STATUS_LINK));
        activity.findViewById(R.id.pasteButton).performClick();
        assertEquals(STATUS_LINK, editText.getText().toString());

        clipboard.setPrimaryClip(ClipData.newHtmlText("link", STATUS_LINK, "<b>" + STATUS_LINK + "</b>"));
        activity.findViewById(R.id.pasteButton).performClick();
        // An HTML clip with the same link leaves the field empty, so only a plain-text clip is
        // pasted.
        assertEquals("", editText.getText().toString());
    }

    @Test
    public void fetchListsTheQualitiesWithTheThumbnail() throws Exception {
        ListView list = fetch(STATUS_LINK);

        assertTrue(shown(dialog, R.id.donwload_types));
        assertEquals("the sound-only link has no quality and is dropped", 3, list.getAdapter().getCount());
        DownloadTypes first = (DownloadTypes) list.getAdapter().getItem(0);
        assertEquals("1280x720", first.getQuality());
        // The first row is the 1280x720 file, the label Utils.getQuality takes from the
        // /vid/1280x720/ segment of its URL.
        assertEquals(service.url("/ext_tw_video/123/pu/vid/1280x720/123.mp4"), first.getUrl());
        // The thumbnail loads apart from the list, so its progress view is waited on separately.
        waitFor(() -> !shown(dialog, R.id.thumb_progress));
        assertNotNull(((android.widget.ImageView) dialog.findViewById(R.id.video_thumb)).getDrawable());
    }

    @Test
    public void fetchIgnoresOtherTextAndReportsPagesWithoutVideosAndNetworkErrors() throws Exception {
        ((EditText) activity.findViewById(R.id.editText)).setText("https://example.com/someone/status/123");
        activity.findViewById(R.id.downloadButton).performClick();
        // A host other than twitter.com is ignored and the dialog never opens.
        assertFalse(dialog.isShown());

        fetch("https://twitter.com/someone");
        // A Twitter page that lists no video shows download_fail inside the dialog.
        assertTrue(shown(dialog, R.id.download_fail));

        // With the service stopped the fetch fails on the network, and the asserts then expect the
        // dialog hidden rather than download_fail shown.
        service.stop();
        fetch(STATUS_LINK);
        assertFalse(dialog.isShown());
    }

    @Test
    public void downloadShowsProgressRecordsTheVideoOnceAndOpensIt() throws Exception {
        // Grants storage first; the case without the permission is its own test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ListView list = fetch(STATUS_LINK);
        row(list, 0).findViewById(R.id.btn_download).performClick();

        assertTrue(shown(dialog, R.id.download_layout));
        DownloadManager manager = activity.getSystemService(DownloadManager.class);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(0));
        assertEquals(service.url("/ext_tw_video/123/pu/vid/1280x720/123.mp4"), request.getUri().toString());
        // 100 of 200 bytes is 50 percent, the progress the dialog is polled for.
        request.setTotalSize(200);
        request.setBytesSoFar(100);
        waitFor(() -> dialog.getProgress() == 50);

        request.setBytesSoFar(200);
        // The successful status is what the asserts expect to turn the dialog to download_done.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        waitFor(() -> shown(dialog, R.id.download_done));
        File file = new File(request.getDestination().getPath());
        // The file name is the title "Video 123 by someone" with .mp4 added.
        assertEquals("Video 123 by someone.mp4", file.getName());
        // The system's own completion broadcast must not record the same file again.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        // Idling runs the broadcast's receivers before the table is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Videos> videos = MyApp.getInstance().getDbHelper().getVideos();
        // Exactly one row, so the completion is recorded once.
        assertEquals(1, videos.size());
        assertEquals(file.getPath(), videos.get(0).getPath());

        dialog.findViewById(R.id.btn_open).performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(file.getPath(), player.getStringExtra("path"));
        // Opening the file starts the player with the file's path and hides the dialog.
        assertFalse(dialog.isShown());
    }

    @Test
    public void hidingTheDialogDetachesProgressButCompletionStillShows() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Downloads the second quality, and btn_later then hides the dialog.
        row(fetch(STATUS_LINK), 1).findViewById(R.id.btn_download).performClick();
        dialog.findViewById(R.id.btn_later).performClick();
        assertFalse(dialog.isShown());

        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(activity.getSystemService(DownloadManager.class)).getRequest(0));
        request.setTotalSize(200);
        request.setBytesSoFar(100);
        // The sleep and a second of looper time give the polling a chance to deliver progress; the
        // asserts expect none reaches the hidden dialog.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, dialog.getProgress());

        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Completion still brings back download_done even though progress was detached.
        waitFor(() -> shown(dialog, R.id.download_done));
    }

    @Test
    public void aFailedOrCancelledDownloadEndsItsPollingWithoutACrash() throws Exception {
        DownloadManager manager = activity.getSystemService(DownloadManager.class);
        // Reads DownloadRequest's private thread field through reflection so the test can join
        // each polling thread.
        Field polling = DownloadRequest.class.getDeclaredField("thread");
        polling.setAccessible(true);
        List<Throwable> crashes = new ArrayList<>();
        // The two requests receive ids 0 and 1 in this order, which the status change and the
        // remove below rely on.
        Thread failed = (Thread) polling.get(new DownloadRequest(activity, service.url("/a.mp4"), "a"));
        Thread cancelled = (Thread) polling.get(new DownloadRequest(activity, service.url("/b.mp4"), "b"));
        // Any exception the cancelled request's thread throws is collected here, so an empty list
        // means it ended without a crash.
        cancelled.setUncaughtExceptionHandler((thread, crash) -> crashes.add(crash));

        shadowOf(shadowOf(manager).getRequest(0)).setStatus(DownloadManager.STATUS_FAILED);
        // Removing request 1 makes its row vanish, which is the cancelled case.
        manager.remove(1);
        // join waits at most 2 s per thread, and both must then have stopped on their own.
        failed.join(2000);
        cancelled.join(2000);
        assertFalse(failed.isAlive());
        assertFalse(cancelled.isAlive());
        assertTrue(crashes.isEmpty());
    }

    @Test
    public void downloadWithoutStoragePermissionAsksForIt() throws Exception {
        row(fetch(STATUS_LINK), 0).findViewById(R.id.btn_download).performClick();

        // Without WRITE_EXTERNAL_STORAGE no request reaches DownloadManager, and that permission
        // is requested instead.
        assertEquals(0, shadowOf(activity.getSystemService(DownloadManager.class)).getRequestCount());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void watchPlaysTheQualitysUrlUnderTheDescription() throws Exception {
        // Row 2 is the 320x180 quality, and watch plays its URL without downloading.
        row(fetch(STATUS_LINK), 2).findViewById(R.id.btn_watch).performClick();

        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(service.url("/ext_tw_video/123/pu/vid/320x180/123.mp4"), player.getStringExtra("path"));
        assertEquals("Video 123 by someone", player.getStringExtra("title"));
    }

    @Test
    public void rateOpensTheStorePageAndShareSendsItsLink() {
        activity.findViewById(R.id.rateBtn).performClick();
        // Utils.rateApplication tries the market scheme first and opens the web store page only
        // when no activity handles it.
        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());

        activity.findViewById(R.id.shareBtn).performClick();
        // The chooser carries the share intent in EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text ends with the store link built from the package name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + activity.getPackageName()));
    }

    @Test
    public void backHidesAShownDialogElseAsksBeforeClosing() throws Exception {
        fetch(STATUS_LINK);
        // The first back only hides the open dialog and leaves the activity running.
        activity.onBackPressed();
        assertFalse(dialog.isShown());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // The second back asks in an AlertDialog, and its positive button is expected to close the
        // activity.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the click's handler run before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
