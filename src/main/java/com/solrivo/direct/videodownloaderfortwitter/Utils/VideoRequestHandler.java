/*
 * Lets Picasso load thumbnails of local video files: it claims requests whose URI scheme is
 * "video" and answers them with a MINI_KIND thumbnail made from the file at the URI's path.
 */
package com.solrivo.direct.videodownloaderfortwitter.Utils;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;

public class VideoRequestHandler extends RequestHandler {
    public static String SCHEME_VIDEO = "video";

    @Override
    public boolean canHandleRequest(Request data) {
        String scheme = data.uri.getScheme();
        return (SCHEME_VIDEO.equals(scheme));
    }

    @Override
    public Result load(Request request, int networkPolicy) throws IOException {
        Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(request.uri.getPath(), MediaStore.Video.Thumbnails.MINI_KIND);
        // Reported as a disk load, since the frame is read from local storage.
        return new Result(thumbnail, Picasso.LoadedFrom.DISK);
    }
}
