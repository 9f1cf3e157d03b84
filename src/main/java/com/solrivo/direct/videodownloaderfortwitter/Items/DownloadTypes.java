/*
 * Holds one downloadable video address, normalised by Utils.fixUrl, with a quality label that
 * Utils.getQuality derives from the address as received, before normalising.
 */
package com.solrivo.direct.videodownloaderfortwitter.Items;

import com.solrivo.direct.videodownloaderfortwitter.Utils.Utils;

/**
 * download types
 */
public class DownloadTypes {

    private String url;
    private String quality;

    public DownloadTypes(String url) {
        this.url = Utils.fixUrl(url);
        this.quality = Utils.getQuality(url);
    }

    public String getUrl() {
        return url;
    }

    public String getQuality() {
        return quality;
    }
}
