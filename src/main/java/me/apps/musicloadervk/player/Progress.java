/*
 * Wraps one int, set by the constructor and read through getValue.
 */
package me.apps.musicloadervk.player;

public class Progress {
    int value;

    public int getValue() {
        return value;
    }

    public Progress(int value) {
        this.value = value;
    }
}
