/*
 * A process-wide holder, created eagerly, of one DownloadTracker over a DefaultDownloadIndex in
 * ExoPlayer's database. init(context) must run before getExoDownloadTracker, which returns null
 * until then, and each later init replaces the tracker with a new one.
 */
package com.appyet.exoplayer;

import android.content.Context;

import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.offline.DefaultDownloadIndex;

/**
 * The app's ExoPlayer downloads: one index, in the app's ExoPlayer database.
 */
public class ExoDownLoadManger {
    private static final ExoDownLoadManger SINGLE = new ExoDownLoadManger();
    private DownloadTracker downloadTracker;

    public static ExoDownLoadManger getSingle() {
        return SINGLE;
    }

    public void init(Context context) {
        downloadTracker = new DownloadTracker(new DefaultDownloadIndex(new ExoDatabaseProvider(context)));
    }

    public DownloadTracker getExoDownloadTracker() {
        return downloadTracker;
    }
}
