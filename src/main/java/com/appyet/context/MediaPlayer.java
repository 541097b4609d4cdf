package com.appyet.context;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.BacscMath.R;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import java.io.File;

/**
 * The app's media player: plays audio and video with ExoPlayer, and shows its player bar, naming
 * what plays, at the foot of the layout the activity hands it.
 */
public class MediaPlayer {
    private final ApplicationContext context;
    private SimpleExoPlayer player;
    private View playerView;
    private TextView titleView;
    private Button playPauseButton;
    private String title;
    private Runnable onStateChanged;

    public MediaPlayer(ApplicationContext context) {
        this.context = context;
    }

    /** Puts the player bar at the foot of a layout of the activity now shown. */
    public void attach(ViewGroup parent) {
        // Inflated without attaching, then added last, so the bar sits at the foot of the parent.
        // Each call makes a new bar and replaces the fields.
        playerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.player_bar, parent, false);
        parent.addView(playerView);
        titleView = playerView.findViewById(R.id.player_title);
        playPauseButton = playerView.findViewById(R.id.player_play_pause);
        playPauseButton.setOnClickListener(v -> {
            if (player != null) {
                // The listener also calls updateView when this changes.
                player.setPlayWhenReady(!player.getPlayWhenReady());
                updateView();
            }
        });
        updateView();
    }

    public void playFile(File file) {
        play(Uri.fromFile(file), file.getName(), null);
    }

    /** Plays a file or an address; itemId names the feed item it belongs to, if any. */
    public void play(Uri uri, String title, Long itemId) {
        // The player is created on the first play and reused for every later item, so the listener
        // is added only once.
        if (player == null) {
            player = new SimpleExoPlayer.Builder(context).build();
            player.addListener(new Player.Listener() {
                @Override
                public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                    updateView();
                }
            });
        }
        // Set before updateView, which shows the bar only once there is a title.
        this.title = title;
        // null for plain files, which clears any feed item marked as playing.
        context.playingItemId = itemId;
        player.setMediaItem(MediaItem.fromUri(uri));
        player.prepare();
        player.play();
        updateView();
    }

    /** Runs whenever what plays, or whether it plays, changes. */
    public void setOnStateChanged(Runnable onStateChanged) {
        this.onStateChanged = onStateChanged;
    }

    public boolean isPlaying() {
        return player != null && player.getPlayWhenReady();
    }

    public void hidePlayerView() {
        if (playerView != null) {
            playerView.setVisibility(View.GONE);
        }
    }

    public void showPlayerView() {
        // With no title nothing has played yet, so the bar stays hidden.
        if (playerView != null && title != null) {
            playerView.setVisibility(View.VISIBLE);
        }
    }

    private void updateView() {
        // Also 2 when nothing has ever played.
        context.playState = isPlaying() ? 1 : 2;
        if (onStateChanged != null) {
            // Runs before the view check, so listeners hear changes even when no bar is attached.
            onStateChanged.run();
        }
        if (playerView == null) {
            return;
        }
        playerView.setVisibility(title == null ? View.GONE : View.VISIBLE);
        titleView.setText(title);
        playPauseButton.setText(isPlaying() ? R.string.pause : R.string.play);
    }
}
