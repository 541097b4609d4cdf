package com.appyet.context;

import android.app.Application;
import android.view.View;

import com.BacscMath.R;
import com.appyet.data.Feed;
import com.appyet.data.Module;
import com.appyet.exoplayer.ExoDownLoadManger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;

import ads.AdLoader;
import app.core.common.Constants.ThumbnailSize;
import app.core.data.FileManager;
import app.core.data.forum.ForumBll;
import app.core.data.forum.ForumState;
import app.core.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: sets up Fresco and holds the app's services.
 */
public class ApplicationContext extends Application {
    public Metadata metadata;
    public Preferences preferences;
    public ThemeManager themeManager;
    public StyleManager styleManager;
    public ModuleManager moduleManager;
    public FileManager fileManager;
    public MediaPlayer mediaPlayer;
    public ForumBll forumBll;
    public ForumState forumState;
    public ScreenTracker screenTracker;
    public AnalyticsBll analyticsBll;
    public AdLoader bannerAds;
    public AdLoader featuredBannerAds;
    public AdLoader magazineBannerAds;
    public AdLoader featuredMagazineBannerAds;

    /** Set once the module a launch intent names has been opened. */
    public boolean isLaunchHandled;
    /** When set, screens leave the toolbar as it is when they come back. */
    public boolean keepToolbarState;
    /** 2 shows lists under a shorter bar. */
    public int viewMode;
    /** The feed item the media player has, and whether it plays (1) or is paused (2). */
    public Long playingItemId;
    public int playState;

    @Override
    public void onCreate() {
        super.onCreate();
        // Java memory chunks and platform decoding: no native code is loaded.
        ImagePipelineConfig.Builder config = ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY);
        config.experiment().setNativeCodeDisabled(true);
        // Fresco must be initialized before any SimpleDraweeView is created, so it comes first.
        Fresco.initialize(this, config.build(), null, false);

        FileUtils.init(this);
        // Order matters: the theme, style and module managers take the loaded metadata, and
        // forumBll takes moduleManager. A metadata.json that can't be read throws here and stops
        // the start.
        metadata = Metadata.load(this);
        preferences = new Preferences(this);
        themeManager = new ThemeManager(metadata);
        styleManager = new StyleManager(metadata);
        moduleManager = new ModuleManager(this, metadata);
        fileManager = new FileManager(this);
        mediaPlayer = new MediaPlayer(this);
        forumBll = new ForumBll(moduleManager);
        forumState = new ForumState();
        screenTracker = new ScreenTracker();
        analyticsBll = new AnalyticsBll();
        bannerAds = new AdLoader("Ad");
        featuredBannerAds = new AdLoader("Featured ad");
        magazineBannerAds = new AdLoader("Ad");
        featuredMagazineBannerAds = new AdLoader("Featured ad");
        ExoDownLoadManger.getSingle().init(this);
    }

    /** The images that stand for a feed: its own image where it has one. */
    public List<String> getImageUrls(Module module, Feed feed, ThumbnailSize size) {
        List<String> urls = new ArrayList<String>();
        // module and size are not used; a feed without a favicon, or no feed, gives an empty list.
        if (feed != null && feed.getFavIcon() != null) {
            urls.add(feed.getFavIcon());
        }
        return urls;
    }

    /** The image shown where a media item has none of its own. */
    public String getPlaceholderImageUrl(String name) {
        return "res://" + getPackageName() + "/" + R.drawable.placeholder;
    }

    public boolean isRtl() {
        return getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
