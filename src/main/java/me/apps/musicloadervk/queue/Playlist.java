/*
 * Moves a cursor over a list of audios, wrapping at both ends. The constructor keeps the caller's
 * list, uncopied, as both the current and the original order. shuffle swaps in a shuffled copy and
 * restoreOrder puts the original back, while position stays a plain index into whichever list is
 * current.
 */
package me.apps.musicloadervk.queue;

import me.apps.musicloadervk.model.Audio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class Playlist {

    private List<Audio> items;
    private List<Audio> originalItems;
    private int position;

    public Playlist(List<Audio> items, Audio cur) {
        this.items = items;
        this.originalItems = items;
        // An audio missing from the list gives -1, so next() then returns index 0 and previous()
        // returns the last item.
        this.position = items.indexOf(cur);
    }

    public Audio next() {
        Audio item;
        // Example: with three items at position 2, 3 > 2, so the cursor wraps to 0. On an empty
        // list, get throws IndexOutOfBoundsException.
        if (position+1 > items.size()-1) {
            position = 0;
            item = items.get(position);
        } else {
            item = items.get(++position);
        }
        return item;
    }

    public Audio previous() {
        Audio item;
        if(position-1 < 0 || position-1 > items.size()-1) {
            position = items.size()-1;
            item = items.get(position);
        } else {
            item = items.get(--position);
        }
        return item;
    }

    public void shuffle() {
        long seed = System.nanoTime();
        // shuffle a copy so that originalItems keeps the initial order
        items = new ArrayList<>(items);
        Collections.shuffle(items, new Random(seed));
    }

    public void restoreOrder() {
        items = originalItems;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    // falls back to the first item when the audio is not in the list
    private int positionOf(Audio audio){
        int pos = this.items.indexOf(audio);
        return pos == -1 ? 0 : pos;
    }
    /**
     * positionOf maps an absent audio to 0, so select then moves to the first item and returns
     * true.
     */
    public boolean select(Audio audio){
        int pos = positionOf(audio);
        if ( pos == -1){
            return false;
        }else{
            this.position = pos;
            return true;
        }
    }
}
