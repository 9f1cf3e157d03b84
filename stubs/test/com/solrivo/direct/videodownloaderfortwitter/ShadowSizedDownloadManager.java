package com.solrivo.direct.videodownloaderfortwitter;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.CursorWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * Host stand-in for the system's download manager: Robolectric's shadow, with a cursor that answers
 * getInt for the size columns too, and -1 for a total size not yet known, as the system's does.
 */
@Implements(DownloadManager.class)
public class ShadowSizedDownloadManager extends ShadowDownloadManager {

    @Implementation
    @Override
    protected Cursor query(DownloadManager.Query query) {
        return new CursorWrapper(super.query(query)) {
            @Override
            public long getLong(int column) {
                long value = super.getLong(column);
                return value == 0 && column == getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES) ? -1 : value;
            }

            @Override
            public int getInt(int column) {
                return column == getColumnIndex(DownloadManager.COLUMN_STATUS) ? super.getInt(column) : (int) getLong(column);
            }
        };
    }
}
