/*
 * Enqueues one download with the system DownloadManager into the public Downloads folder, named
 * from a shortened and stripped title, then polls the manager for that download on a new thread.
 * Each poll turns bytes done into a whole percentage and reports it through DownloadProgress only
 * when it changes. On success it adds the saved file to the video database if that path is not
 * already stored, calls DownloadComplete with the file and reports 100. The constructor starts the
 * thread, so listeners attached afterwards through the chaining setters can miss early callbacks,
 * and every callback runs on the polling thread.
 */
package com.solrivo.direct.videodownloaderfortwitter;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.solrivo.direct.videodownloaderfortwitter.Items.Videos;

import java.io.File;

public class DownloadRequest {

    private Context context;
    private DownloadComplete downloadComplete;
    private DownloadProgress downloadProgress;
    /**
     * Last percentage reported; it starts at 0, so a poll at 0% reports nothing.
     */
    int dl_progress;
    /**
     * Id returned by enqueue; each poll filters the manager's query by it.
     */
    private long downloadId;
    private DownloadManager.Request request;
    private Thread thread;

    public DownloadRequest setDownloadProgress(DownloadProgress downloadProgress) {
        this.downloadProgress = downloadProgress;
        return this;
    }

    /**
     * Interrupts the polling thread, which ends at its next poll. Does nothing when the manager was
     * unavailable and no polling thread was started.
     */
    public void stopThread() {
        if (thread != null)
            thread.interrupt();

    }

    public DownloadRequest setDownloadComplete(DownloadComplete downloadComplete) {
        this.downloadComplete = downloadComplete;
        return this;
    }

    public DownloadRequest(final Context context, String Url, final String Title) {
        this.context = context;
        this.request = new DownloadManager.Request(Uri.parse(Url));
        this.request.setTitle(Title);
        this.request.allowScanningByMediaScanner();
        this.request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Example: title "My cat: the movie part 2" is cut to "My cat: the movie ", the colon is
        // removed and the result trimmed, giving "My cat the movie.mp4".
        this.request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, clearFileName(LongToShortName(Title)) + ".mp4");
        final DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // When no manager is available nothing is enqueued and thread stays null.
        if (manager != null) {
            downloadId = manager.enqueue(this.request);
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean downloading = true;
                    // Polls with no pause. The loop ends when the download succeeds, fails or is
                    // removed from the manager, or when stopThread interrupts it.
                    while (downloading && !Thread.currentThread().isInterrupted()) {
                        DownloadManager.Query q = new DownloadManager.Query();
                        q.setFilterById(downloadId);
                        Cursor cur = manager.query(q);
                        // A download cancelled from its notification has no row left.
                        if (!cur.moveToFirst()) {
                            cur.close();
                            break;
                        }
                        int bytes_downloaded = cur.getInt(cur
                                .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        int bytes_total = cur.getInt(cur.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                        if (cur.getInt(cur.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                            // The local URI is a file URI, so getPath yields the file system path
                            // stored for the video; id 0 lets the database assign one.
                            Videos video = new Videos(0, Title, Uri.parse(cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath());
                            // Checking the path first keeps a second download to the same file
                            // from adding a duplicate row.
                            if (!MyApp.getInstance().getDbHelper().isVideoExist(video)) {
                                MyApp.getInstance().getDbHelper().InsertVideo(video);

                            }
                            downloading = false;
                            if (downloadComplete != null)
                                downloadComplete.onComplete(new File(Uri.parse(cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath()));
                            if (downloadProgress != null)
                                downloadProgress.onPreogress(100);
                        }
                        // A failed download ends the loop after this pass's progress report.
                        if (cur.getInt(cur.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED)
                            downloading = false;
                        // Multiplying as long keeps large files from overflowing int: 30,000,000
                        // bytes times 100 exceeds the int range. Example: 512 of 2048 bytes gives
                        // 25.
                        int progress = (int) ((bytes_downloaded * 100l) / bytes_total);
                        if (progress != dl_progress) {
                            dl_progress = progress;
                            if (downloadProgress != null)
                                downloadProgress.onPreogress(dl_progress);
                        }
                        // Each pass opens a new cursor, so each one is closed before the next
                        // query.
                        cur.close();
                    }
                }
            });
            thread.start();
        }
    }

    /**
     * Dots are stripped too, so the only dot left in the file name is the one before the appended
     * extension.
     */
    private String clearFileName(String filename) {
        return filename.replace("/", "")
                .replace("\\", "")
                .replace(":", "")
                .replace("*", "")
                .replace("?", "")
                .replace("\"", "")
                .replace("<", "")
                .replace(">", "")
                .replace("|", "")
                .replace("#", "")
                .replace(".", "")
                .replace("'", "")
                .replace("_", "")
                .trim();
    }

    /**
     * Keeps the first four space-separated words, each followed by a space; a title with fewer
     * than four words is returned unchanged. Consecutive spaces give empty words that still count
     * toward the four.
     */
    private String LongToShortName(String Title) {
        String[] words = Title.split(" ");
        if (words.length < 4)
            return Title;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i <= 3; i++) {
            sb.append(words[i]).append(" ");
        }
        return sb.toString();
    }

    public interface DownloadComplete {
        void onComplete(File file);
    }

    public interface DownloadProgress {
        /**
         * Receives a whole percentage from 0 to 100.
         */
        void onPreogress(int prograss);
    }


}
