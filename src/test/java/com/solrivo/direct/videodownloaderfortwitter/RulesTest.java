/*
 * Checks three rules with fixed inputs: which strings count as Twitter links, how a DownloadTypes
 * splits an onclick text into a URL and a quality, and how DBHelper orders, replaces, finds and
 * deletes video records. The database test inserts two rows, then keeps working on the list it
 * read back, so the ids it uses are the ones the database assigned.
 */
package com.solrivo.direct.videodownloaderfortwitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solrivo.direct.videodownloaderfortwitter.Items.DownloadTypes;
import com.solrivo.direct.videodownloaderfortwitter.Items.Videos;
import com.solrivo.direct.videodownloaderfortwitter.Utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void onlyHttpLinksOnTwitterAndItsSubdomainsAreTwitterLinks() {
        assertTrue(Utils.isTwitterLink("https://twitter.com/someone/status/1"));
        assertTrue(Utils.isTwitterLink("http://mobile.twitter.com/someone/status/1"));
        // The rejected cases are a link with twitter.com only in its path, a host that merely ends
        // in twitter.com, and a link with no http or https scheme.
        assertFalse(Utils.isTwitterLink("https://example.com/twitter.com/someone"));
        assertFalse(Utils.isTwitterLink("https://nottwitter.com/someone"));
        assertFalse(Utils.isTwitterLink("twitter.com/someone/status/1"));
        assertFalse(Utils.isTwitterLink(""));
    }

    @Test
    public void aDownloadTypeTakesItsUrlAndQualityFromTheOnclickText() {
        String url = "https://video.twimg.com/ext_tw_video/1/pu/vid/1280x720/a.mp4?tag=12";
        DownloadTypes video = new DownloadTypes("downloadX('" + url + "')");
        assertEquals(url, video.getUrl());
        // The quality is expected to be the 1280x720 segment of the path, while the URL keeps its
        // ?tag=12 query.
        assertEquals("1280x720", video.getQuality());

        DownloadTypes sound = new DownloadTypes("downloadX('https://video.twimg.com/ext_tw_video/1/pu/a.mp3')");
        assertEquals("https://video.twimg.com/ext_tw_video/1/pu/a.mp3", sound.getUrl());
        // An audio link has no size segment, so its quality is expected to be an empty string, not
        // null.
        assertEquals("", sound.getQuality());
    }

    @Test
    public void databaseListsNewestFirstReplacesKnownIdsFindsPathsAndDeletes() {
        DBHelper db = MyApp.getInstance().getDbHelper();
        db.InsertVideo(new Videos(0, "old", "/videos/old.mp4"));
        db.InsertVideo(new Videos(0, "new", "/videos/new.mp4"));
        List<Videos> videos = db.getVideos();
        // Both rows are inserted with id 0 and the later one is expected first, so the list is
        // newest first.
        assertEquals("new", videos.get(0).getName());
        assertEquals("old", videos.get(1).getName());

        videos.get(1).setName("renamed");
        // The read-back row carries its database id, so inserting it again replaces that row: the
        // count stays 2 and it stays second.
        db.InsertVideo(videos.get(1));
        assertEquals(2, db.getVideos().size());
        assertEquals("renamed", db.getVideos().get(1).getName());

        // Existence is matched by path, since the name and id given here are blank.
        assertTrue(db.isVideoExist(new Videos(0, "", "/videos/new.mp4")));
        assertFalse(db.isVideoExist(new Videos(0, "", "/videos/other.mp4")));

        // Deleting row 0, the newest, leaves only the renamed one.
        db.DeleteVideos(videos.get(0));
        assertEquals(1, db.getVideos().size());
        assertEquals("renamed", db.getVideos().get(0).getName());
    }
}
