/*
 * Handles a DownloadManager broadcast by querying the download named by EXTRA_DOWNLOAD_ID. If that
 * download succeeded and its file has the extension mp4, the file is added through DBHelper unless
 * isVideoExist already reports it. Other statuses, other extensions and ids with no row are
 * ignored, and the cursor is closed in every case.
 */
package com.solrivo.direct.videodownloaderfortwitter.services;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.solrivo.direct.videodownloaderfortwitter.DBHelper;
import com.solrivo.direct.videodownloaderfortwitter.Items.Videos;

import java.io.File;

public class DownloadStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DBHelper dbHelper = new DBHelper(context);

        Bundle extras = intent.getExtras();

        DownloadManager.Query q = new DownloadManager.Query();

        q.setFilterById(extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID));

        Cursor c = dm.query(q);

        if (c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));

            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                //process download

                String file_path = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                Uri uri = Uri.parse(file_path);
                String path = uri.getPath();

                File file = new File(path);

                // The path is turned back into a file URI so getFileExtensionFromUrl can read the
                // extension from the file name, giving mp4 for a.mp4.
                String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
                if (extension.equals("mp4")) {

                    Videos video = new Videos(0, file.getName(), file.getPath());


                    boolean isExist = dbHelper.isVideoExist(video);

                    if (!isExist)
                        dbHelper.InsertVideo(video);
                }

                Log.i("downloaded_pth", extension);
            }
        }
        c.close();
    }
}
