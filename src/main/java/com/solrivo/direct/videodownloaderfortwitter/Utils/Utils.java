package com.solrivo.direct.videodownloaderfortwitter.Utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.solrivo.direct.videodownloaderfortwitter.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the screens, services and the database.
 */
public class Utils {

    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=";
    /**
     * The match stops at a quote or whitespace, so a URL quoted inside onclick text ends before
     * its closing quote.
     */
    private static final Pattern URL = Pattern.compile("https?://[^'\"\\s]+");
    /**
     * A Twitter video URL names its size as a path segment, for example /vid/1280x720/.
     */
    private static final Pattern QUALITY = Pattern.compile("/(\\d+x\\d+)/");

    /**
     * Both null and "" give false.
     */
    public static boolean notEmpty(String text) {
        return text != null && !text.isEmpty();
    }

    /**
     * True for an http or https link on twitter.com or one of its subdomains.
     */
    public static boolean isTwitterLink(String text) {
        if (!notEmpty(text))
            return false;
        // The text is trimmed first, so spaces around a pasted link still pass.
        Uri uri = Uri.parse(text.trim());
        String host = uri.getHost();
        // The leading dot in ".twitter.com" keeps a host like nottwitter.com out while
        // mobile.twitter.com passes.
        return ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))
                && host != null && (host.equals("twitter.com") || host.endsWith(".twitter.com"));
    }

    /**
     * Returns the URL inside a download link's onclick text, or "" when it holds none.
     */
    public static String fixUrl(String onclick) {
        // String.valueOf turns null into "null", which holds no URL, so null input gives "". Only
        // the first URL found is returned.
        Matcher matcher = URL.matcher(String.valueOf(onclick));
        return matcher.find() ? matcher.group() : "";
    }

    /**
     * Returns the WIDTHxHEIGHT label inside a download link's onclick text, or "" when it holds none.
     */
    public static String getQuality(String onclick) {
        // Only the first size segment counts. Group 1 drops the slashes, so "/vid/1280x720/" gives
        // "1280x720". A null onclick gives "".
        Matcher matcher = QUALITY.matcher(String.valueOf(onclick));
        return matcher.find() ? matcher.group(1) : "";
    }

    public static void rateApplication(Activity activity) {
        // The store app is tried first. When no app handles market: links, the web page is opened
        // instead.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_URL + activity.getPackageName())));
        }
    }

    public static void shareTextUrl(Activity activity) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        share.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_name) + "\n " + STORE_URL + activity.getPackageName());
        activity.startActivity(Intent.createChooser(share, activity.getString(R.string.share_using)));
    }

    /**
     * Asks the media scanner to pick up a new, renamed or deleted file.
     */
    public static void scanner(Context context, String path) {
        // Passing no MIME types lets the scanner judge the file itself, and no callback is wanted.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    public static void showDeleteDialog(Context context, DialogInterface.OnClickListener yes, DialogInterface.OnClickListener no, int messageRes) {
        new AlertDialog.Builder(context)
                .setMessage(messageRes)
                .setPositiveButton(R.string.okay, yes)
                .setNegativeButton(R.string.cancel, no)
                .show();
    }

    /**
     * Returns the media store URI of a video file, adding the file to the store when it has no row.
     */
    public static Uri getVideoContentUriFromFilePath(Context context, String path) {
        // The row is looked up by its file path in the DATA column.
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID}, MediaStore.Video.Media.DATA + "=?", new String[]{path}, null);
        if (cursor != null) {
            try {
                // When several rows match, the first one's id is used.
                if (cursor.moveToFirst())
                    return Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, String.valueOf(cursor.getLong(0)));
            } finally {
                // The cursor is closed on the early return as well.
                cursor.close();
            }
        }
        // A row is inserted when there is no cursor or no matching row. It holds only the path.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, path);
        return context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    public static boolean checkDrawOverlayPermission(Context context) {
        // Before Android M (API 23), drawing over other apps needs no runtime grant. The
        // short-circuit also keeps canDrawOverlays, absent on older versions, from being called.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * An empty array counts as all granted. The first missing permission ends the check.
     */
    public static boolean checkPermissionGranted(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }
}
