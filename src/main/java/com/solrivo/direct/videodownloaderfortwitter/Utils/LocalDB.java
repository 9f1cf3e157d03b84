/*
 * Wraps the app's default SharedPreferences for a first-run flag and a configurable download
 * service address, writing each change at once with commit().
 */
package com.solrivo.direct.videodownloaderfortwitter.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class LocalDB {
    private SharedPreferences mPrefs;
    private SharedPreferences.Editor mEditor;
    private Context context;

    public LocalDB(Context context) {
        this.context = context;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        mEditor = mPrefs.edit();
    }

    public boolean isFirstTime() {
        // Reads false when the flag was never stored.
        return mPrefs.getBoolean("firstTime", false);
    }

    public void setFirstTime(boolean save) {
        mEditor.putBoolean("firstTime", save).commit();
    }

    /**
     * The address of the download service that MainActivity posts links to.
     */
    public String getDownloadUrl() {
        return mPrefs.getString("downloadUrl", "https://twdown.net/download.php");
    }

    /**
     * A stored value replaces the default that getDownloadUrl falls back to.
     */
    public void setDownloadUrl(String url) {
        mEditor.putString("downloadUrl", url).commit();
    }
}
