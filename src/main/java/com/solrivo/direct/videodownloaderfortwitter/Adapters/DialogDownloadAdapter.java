/*
 * Turns a list of DownloadTypes into ListView rows, each with a quality label and download and
 * watch buttons. The constructor keeps only entries whose quality passes Utils.notEmpty, so the
 * row count can be below the input size. Each button click hands that row's DownloadTypes to the
 * DownloadAdapterEvents given at construction.
 */
package com.solrivo.direct.videodownloaderfortwitter.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrivo.direct.videodownloaderfortwitter.Items.DownloadTypes;
import com.solrivo.direct.videodownloaderfortwitter.R;
import com.solrivo.direct.videodownloaderfortwitter.Utils.Utils;

import java.util.ArrayList;

public class DialogDownloadAdapter extends BaseAdapter {


    private ArrayList<DownloadTypes> downloadTypes = new ArrayList<>();
    private DownloadAdapterEvents downloadAdapterEvents;

    public DialogDownloadAdapter(ArrayList<DownloadTypes> downloadTypes, DownloadAdapterEvents downloadAdapterEvents) {

        for (DownloadTypes types : downloadTypes) {
            if (!Utils.notEmpty(types.getQuality()))
                continue;
            this.downloadTypes.add(types);
        }
        this.downloadAdapterEvents = downloadAdapterEvents;
    }


    @Override
    public int getCount() {
        return downloadTypes.size();
    }

    @Override
    public DownloadTypes getItem(int i) {
        return downloadTypes.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are just positions in the filtered list.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        // Each call inflates a fresh row, attached to parent only for layout parameters, and binds
        // both listeners to index i.
        ViewGroup relativeLayout = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.download_types_adapter, parent, false);
        TextView textView = relativeLayout.findViewById(R.id.quality_text);
        textView.setText(downloadTypes.get(i).getQuality());
        relativeLayout.findViewById(R.id.btn_download).setOnClickListener(view1 -> {
            // Clicks are dropped when no events receiver was supplied.
            if (downloadAdapterEvents != null)
                downloadAdapterEvents.onDownloadBtnClick(downloadTypes.get(i));
        });



        relativeLayout.findViewById(R.id.btn_watch).setOnClickListener(view1 -> {
            if (downloadAdapterEvents != null)
                downloadAdapterEvents.onWatchBtnClick(downloadTypes.get(i));
        });
        return relativeLayout;
    }

    public interface DownloadAdapterEvents {
        void onDownloadBtnClick(DownloadTypes downloadTypes);
        void onWatchBtnClick(DownloadTypes downloadTypes);

    }
}
