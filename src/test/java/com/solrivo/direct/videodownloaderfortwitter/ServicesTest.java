/*
 * Drives the app's background parts under Robolectric: the clipboard watcher, the floating widget
 * service, the download-complete and boot broadcasts, and the path from a widget tap into
 * MainActivity. Services are built and started by hand, and their effects are read back from
 * Robolectric's shadows: started services and activities, views added to the window manager, and
 * the records in DBHelper. The tests rely on overlay permission being off until ShadowSettings
 * grants it.
 */
package com.solrivo.direct.videodownloaderfortwitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.solrivo.direct.videodownloaderfortwitter.services.Clipboard;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /**
     * A subdomain link, so both the clipboard and the widget paths are run with a host other than
     * plain twitter.com.
     */
    private static final String STATUS_LINK = "https://mobile.twitter.com/someone/status/77";

    private final Application app = RuntimeEnvironment.getApplication();

    private FloatingWidgetService widget() {
        // create() then startCommand() runs onStartCommand with the link in the url extra, the
        // same extra the clipboard watcher is expected to send.
        return Robolectric.buildService(FloatingWidgetService.class, new Intent().putExtra("url", STATUS_LINK)).create().startCommand(0, 1).get();
    }

    private static List<View> overlays(FloatingWidgetService service) {
        // The views the service added are read from the shadow of its WindowManager; an empty list
        // means no overlay was shown.
        ShadowWindowManagerImpl windowManager = Shadow.extract(service.getSystemService(WindowManager.class));
        return windowManager.getViews();
    }

    @Test
    public void copiedTwitterTextStartsTheFloatingWidgetWithIt() {
        Robolectric.buildService(Clipboard.class).create().startCommand(0, 1);
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);

        clipboard.setPrimaryClip(ClipData.newPlainText("text", "no link here"));
        // Plain text without a link starts nothing, so Robolectric's queue of started services
        // stays empty.
        assertNull(shadowOf(app).getNextStartedService());

        clipboard.setPrimaryClip(ClipData.newPlainText("link", STATUS_LINK));
        // getNextStartedService takes the intent off the queue, so each started intent is seen
        // only once.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FloatingWidgetService.class.getName(), started.getComponent().getClassName());
        assertEquals(STATUS_LINK, started.getStringExtra("url"));
    }

    @Test
    public void tappingTheWidgetOpensMainWhichFetchesTheLink() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        FloatingWidgetService service = widget();
        // With the permission granted, exactly one overlay view is added.
        assertEquals(1, overlays(service).size());

        overlays(service).get(0).findViewById(R.id.fabHead).performClick();
        Intent main = shadowOf(service).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(STATUS_LINK, main.getStringExtra("url"));
        // The activity is started from a service, which has no task of its own, so Android
        // requires the new-task flag.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(shadowOf(service).isStoppedBySelf());

        Robolectric.setupContentProvider(PicassoProvider.class);
        DownloadServiceStandIn standIn = new DownloadServiceStandIn();
        try {
            MyApp.getInstance().getLocalDB().setDownloadUrl(standIn.url("/download.php"));
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
            ListView list = activity.findViewById(R.id.download_list);
            // The test waits until the list is shown before counting its rows.
            MainActivityTest.waitFor(() -> list.isShown());
            // Of the page's four rows, three are expected in the list.
            assertEquals(3, list.getAdapter().getCount());
        } finally {
            // The server is stopped even when an assertion fails, so its port is not left open.
            standIn.stop();
        }
    }

    @Test
    public void widgetCloseStopsItAndWithoutOverlayPermissionNothingShows() {
        FloatingWidgetService hidden = widget();
        // Without overlay permission the service adds no view.
        assertTrue(overlays(hidden).isEmpty());
        // isStoppedBySelf only records the stop, so the test calls onDestroy itself to run the
        // service's teardown.
        hidden.onDestroy();

        ShadowSettings.setCanDrawOverlays(true);
        FloatingWidgetService service = widget();
        overlays(service).get(0).findViewById(R.id.close_floating_view).performClick();
        assertTrue(shadowOf(service).isStoppedBySelf());
        service.onDestroy();
        // After onDestroy the overlay view is expected to be gone from the window.
        assertTrue(overlays(service).isEmpty());
    }

    @Test
    public void downloadCompleteRecordsAFinishedMp4Once() {
        DownloadManager manager = app.getSystemService(DownloadManager.class);
        // Two finished downloads are made, an .mp4 and a .png.
        long video = finished(manager, "clip.mp4");
        long picture = finished(manager, "image.png");

        // The broadcasts go out in the order video, video, picture; a single record at the end
        // shows that the repeated id adds nothing and the .png is not recorded.
        for (long id : new long[]{video, video, picture}) {
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            // Idling the main looper delivers each broadcast to its receiver before the next one
            // is sent.
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(1, MyApp.getInstance().getDbHelper().getVideos().size());
        assertEquals("clip.mp4", MyApp.getInstance().getDbHelper().getVideos().get(0).getName());
    }

    private static long finished(DownloadManager manager, String name) {
        // The request is only queued in Robolectric's DownloadManager; nothing is fetched from
        // 127.0.0.1.
        long id = manager.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/" + name))
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name));
        // Marking the shadow request successful makes a query for this id report a finished
        // download.
        shadowOf(shadowOf(manager).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        return id;
    }

    @Test
    public void bootStartsTheClipboardWatcherOnlyWithOverlayPermission() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // Boot without overlay permission starts no service.
        assertNull(shadowOf(app).getNextStartedService());

        ShadowSettings.setCanDrawOverlays(true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Clipboard.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
