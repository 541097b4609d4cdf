package com.appyet.context;

import android.app.Application;
import android.view.View;

import app.core.data.FileManager;
import app.core.util.FileUtils;

import com.BacscMath.R;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;

/**
 * The application: sets up Fresco and holds the app's services.
 */
public class ApplicationContext extends Application {
    public Metadata metadata;
    public Preferences preferences;
    public ThemeManager themeManager;
    public ModuleManager moduleManager;
    public FileManager fileManager;
    public MediaPlayer mediaPlayer;

    /** Set once the module a launch intent names has been opened. */
    public boolean isLaunchHandled;
    /** When set, screens leave the toolbar as it is when they come back. */
    public boolean keepToolbarState;

    @Override
    public void onCreate() {
        super.onCreate();
        // Java memory chunks and platform decoding: no native code is loaded.
        ImagePipelineConfig.Builder config = ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY);
        config.experiment().setNativeCodeDisabled(true);
        Fresco.initialize(this, config.build(), null, false);

        FileUtils.init(this);
        metadata = Metadata.load(this);
        preferences = new Preferences(this);
        themeManager = new ThemeManager(metadata);
        moduleManager = new ModuleManager(metadata);
        fileManager = new FileManager(this);
        mediaPlayer = new MediaPlayer(this);
    }

    /** The image shown where a media item has none of its own. */
    public String getPlaceholderImageUrl(String name) {
        return "res://" + getPackageName() + "/" + R.drawable.placeholder;
    }

    public boolean isRtl() {
        return getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
