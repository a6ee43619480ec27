/*
 * Wraps one int, set by the constructor and read through getPosition.
 */
package me.apps.musicloadervk.player;

public class Position {
    int position;

    public int getPosition() {
        return position;
    }

    public Position(int position) {
        this.position = position;
    }
}
