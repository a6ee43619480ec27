/*
 * Checks the rows of MainActivity's audio list: what a row shows, what a tap or long press does,
 * and the Save download with its permission request and completion broadcasts. It also checks the
 * options menu, whose actions depend on which list is open. Rows come from Host.row and lists from
 * Host.pick. Server-side effects are read back with api, and saved rows with AudioDatabase.
 * tapOption and save stage the common steps, and each action that posts work is followed by a
 * main-looper idle before asserting.
 */
package me.apps.musicloadervk;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.vk.sdk.a.d_2;

import java.io.File;

import me.apps.musicloadervk.helpers.AdsHelper;
import me.apps.musicloadervk.helpers.AudioDatabase;
import me.apps.musicloadervk.model.Audio;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
public class RowTest {
    MainActivity activity;

    @Before
    public void open() throws Exception {
        Host.startServer();
        activity = Host.openMain(1001);
    }

    /**
     * Gives the items array under response in the reply for method, so a test can see what the
     * server holds after an action.
     */
    private static JSONArray api(String method) throws Exception {
        return new com.vk.sdk.a.f(method, d_2.a()).g().b.getJSONObject("response").getJSONArray("items");
    }

    /**
     * Opens the row's options dialog, taps the item at the given index of the latest dialog, then
     * idles so the chosen action finishes.
     */
    private void tapOption(int row, int item) {
        Host.row(activity, row).findViewById(R.id.audio_options).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes a row straight into AudioDatabase with path as its file; artist and title are built
     * from id, so id 2 shows as Artist 2 - Title 2.
     */
    private Audio save(long id, String path) {
        Audio audio = new Audio();
        audio.setAudioId(id);
        audio.setArtist("Artist " + id);
        audio.setTitle("Title " + id);
        new AudioDatabase(activity).saveAudio(audio, path);
        return audio;
    }

    @Test
    public void rowShowsArtistDurationTitleAndItsLetter() {
        View row = Host.row(activity, 0);
        assertEquals("Северный ветер", ((TextView) row.findViewById(R.id.audio_artist)).getText().toString());
        // The second line joins duration and title, so a 215 s track shows as 3:35.
        assertEquals("3:35 | Дорога домой", ((TextView) row.findViewById(R.id.audio_title)).getText().toString());
        // Only the class of the row image is checked, com.a.a.a_2, not what it draws.
        assertTrue(((android.widget.ImageView) row.findViewById(R.id.track_img)).getDrawable() instanceof com.a.a.a_2);
        assertEquals(View.VISIBLE, row.findViewById(R.id.audio_options).getVisibility());
    }

    @Test
    public void tapPlaysTheRowAndHighlightsItUnlessItsFileIsGone() throws Exception {
        Host.addMedia(activity);
        Host.row(activity, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ночные огни - Лето", ((TextView) activity.findViewById(R.id.now_playing)).getText().toString());
        int selected = activity.getColor(R.color.selectedAudio);
        // Only the playing row takes the selectedAudio colour; row 0 keeps a ColorDrawable of
        // colour 0, which is fully transparent.
        assertEquals(selected, ((ColorDrawable) Host.row(activity, 1).getBackground()).getColor());
        assertEquals(0, ((ColorDrawable) Host.row(activity, 0).getBackground()).getColor());

        // The database points at a file in filesDir that is never created, so the saved list holds
        // a track whose file does not exist.
        save(9, new File(activity.getFilesDir(), "missing.mp3").getPath());
        Host.pick(activity, R.id.menu_saved);
        Host.row(activity, 0).performClick();
        // Tapping that row must open a cn.pedant.SweetAlert.d_2 titled Упс… and leave the earlier
        // track playing.
        AlertDialog oops = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(oops instanceof cn.pedant.SweetAlert.d_2);
        assertEquals("Упс…", shadowOf(oops).getTitle().toString());
        assertEquals("Ночные огни - Лето", ((TextView) activity.findViewById(R.id.now_playing)).getText().toString());
    }

    @Test
    public void tapBeforeTheServiceConnectsPlaysOnceItDoesAndLeavingBeforeThatIsSafe() {
        Host.addMedia(activity);
        // Screens only created: Host.row draws their lists, which bind the service, and it
        // connects on the next idle.
        ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).create();
        Host.row(left.get(), 0);
        // Destroying left before any idle leaves its bind pending when the main looper next runs.
        left.destroy();
        MainActivity early = Robolectric.buildActivity(MainActivity.class).create().get();
        // The click lands before the service of early connects; the test expects it to take effect
        // once the following idle connects the service.
        Host.row(early, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ночные огни - Лето", ((TextView) early.findViewById(R.id.now_playing)).getText().toString());
    }

    @Test
    public void longPressRevealsSaveWhichDownloadsTheRowIntoSaved() {
        // clickCount is static and outlives earlier tests, so it is reset here to count only this
        // test's saves.
        AdsHelper.clickCount = 0;
        assertEquals(View.GONE, Host.row(activity, 0).findViewById(R.id.audio_save).getVisibility());
        Host.row(activity, 0).performLongClick();
        assertEquals(View.VISIBLE, Host.row(activity, 0).findViewById(R.id.audio_save).getVisibility());
        // A long press reveals Save only on the pressed row; row 1 keeps it GONE.
        assertEquals(View.GONE, Host.row(activity, 1).findViewById(R.id.audio_save).getVisibility());

        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager downloads = shadowOf(manager);
        Host.row(activity, 0).findViewById(R.id.audio_save).performClick();
        // Without the storage permission, the first Save only requests WRITE_EXTERNAL_STORAGE and
        // queues no download.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(0, downloads.getRequestCount());

        // Granting the permission on the application shadow lets the next click pass the
        // permission check.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Host.row(activity, 0).findViewById(R.id.audio_save).performClick();
        assertEquals(1, downloads.getRequestCount());
        // Request 0 fetches the row's web address into the public Download folder, named
        // artist-title in lower case.
        assertEquals("https://audio.example.com/502.mp3", shadowOf(downloads.getRequest(0)).getUri().toString());
        String file = Environment.getExternalStoragePublicDirectory("Download") + "/северный ветер-дорога домой.mp3";
        assertEquals(file, shadowOf(downloads.getRequest(0)).getDestination().getPath());
        assertEquals("Отлично!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The queued download has raised clickCount from 0 to 1.
        assertEquals(1, AdsHelper.clickCount);

        // Request 0 is marked failed; the broadcast for id 5, which no request has, and the one
        // for id 0, the failed request, must both leave the database empty.
        shadowOf(downloads.getRequest(0)).setStatus(DownloadManager.STATUS_FAILED);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 5L));
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new AudioDatabase(activity).getAllAudios().isEmpty());
        // A second Save queues request 1, and only its success broadcast adds the row to the saved
        // list.
        Host.row(activity, 0).findViewById(R.id.audio_save).performClick();
        shadowOf(downloads.getRequest(1)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 1L));
        shadowOf(Looper.getMainLooper()).idle();
        Host.pick(activity, R.id.menu_saved);
        assertEquals(asList("Северный ветер - Дорога домой"), Host.rows(activity));
        // The saved row's URL is now the local destination path, not the web address.
        assertEquals(file, activity.adapter.getAudio(0).getUrl());
    }

    @Test
    public void rowOptionsActByTheListsSource() throws Exception {
        // On the list shown at start, option 0 removes row 0 both from the list and from what
        // audio.get returns, leaving one item.
        tapOption(0, 0);
        assertEquals(asList("Ночные огни - Лето"), Host.rows(activity));
        assertEquals(1, api("audio.get").length());

        Host.pick(activity, R.id.menu_popular);
        // On the popular list, option 0 instead adds row 0 to audio.get, where it comes first.
        tapOption(0, 0);
        assertEquals("Северный ветер - Маяк", api("audio.get").getJSONObject(0).getString("artist") + " - "
                + api("audio.get").getJSONObject(0).getString("title"));
        // Option 1 only asks for confirmation, so wall.get stays empty until the positive button
        // is pressed.
        tapOption(0, 1);
        assertEquals(0, api("wall.get").length());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("audio-2001_501", api("wall.get").getJSONObject(0).getString("attachments"));
        // Posting to the wall leaves the popular list with all 8 rows.
        assertEquals(8, activity.adapter.getCount());

        // Two real files in filesDir are saved as ids 1 and 2; id 1 is row 0 of the saved list.
        File kept = File.createTempFile("kept", ".mp3", activity.getFilesDir());
        File deleted = File.createTempFile("deleted", ".mp3", activity.getFilesDir());
        save(1, kept.getPath());
        save(2, deleted.getPath());
        Host.pick(activity, R.id.menu_saved);
        // On the saved list, option 0 drops row 0 (id 1) from the database only, so its file
        // stays.
        tapOption(0, 0);
        assertEquals(asList("Artist 2 - Title 2"), Host.rows(activity));
        assertEquals(1, new AudioDatabase(activity).getAllAudios().size());
        assertTrue(kept.exists());
        // Option 1 drops the remaining row and also deletes its file.
        tapOption(0, 1);
        assertTrue(Host.rows(activity).isEmpty());
        assertTrue(new AudioDatabase(activity).getAllAudios().isEmpty());
        assertFalse(deleted.exists());
    }
}
