/*
 * Wraps one boolean flag, set by the constructor and read through getActive.
 */
package me.apps.musicloadervk.player;

public class Mode {
    boolean active;

    public boolean getActive() {
        return active;
    }

    public Mode(boolean active) {
        this.active = active;
    }
}
