/*
 * Pairs an Audio with a PlaybackAction, PLAY or PAUSE. Both are set once in the constructor and
 * read only through getters, since there are no setters.
 */
package me.apps.musicloadervk.player;

import me.apps.musicloadervk.model.Audio;

public class NowPlaying {
    private Audio track;
    private PlaybackAction action;

    public Audio getTrack() {
        return track;
    }

    public PlaybackAction getAction() {
        return action;
    }

    public enum PlaybackAction {
        PLAY,
        PAUSE
    }

    public NowPlaying(Audio track, PlaybackAction action) {
        this.track = track;
        this.action = action;
    }
}
