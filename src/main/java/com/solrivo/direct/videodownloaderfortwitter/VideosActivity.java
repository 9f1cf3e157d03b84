/*
 * Shows the downloaded videos from VideoViewAdapter in a two-column staggered grid under a banner
 * ad, or a "no downloads" message when the adapter is empty. A tap opens PlayerActivity on the
 * file, and a long press offers the file to other apps through a share chooser. The adapter
 * reports changes in its size back through onSizeChange, which can switch the screen to the empty
 * message.
 */
package com.solrivo.direct.videodownloaderfortwitter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.solrivo.direct.videodownloaderfortwitter.Adapters.VideoViewAdapter;
import com.solrivo.direct.videodownloaderfortwitter.Items.Videos;
import com.solrivo.direct.videodownloaderfortwitter.Utils.Utils;
import com.solrivo.direct.videodownloaderfortwitter.VideoPlayer.PlayerActivity;

public class VideosActivity extends AppCompatActivity implements VideoViewAdapter.OnItemsViewClickListener {

    RecyclerView recyclerView;
    TextView noDownloads;
    VideoViewAdapter customAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videos);
        recyclerView = findViewById(R.id.images_recyclerView);
        noDownloads = findViewById(R.id.noDownloads);

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        final AdView adView = findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(int i) {

                // A banner that fails to load is removed from the layout rather than leaving blank
                // space.
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLoaded() {

            }
        });

        // Two columns stacked vertically; the staggered layout packs items of uneven height
        // without gaps.
        final StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        customAdapter = new VideoViewAdapter(this);
        customAdapter.setOnItemsViewClickListener(this);
        recyclerView.setAdapter(customAdapter);

        // Checked once, after the adapter is attached; when it has no items the list is swapped
        // for the empty message.
        if (customAdapter.getItemCount() < 1) {
            recyclerView.setVisibility(View.GONE);
            noDownloads.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onItemsViewClickListener(Videos videos) {
        startActivity(PlayerActivity.getVideoPlayerIntent(VideosActivity.this, videos.getPath(), videos.getName(), 0));
    }

    @Override
    public void onItemsViewLongClickListener(Videos videos) {
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Utils.getVideoContentUriFromFilePath(this, videos.getPath()));
        startActivity(Intent.createChooser(shareIntent, "Share Video using"));
    }

    @Override
    public void onSizeChange() {
        // Only ever switches to the empty state; nothing in this class shows the list again when
        // items return.
        if (customAdapter.getItemCount() < 1) {
            recyclerView.setVisibility(View.GONE);
            noDownloads.setVisibility(View.VISIBLE);
        }
    }
}
