/*
 * Keeps a record of downloaded videos in one SQLite table with an auto-incrementing id, an
 * optional name and a required path. Rows are written with a replace, read back newest id first,
 * looked up by exact path and deleted by id. The helper opens each database handle lazily through
 * SQLiteOpenHelper, and the table is created only when the database file is first made.
 */
package com.solrivo.direct.videodownloaderfortwitter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.solrivo.direct.videodownloaderfortwitter.Items.Videos;
import com.solrivo.direct.videodownloaderfortwitter.Utils.Utils;

import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public void onCreate(SQLiteDatabase db) {
        // The path column is not null, so a video whose path is empty gets no path value in
        // InsertVideo and the replace there adds no row.
        String query = "create table Videos ( id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "name text,"
                + "path text not null);";
        db.execSQL(query);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void DeleteVideos(Videos video) {
        String query = "delete from Videos where id = " + video.getId();
        getWritableDatabase().execSQL(query);

    }

    public void InsertVideo(Videos video) {
        ContentValues values = new ContentValues();
        // An id of 0 leaves the id out so AUTOINCREMENT assigns the next one; a nonzero id makes
        // the replace overwrite the row that already has that id.
        if (video.getId() != 0)
            values.put("id", video.getId());
        if (Utils.notEmpty(video.getName()))
            values.put("name", video.getName().trim());
        if (Utils.notEmpty(video.getPath()))
            values.put("path", video.getPath().trim());
        // Replace runs as INSERT OR REPLACE, so a clash on the primary key swaps the old row for
        // the new values.
        getWritableDatabase().replace("Videos", null, values);
        Log.i("InsertVideo", video.getPath());
    }

    public ArrayList<Videos> getVideos() {
        ArrayList<Videos> videos_list = new ArrayList<>();
        // Ids only grow, so descending id lists the most recently inserted videos first.
        String query = "select * from Videos ORDER BY id DESC";
        Cursor cursor = getReadableDatabase().rawQuery(query, null);
        // On an empty result moveToFirst fails and isAfterLast is already true, so an empty list
        // is returned.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            Videos videos = new Videos();
            videos.setId(cursor.getInt(cursor.getColumnIndex("id")));
            videos.setName(cursor.getString(cursor.getColumnIndex("name")));
            videos.setPath(cursor.getString(cursor.getColumnIndex("path")));
            videos_list.add(videos);
        }
        cursor.close();
        return videos_list;
    }

    public boolean isVideoExist(Videos video) {
        boolean Exist = false;
        Cursor cursor = getReadableDatabase().rawQuery("select path from Videos where path=?", new String[]{String.valueOf(video.getPath())});
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            // A matching row counts only if its stored path passes Utils.notEmpty.
            if (Utils.notEmpty(cursor.getString(cursor.getColumnIndex("path"))))
                Exist = true;
        }
        cursor.close();
        return Exist;
    }

    /**
     * The version is passed to SQLiteOpenHelper; raising it would call onUpgrade, which leaves the
     * schema as it is.
     */
    private static final String DATABASE_NAME = "DBName";
    private static final int DATABASE_VERSION = 1;

}
