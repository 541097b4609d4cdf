/*
 * Returns the ExoPlayer Download record kept in the download index under a media URL, which serves
 * as its id.
 */
package com.appyet.exoplayer;

import com.google.android.exoplayer2.offline.DefaultDownloadIndex;
import com.google.android.exoplayer2.offline.Download;

import java.io.IOException;

import app.core.util.Logger;

/**
 * Looks up the ExoPlayer download of a media URL (its id).
 */
public class DownloadTracker {
    private final DefaultDownloadIndex downloadIndex;

    public DownloadTracker(DefaultDownloadIndex downloadIndex) {
        this.downloadIndex = downloadIndex;
    }

    public Download getDownload(String url) {
        try {
            return downloadIndex.getDownload(url);
        } catch (IOException e) {
            Logger.log(e);
            return null;
        }
    }
}
