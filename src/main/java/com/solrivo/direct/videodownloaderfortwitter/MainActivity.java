/*
 * Lets the user paste or type a post link and sends it to a download page address held in LocalDB.
 * It scrapes the returned HTML for a thumbnail, a description and one download option per table
 * link, and shows them in the DownloadDialog. Choosing an option either opens PlayerActivity to
 * stream it or, once storage permission is held, creates a DownloadRequest whose progress and
 * completion callbacks come back to this activity. The same lookup also runs at start when the
 * launch intent carries a "url" extra. An interstitial ad sits in front of the button that opens
 * VideosActivity.
 */
package com.solrivo.direct.videodownloaderfortwitter;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.solrivo.direct.videodownloaderfortwitter.Items.DownloadTypes;
import com.solrivo.direct.videodownloaderfortwitter.Utils.DownloadDialog;
import com.solrivo.direct.videodownloaderfortwitter.Utils.Utils;
import com.solrivo.direct.videodownloaderfortwitter.Utils.VideoRequestHandler;
import com.solrivo.direct.videodownloaderfortwitter.VideoPlayer.PlayerActivity;
import com.solrivo.direct.videodownloaderfortwitter.services.Clipboard;
import com.solrivo.direct.videodownloaderfortwitter.services.DownloadStatusReceiver;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Acts as the progress, completion and hide listener for the request and dialog it creates, so all
 * three callbacks feed download state into the one DownloadDialog view.
 */
public class MainActivity extends AppCompatActivity implements DownloadRequest.DownloadProgress, DownloadRequest.DownloadComplete, DownloadDialog.OnHide {


    /**
     * A view in this activity's layout, found by id rather than built as a popup, so whether it is
     * shown is a matter of its visibility.
     */
    DownloadDialog downloadDialog;

    EditText editText;
    private final static int REQUEST_WRITE_STORAGE = 112;
    private InterstitialAd mEnterInterstitialAd;
    /**
     * Static so that one instance, built from the application context in onComplete, is shared by
     * every instance of this activity.
     */
    private static Picasso picasso;

    @Override
    public void onBackPressed() {
        // While a download is in progress, back only hides the dialog and the request keeps its
        // completion listener, so onComplete can show the dialog again.
        if (downloadDialog != null && downloadDialog.isDownloadProgressVisible()) {
            downloadDialog.hide();
        } else {
            // Otherwise leaving needs confirmation, and only the positive button reaches
            // super.onBackPressed, which closes the activity.
            new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.close_sure)).setPositiveButton(getResources().getString(R.string.okay), (dialog, which) -> {
                super.onBackPressed();
            }).setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> {
                dialog.cancel();
            }).show();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        editText = findViewById(R.id.editText);
        downloadDialog = findViewById(R.id.downloadDialog);
        // Registers this activity for the dialog's hide event, which onHide uses to detach the
        // progress listener.
        downloadDialog.setOnHide(this);

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        prepareEnterAd();


        // Launch path: a non-empty "url" extra runs the same lookup as the download button, but it
        // skips the isTwitterLink check and clears the text field first.
        if (getIntent().getExtras() != null && Utils.notEmpty(getIntent().getExtras().getString("url", ""))) {
            editText.setText("");
            downloadDialog.show();
            // Posts the link as form field "URL" to the address held in LocalDB; the reply is an
            // HTML page that is scraped below.
            AndroidNetworking.post(MyApp.getInstance().getLocalDB().getDownloadUrl())
                    .addBodyParameter("URL", getIntent().getStringExtra("url"))
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsString(new StringRequestListener() {
                        @Override
                        public void onResponse(String response) {
                            Document doc = Jsoup.parse(response);

                            ArrayList<DownloadTypes> downloadTypes = new ArrayList<>();
                            // The text of every <p> element, joined, becomes the description for
                            // the download and the title in the player.
                            String description = doc.getElementsByTag("p").text();

                            // The thumbnail is set only when an img-thumbnail element carries a
                            // src.
                            if (Utils.notEmpty(doc.getElementsByClass("img-thumbnail").attr("src"))) {
                                downloadDialog.setThumb(doc.getElementsByClass("img-thumbnail").attr("src"));
                            }

                            // The inner HTML of the matched results table is parsed again, and
                            // each <a> in it yields one option built from its onclick text, so two
                            // anchors give two choices in showDownloadType.
                            Elements elements = Jsoup.parse(doc.getElementsByClass("table table-bordered table-hover table-striped").html()).getElementsByTag("a");
                            for (Element element : elements) {
                                downloadTypes.add(new DownloadTypes(element.attr("onclick")));
                            }

                            // An empty list means the page held no recognised links, so the dialog
                            // switches to its failure state instead.
                            if (downloadTypes.size() > 0) {
                                downloadDialog.showDownloadType(downloadTypes);
                                downloadDialog.setOnDownloadBtnClick(downloadType -> {
                                    // When permission is missing this call only brings up the
                                    // system prompt, and the user must press download again after
                                    // granting it.
                                    if (isStoragePermissionGranted()) {
                                        // Stored in the field so that onHide can later detach its
                                        // progress listener; both callbacks point back at this
                                        // activity.
                                        downloadRequest = new DownloadRequest(getApplicationContext(), downloadType.getUrl(), description).setDownloadProgress(MainActivity.this).setDownloadComplete(MainActivity.this);
                                        downloadDialog.showDownloadProgress();
                                    }
                                });

                                downloadDialog.setOnWatchBtnClick(downloadType -> {
                                    startActivity(PlayerActivity.getVideoPlayerIntent(MainActivity.this, downloadType.getUrl(), description, 0));
                                });
                            } else {
                                downloadDialog.showDownloadFail();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            // Network or server errors just hide the dialog, with no message.
                            downloadDialog.hide();
                        }
                    });
        }

        // readFromClipboard returns null for clips that are not plain text, and the field's text
        // is replaced either way.
        findViewById(R.id.pasteButton).setOnClickListener(v -> editText.setText(readFromClipboard()));
        findViewById(R.id.helpBtn).setOnClickListener(v -> startActivity(new Intent(MainActivity.this, IntroActivity.class).putExtra("help", true)));
        findViewById(R.id.rateBtn).setOnClickListener(v -> Utils.rateApplication(MainActivity.this));
        findViewById(R.id.shareBtn).setOnClickListener(v -> Utils.shareTextUrl(MainActivity.this));
        findViewById(R.id.videosBtn).setOnClickListener(v -> {
            // When an interstitial is ready, VideosActivity opens from its onAdClosed callback
            // instead of here, so the user sees it once the ad is dismissed.
            if (mEnterInterstitialAd != null && mEnterInterstitialAd.isLoaded()) {
                mEnterInterstitialAd.show();
            } else {

                startActivity(new Intent(MainActivity.this, VideosActivity.class));
            }

        });

        findViewById(R.id.downloadButton).setOnClickListener(v -> {
            // Only links that pass Utils.isTwitterLink start a lookup; any other input is ignored
            // without a message.
            if (Utils.isTwitterLink(editText.getText().toString())) {
                downloadDialog.show();

                // This is the same request and scraping as the launch path above, so a change to
                // the page format has to be made in both places.
                AndroidNetworking.post(MyApp.getInstance().getLocalDB().getDownloadUrl())
                        .addBodyParameter("URL", editText.getText().toString())
                        .setPriority(Priority.HIGH)
                        .build()
                        .getAsString(new StringRequestListener() {
                            @Override
                            public void onResponse(String response) {
                                Document doc = Jsoup.parse(response);

                                ArrayList<DownloadTypes> downloadTypes = new ArrayList<>();
                                String description = doc.getElementsByTag("p").text();

                                if (Utils.notEmpty(doc.getElementsByClass("img-thumbnail").attr("src"))) {
                                    downloadDialog.setThumb(doc.getElementsByClass("img-thumbnail").attr("src"));
                                }

                                Elements elements = Jsoup.parse(doc.getElementsByClass("table table-bordered table-hover table-striped").html()).getElementsByTag("a");
                                for (Element element : elements) {
                                    downloadTypes.add(new DownloadTypes(element.attr("onclick")));
                                }

                                if (downloadTypes.size() > 0) {
                                    downloadDialog.showDownloadType(downloadTypes);
                                    downloadDialog.setOnDownloadBtnClick(downloadType -> {
                                        if (isStoragePermissionGranted()) {
                                            downloadRequest = new DownloadRequest(getApplicationContext(), downloadType.getUrl(), description).setDownloadProgress(MainActivity.this).setDownloadComplete(MainActivity.this);
                                            downloadDialog.showDownloadProgress();
                                        }
                                    });

                                    downloadDialog.setOnWatchBtnClick(downloadType -> {
                                        startActivity(PlayerActivity.getVideoPlayerIntent(MainActivity.this, downloadType.getUrl(), description, 0));
                                    });
                                } else {
                                    downloadDialog.showDownloadFail();
                                }
                            }

                            @Override
                            public void onError(ANError anError) {
                                downloadDialog.hide();
                            }
                        });


            }
        });

        // Both services are started on every creation; calling startService on a running service
        // only delivers another start command.
        startService(new Intent(this, Clipboard.class));
        startService(new Intent(this, DownloadStatusReceiver.class));
    }


    /**
     * The latest request created from either lookup; it is null until the first download is
     * chosen.
     */
    DownloadRequest downloadRequest;

    public String readFromClipboard() {
        // Gets a handle to the clipboard service.
        ClipboardManager clipboard =
                (ClipboardManager)
                        getSystemService(Context.CLIPBOARD_SERVICE);

        if (clipboard != null && clipboard.hasPrimaryClip()) {

            // Only a plain text clip is read; anything else yields null.
            ClipDescription description = clipboard.getPrimaryClipDescription();
            ClipData data = clipboard.getPrimaryClip();
            if (data != null && description != null && description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                // Only the first item of the clip is read.
                return String.valueOf(data.getItemAt(0).getText());
            }
        }

        return null;
    }


    @Override
    public void onPreogress(int i) {

        Log.i("onPreogress", i + "");
        // Zero and negative values are only logged, so the progress bar keeps its previous value.
        if (i > 0) {
            // Posted to the UI thread because the view may only be changed there, which lets this
            // callback be invoked from any thread.
            runOnUiThread(() -> {

                if (downloadDialog != null) {
                    downloadDialog.setProgress(i);
                }

            });
        }
    }

    @Override
    public void onComplete(File file) {

        runOnUiThread(() -> {
            // If the user hid the dialog with back during the download, it is shown again to
            // announce completion.
            if (downloadDialog.getVisibility() == View.GONE) {
                downloadDialog.show();
            }
            downloadDialog.showDownloadComplete();
            VideoRequestHandler videoRequestHandler = new VideoRequestHandler();

            // One Picasso instance, built at the first completion and kept, lets the video handler
            // turn the scheme-prefixed path into a frame thumbnail.
            if (picasso == null)
                picasso = new Picasso.Builder(getApplicationContext())
                        .addRequestHandler(videoRequestHandler)
                        .build();
            // For a file at /sdcard/x.mp4 the request becomes SCHEME_VIDEO followed by
            // ":/sdcard/x.mp4", which the handler registered above resolves.
            picasso.load(VideoRequestHandler.SCHEME_VIDEO + ":" + file.getPath()).into(downloadDialog.getVideocThumb());

            // Opening plays the saved file with its name as the title and then hides the dialog.
            downloadDialog.setOnOpenBtnClick(() -> {
                startActivity(PlayerActivity.getVideoPlayerIntent(MainActivity.this, file.getPath(), file.getName(), 0));
                downloadDialog.hide();
            });
        });
    }


    public boolean isStoragePermissionGranted() {
        // Runtime permission checks exist only from API 23 (M); below that the grant made at
        // install time is assumed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                Log.v("FB DLD", "Permission is revoked");
                // The request is asynchronous, so false is returned now and the user's answer
                // arrives later in onRequestPermissionsResult.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("FB DLD", "Permission is granted");
            return true;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_WRITE_STORAGE: {
                // The result is not acted on.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
            }
        }

    }


    private void prepareEnterAd() {

        mEnterInterstitialAd = new InterstitialAd(this);
        mEnterInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // Closing the ad is the point where VideosActivity opens, and a fresh ad is loaded right
        // away so the next press can show one.
        mEnterInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                startActivity(new Intent(MainActivity.this, VideosActivity.class));
                AdRequest adRequest = new AdRequest.Builder().build();
                mEnterInterstitialAd.loadAd(adRequest);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                // A failed load leaves the ad unloaded, so the videos button falls back to opening
                // VideosActivity directly.
                super.onAdFailedToLoad(i);
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        // The first load; isLoaded stays false until it finishes.
        mEnterInterstitialAd.loadAd(adRequest);
    }

    @Override
    public void onHide() {
        // Removing the progress listener stops setProgress calls while the dialog is hidden, but
        // the completion listener stays, so onComplete still reaches the dialog.
        if (downloadRequest != null) {
            downloadRequest.setDownloadProgress(null);
        }
    }
}
