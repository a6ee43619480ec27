/*
 * Drives the player panel of MainActivity under Robolectric, starting every test with the first
 * row of the list opened by Host.pick already playing. The row titles are kept in order, and
 * assertions compare the now-playing text against them. Buttons are clicked through press, which
 * drains the main looper after each click so that queued playback work has finished before the
 * text is read. The tests cover the pause and play label, next and previous wrapping at the list
 * ends, advancing or repeating when a track ends in simulated time, seeking with the bar, and
 * shuffle on and off.
 */
package me.apps.musicloadervk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    MainActivity activity;
    /**
     * Titles of the opened list in display order, as Host.rows gives them; index 7 is the last of
     * the eight rows.
     */
    List<String> order;

    @Before
    public void playFirstPopular() throws Exception {
        Host.startServer();
        activity = Host.openMain(1001);
        Host.pick(activity, R.id.menu_popular);
        order = Host.rows(activity);
        Host.addMedia(activity);
        Host.row(activity, 0).performClick();
        // Idling runs what the row click posted, so the first track is already playing when each
        // test begins.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String nowPlaying() {
        return ((TextView) activity.findViewById(R.id.now_playing)).getText().toString();
    }

    /**
     * Clicks a panel button, drains the main looper and gives the now-playing text, so each step
     * can be asserted in one line.
     */
    private String press(int button) {
        activity.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return nowPlaying();
    }

    @Test
    public void panelPausesAndMovesThroughTheListWrappingAtItsEnds() {
        Button play = activity.findViewById(R.id.play_btn);
        assertEquals(order.get(0), nowPlaying());
        assertEquals("Пауза", play.getText().toString());
        press(R.id.play_btn);
        assertEquals("Играть", play.getText().toString());
        press(R.id.play_btn);
        assertEquals("Пауза", play.getText().toString());

        assertEquals(order.get(1), press(R.id.next_btn));
        assertEquals(order.get(0), press(R.id.prev_btn));
        // Previous from index 0 wraps to index 7, the last row, and the next press of next wraps
        // from there back to index 0.
        assertEquals(order.get(7), press(R.id.prev_btn));
        assertEquals(order.get(0), press(R.id.next_btn));
    }

    @Test
    public void finishedTrackGoesOnOrRepeatsAndSeekingMovesTheBar() {
        // "Северный ветер - Маяк" lasts 241 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(242));
        // Idling for 242 s goes one second past the 241 s track, so its end has already moved
        // playback on to the second row.
        assertEquals(order.get(1), nowPlaying());

        press(R.id.repeat_btn);
        // With repeat on, the second row is still the one playing 216 s later, so its end
        // restarted it instead of advancing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(216));
        assertEquals(order.get(1), nowPlaying());
        press(R.id.repeat_btn);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(216));
        // With repeat off again, the same 216 s now carries playback on to the third row.
        assertEquals(order.get(2), nowPlaying());

        SeekBar bar = activity.findViewById(R.id.seek_bar);
        // The bar's maximum is the current track's length in milliseconds, so 198_000 stands for
        // 198 s.
        assertEquals(198_000, bar.getMax());
        int before = bar.getProgress();
        // A right D-pad key moves the progress forward by the bar's key increment as a user
        // change, which the player is expected to treat as a seek.
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        int target = bar.getProgress();
        assertTrue(target > before);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // After 5 s of looper time, progress should sit about 5_000 ms past the seek target; the
        // window allows one second either way, and the message shows the actual progress on
        // failure.
        assertTrue(String.valueOf(bar.getProgress()), bar.getProgress() >= target + 4_000 && bar.getProgress() <= target + 6_000);
    }

    /** Turns shuffle on and plays one round; gives the tracks after the first one. */
    private List<String> shuffledRound() {
        press(R.id.shuffle_btn);
        List<String> shuffled = new ArrayList<>();
        for (int i = 0; i < order.size(); i++) {
            // Eight presses of next over eight rows play every track once, and the last press
            // lands back on the first row.
            shuffled.add(press(R.id.next_btn));
        }
        // The round must end on order.get(0), where it began, and containsAll checks that no track
        // was skipped or repeated in its place.
        assertEquals(order.get(0), shuffled.get(order.size() - 1));
        assertTrue(shuffled.containsAll(order));
        // Dropping that final entry leaves the seven tracks played after the first, to compare
        // with order.subList(1, 8).
        return shuffled.subList(0, order.size() - 1);
    }

    @Test
    public void shuffleChangesTheOrderAndTurningItOffRestoresIt() {
        // One shuffle in 5040 keeps the same round by chance; then shuffle is turned off and on.
        List<String> unshuffled = order.subList(1, order.size());
        List<String> shuffled = shuffledRound();
        if (shuffled.equals(unshuffled)) {
            // This press turns shuffle off so that the press inside shuffledRound turns it on
            // again and draws a new order.
            press(R.id.shuffle_btn);
            shuffled = shuffledRound();
        }
        assertNotEquals(unshuffled, shuffled);

        // With shuffle off while the first row plays, next follows the list order again from index
        // 1.
        press(R.id.shuffle_btn);
        assertEquals(order.get(1), press(R.id.next_btn));
        assertEquals(order.get(2), press(R.id.next_btn));
    }
}
