/*
 * Sets up crash reporting, networking, ads and analytics once per process, and creates the
 * DBHelper and LocalDB that other classes reach through getInstance.
 */
package com.solrivo.direct.videodownloaderfortwitter;

import android.app.Application;
import android.os.Bundle;

import com.androidnetworking.AndroidNetworking;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.solrivo.direct.videodownloaderfortwitter.Events.AddVideo;
import com.solrivo.direct.videodownloaderfortwitter.Utils.LocalDB;

import io.fabric.sdk.android.Fabric;

public class MyApp extends Application {

    private FirebaseAnalytics mFirebaseAnalytics;
    private static MyApp mInstance;

    private DBHelper dbHelper;
    /**
     * Never assigned in this class; it stays null until a caller uses setAddVideo.
     */
    private AddVideo addVideo;
    private LocalDB localDB;

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());

        // getInstance returns null until this assignment, and MainActivity relies on it to fetch
        // the download address from LocalDB.
        mInstance = this;
        AndroidNetworking.initialize(getApplicationContext());
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        dbHelper = new DBHelper(this);
        localDB = new LocalDB(this);
    }

    public DBHelper getDbHelper() {
        return dbHelper;
    }

    /**
     * Logs an analytics event named eventName, with refcode as the item name and category as the
     * item category.
     */
    public void send(String eventName, String category, String refcode) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, refcode);
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category);
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }


    public static synchronized MyApp getInstance() {
        return mInstance;
    }

    public AddVideo getAddVideo() {
        return addVideo;
    }

    public LocalDB getLocalDB() {
        return localDB;
    }

    public void setAddVideo(AddVideo addVideo) {
        this.addVideo = addVideo;
    }
}
