package com.solrivo.direct.videodownloaderfortwitter.Events;

/**
 * Events video add
 */
public interface AddVideo {
    /**
     * video add
     */
    void OnAdd();
}
