/*
 * Keeps one MediaPlayer for the life of the service and moves it from track to track through a
 * Playlist. play selects a track, next and previous ask the playlist for a neighbour, and a
 * finished track starts the next one or repeats. Each start resets the player and prepares it
 * asynchronously. The prepared callback begins playback, posts PLAY and starts the progress loop
 * on the main looper. Screen controls arrive either as direct calls through MusicBinder or as
 * EventBus events delivered on the main thread, so the player is driven from a single thread.
 */
package me.apps.musicloadervk.services;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.IOException;

import me.apps.musicloadervk.model.Audio;
import me.apps.musicloadervk.player.Mode;
import me.apps.musicloadervk.player.NowPlaying;
import me.apps.musicloadervk.player.Position;
import me.apps.musicloadervk.player.Progress;
import me.apps.musicloadervk.player.Setting;
import me.apps.musicloadervk.queue.Playlist;

/**
 * Plays the playlist with one MediaPlayer. It posts NowPlaying and, once a second while playing,
 * Progress; it takes Mode (shuffle), Setting (repeat) and Position (seek) from the screen.
 */
public class MusicService extends Service {
    /**
     * Milliseconds between Progress posts.
     */
    private static final long PROGRESS_INTERVAL_MS = 1000;

    private final IBinder binder = new MusicBinder();
    /**
     * Bound to the main looper, so progressTask runs on the same thread as the EventBus handlers.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private Playlist playlist;
    /**
     * The track last passed to start; togglePause, repeat and onMode reuse it, and it stays set
     * even if preparing that track failed.
     */
    private Audio current;
    /**
     * Changed only by Setting events.
     */
    private boolean repeat;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // The loop reposts itself only while playing, so a pause or completion ends it and
            // onStarted must post it again.
            if (player != null && player.isPlaying()) {
                EventBus.getDefault().post(new Progress(player.getCurrentPosition()));
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public class MusicBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        release();
        super.onDestroy();
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    public void play(Audio audio) {
        // Needs setPlaylist to have been called first, because the playlist is used here without a
        // check; selecting the track first lets next and previous continue from it.
        playlist.select(audio);
        start(audio);
    }

    public void next() {
        // An absent or empty playlist makes next and previous do nothing.
        if (playlist != null && !playlist.isEmpty()) {
            start(playlist.next());
        }
    }

    public void previous() {
        if (playlist != null && !playlist.isEmpty()) {
            start(playlist.previous());
        }
    }

    /**
     * Pauses a playing track and resumes a paused one.
     */
    public void togglePause() {
        // Nothing has been started yet, or the player was released.
        if (player == null || current == null) {
            return;
        }
        if (player.isPlaying()) {
            player.pause();
            EventBus.getDefault().post(new NowPlaying(current, NowPlaying.PlaybackAction.PAUSE));
        } else {
            // Resuming goes through onStarted, so the screen gets PLAY and the progress loop
            // restarts.
            player.start();
            onStarted();
        }
    }

    public void release() {
        // Stops the progress loop before the player it reads is freed; a later start builds a new
        // player with fresh listeners.
        handler.removeCallbacks(progressTask);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void start(Audio audio) {
        current = audio;
        // Drops any pending progress tick for the old track; the new track's loop starts only once
        // it is prepared.
        handler.removeCallbacks(progressTask);
        // Created once and reused; the listeners are attached only when the player is new.
        if (player == null) {
            player = new MediaPlayer();
            player.setOnPreparedListener(mp -> {
                mp.start();
                onStarted();
            });
            // A finished track is followed by the next one, or by itself while repeat is on.
            player.setOnCompletionListener(mp -> {
                if (repeat) {
                    start(current);
                } else {
                    next();
                }
            });
        }
        try {
            // reset returns the player to its idle state, so a new data source can be set whether
            // it was playing, paused or finished.
            player.reset();
            player.setDataSource(audio.getUrl());
            // prepareAsync returns at once; playback begins in the prepared listener.
            player.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            // A track that fails to load is only logged; no NowPlaying is posted, and current
            // still points at it.
            Log.e("MusicService", "can't play " + audio.getUrl(), e);
        }
    }

    private void onStarted() {
        // Reached both on prepare and on resume, so both paths report PLAY and restart the
        // progress loop.
        EventBus.getDefault().post(new NowPlaying(current, NowPlaying.PlaybackAction.PLAY));
        handler.post(progressTask);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMode(Mode mode) {
        if (playlist == null) {
            return;
        }
        if (mode.getActive()) {
            playlist.shuffle();
        } else {
            playlist.restoreOrder();
        }
        // next and previous go on from the playing track in the new order
        if (current != null) {
            playlist.select(current);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSetting(Setting setting) {
        repeat = setting.getEnabled();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPosition(Position position) {
        if (player != null) {
            // Positions are in milliseconds, the same unit as the seek bar's max.
            player.seekTo(position.getPosition());
            // Posting Progress right away moves the bar even while paused, when progressTask is
            // not running.
            EventBus.getDefault().post(new Progress(position.getPosition()));
        }
    }
}
