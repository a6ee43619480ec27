/*
 * Wraps one boolean, set by the constructor and read through getEnabled.
 */
package me.apps.musicloadervk.player;

public class Setting {
    boolean enabled;

    public boolean getEnabled() {
        return enabled;
    }

    public Setting(boolean enabled) {
        this.enabled = enabled;
    }
}
