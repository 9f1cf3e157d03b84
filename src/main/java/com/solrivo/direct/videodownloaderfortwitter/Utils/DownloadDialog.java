/*
 * Draws an in-layout download panel with five stages (fetching, choosing a quality, progress, done
 * and failed), toggling five child layouts so each show method leaves exactly one visible. It
 * starts hidden; show() makes it visible, resets the progress ring and returns to the fetching
 * stage, and the caller then moves it along with the other show methods. The quality list is a
 * DialogDownloadAdapter with this view as its event sink, and its download and watch clicks are
 * forwarded to the registered callbacks. The close icon and the close and later buttons hide the
 * panel, then fire OnHide.
 */
package com.solrivo.direct.videodownloaderfortwitter.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.solrivo.direct.videodownloaderfortwitter.Adapters.DialogDownloadAdapter;
import com.solrivo.direct.videodownloaderfortwitter.Items.DownloadTypes;
import com.solrivo.direct.videodownloaderfortwitter.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * download dialog
 */
public class DownloadDialog extends RelativeLayout implements DialogDownloadAdapter.DownloadAdapterEvents {
    /**
     * One of the five stage panels; every show method sets all five each time, so no two are
     * visible together.
     */
    private LinearLayout donwload_types;
    private ImageView videoThumb, videocThumb;
    private LinearLayout donwload_fitch;
    private LinearLayout download_layout;
    private LinearLayout download_done;
    private LinearLayout donwload_fail;
    private CircleProgressBar progressBar;
    private ListView listView;
    private onDownloadBtnClick onDownloadBtnClick;
    private onWatchBtnClick onWatchBtnClick;
    private OnHide onHide;
    private onOpenBtnClick onOpenBtnClick;
    private ProgressBar thumbProgress;

    public DownloadDialog(Context context) {
        super(context);
        init();
    }

    public DownloadDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DownloadDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Shared by all three constructors, so the view works whether built in code or from XML.
     */
    private void init() {
        inflate(getContext(), R.layout.download_dialog, this);
        donwload_types = findViewById(R.id.donwload_types);

        donwload_fitch = findViewById(R.id.donwload_fitch);
        download_layout = findViewById(R.id.download_layout);
        videoThumb = findViewById(R.id.video_thumb);
        progressBar = findViewById(R.id.progressBar);
        ImageView imageView = findViewById(R.id.close_dialog);
        listView = findViewById(R.id.download_list);
        thumbProgress = findViewById(R.id.thumb_progress);
        videocThumb = findViewById(R.id.videoc_thumb);

        Button btnClose = findViewById(R.id.btn_close);

        Button btnOpen = findViewById(R.id.btn_open);
        Button btnClose1 = findViewById(R.id.btn_close1);
        Button btnLater = findViewById(R.id.btn_later);
        download_done = findViewById(R.id.download_done);
        donwload_fail = findViewById(R.id.download_fail);
        imageView.setOnClickListener(view -> {
            hide();
            if (onHide != null) onHide.onHide();
        });
        // Open only notifies its callback and leaves the panel showing.
        btnOpen.setOnClickListener(view -> {
            if (onOpenBtnClick != null)
                onOpenBtnClick.onClick();
        });

        btnLater.setOnClickListener(view -> {
            hide();
            if (onHide != null) onHide.onHide();
        });

        btnClose.setOnClickListener(view -> {
            hide();
            if (onHide != null) onHide.onHide();
        });

        btnClose1.setOnClickListener(view -> {
            hide();
            if (onHide != null) onHide.onHide();
        });

        // Starts hidden until show() is called.
        hide();
        // consume clicks so they don't reach views underneath
        setOnClickListener(view -> {

        });
    }

    public void setOnDownloadBtnClick(onDownloadBtnClick onDownloadBtnClick) {
        this.onDownloadBtnClick = onDownloadBtnClick;
    }

    public void setOnWatchBtnClick(DownloadDialog.onWatchBtnClick onWatchBtnClick) {

        this.onWatchBtnClick = onWatchBtnClick;
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
        // Set without animation so a reopened panel does not animate down from the previous
        // download's value.
        progressBar.setProgress(0f);
        showDownloadFitch();
    }

    public void setProgress(int prog) {
        progressBar.setProgressWithAnimation(prog);
    }

    public int getProgress() {
        // The float progress is truncated, so 42.9 reads back as 42.
        return (int) progressBar.getProgress();
    }

    public void showDownloadType(ArrayList<DownloadTypes> downloadTypes) {
        donwload_fitch.setVisibility(GONE);
        download_layout.setVisibility(GONE);
        donwload_types.setVisibility(VISIBLE);
        download_done.setVisibility(GONE);
        donwload_fail.setVisibility(GONE);
        // A new adapter, which drops entries failing its quality check, replaces any earlier list
        // on each call.
        listView.setAdapter(new DialogDownloadAdapter(downloadTypes, this));
    }

    public void showDownloadFitch() {
        donwload_fitch.setVisibility(VISIBLE);
        download_layout.setVisibility(GONE);
        donwload_types.setVisibility(GONE);
        download_done.setVisibility(GONE);
        donwload_fail.setVisibility(GONE);
    }

    public void showDownloadComplete() {
        donwload_fitch.setVisibility(GONE);
        download_layout.setVisibility(GONE);
        donwload_types.setVisibility(GONE);
        download_done.setVisibility(VISIBLE);
        donwload_fail.setVisibility(GONE);
    }

    public void showDownloadProgress() {
        donwload_fitch.setVisibility(GONE);
        download_layout.setVisibility(VISIBLE);
        donwload_types.setVisibility(GONE);
        download_done.setVisibility(GONE);
        donwload_fail.setVisibility(GONE);
    }


    public void showDownloadFail() {
        donwload_fitch.setVisibility(GONE);
        download_layout.setVisibility(GONE);
        donwload_types.setVisibility(GONE);
        download_done.setVisibility(GONE);
        donwload_fail.setVisibility(VISIBLE);
    }

    public boolean isDownloadProgressVisible() {
        // True whenever the panel as a whole is visible, whichever stage is showing.
        return getVisibility() == VISIBLE;
    }

    /**
     * Returns this so the call can be chained.
     */
    public DownloadDialog setOnHide(OnHide onHide) {
        this.onHide = onHide;
        return this;
    }

    /**
     * Exposes the second thumbnail view, which this class never loads itself, for the caller to
     * fill.
     */
    public ImageView getVideocThumb() {
        return videocThumb;
    }

    public void setOnOpenBtnClick(DownloadDialog.onOpenBtnClick onOpenBtnClick) {
        this.onOpenBtnClick = onOpenBtnClick;

    }

    public void setThumb(String path) {
        // Uses Picasso's default instance, which has no handler for the video: scheme, so path
        // must be an address it can load; the spinner is hidden on success and on failure alike.
        Picasso.get().load(path).into(videoThumb, new Callback() {
            @Override
            public void onSuccess() {
                thumbProgress.setVisibility(View.GONE);
            }

            @Override
            public void onError(Exception e) {
                thumbProgress.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onDownloadBtnClick(DownloadTypes downloadTypes) {
        // Forwarded from the adapter's row buttons; ignored until a callback is set.
        if (onDownloadBtnClick != null) onDownloadBtnClick.onClick(downloadTypes);
    }

    @Override
    public void onWatchBtnClick(DownloadTypes downloadTypes) {
        if (onWatchBtnClick != null) onWatchBtnClick.onClick(downloadTypes);
    }

    /**
     * Fired after the panel hides itself through any of its close buttons.
     */
    public interface OnHide {
        void onHide();
    }

    public interface onOpenBtnClick {
        void onClick();
    }

    public interface onWatchBtnClick {
        void onClick(DownloadTypes video);
    }

    public interface onDownloadBtnClick {
        void onClick(DownloadTypes video);
    }
}
