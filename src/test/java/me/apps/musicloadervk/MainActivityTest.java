/*
 * Robolectric tests that drive MainActivity as a signed-in user against the local server. Each
 * test opens the screen through Host.openMain and switches lists by menu, dialog or search. It
 * then checks the rows, the refresh spinner, the profile header, the share and join actions and
 * the ad views. Loads finish only when the main looper is idled, so the tests idle it after each
 * action that starts one.
 */
package me.apps.musicloadervk;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.vk.sdk.a.d_2;

import me.apps.musicloadervk.adapters.AudioAdapter.AudioSource;
import me.apps.musicloadervk.helpers.AdsHelper;
import me.apps.musicloadervk.helpers.AudioDatabase;
import me.apps.musicloadervk.model.Audio;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void server() throws Exception {
        // Every test needs the server; Host starts it only on the first call.
        Host.startServer();
    }

    /**
     * Lets a test read server state directly, without going through the screen; params alternate
     * names and values, as in the groups.isMember calls below.
     */
    private static JSONObject api(String method, Object... params) {
        return new com.vk.sdk.a.f(method, d_2.a(params)).g().b;
    }

    /** What Glide loaded into the view (Glide 3.7 keeps its request in the view's tag). */
    private static Object loaded(ImageView view) throws Exception {
        // Reads the private model field by reflection, so the view's tag must hold the request.
        java.lang.reflect.Field model = view.getTag().getClass().getDeclaredField("model");
        model.setAccessible(true);
        return model.get(view.getTag());
    }

    @Test
    public void eachListShowsItsRows() throws Exception {
        MainActivity activity = Host.openMain(1001);
        // After opening, the screen shows the MyAudios list, with two rows for user 1001.
        assertEquals(asList("Северный ветер - Дорога домой", "Ночные огни - Лето"), Host.rows(activity));
        assertEquals(AudioSource.MyAudios, activity.adapter.source);

        Host.pick(activity, R.id.menu_popular);
        assertEquals(AudioSource.Popular, activity.adapter.source);
        // Only the count and the first row of the popular list are pinned.
        assertEquals(8, activity.adapter.getCount());
        assertEquals("Северный ветер - Маяк", Host.rows(activity).get(0));

        Host.pick(activity, R.id.menu_recommended);
        assertEquals(asList("Северный ветер - Маяк", "Ночные огни - Город не спит", "Северный ветер - Последний паром"),
                Host.rows(activity));

        Host.pick(activity, R.id.menu_friends);
        assertEquals(asList("Ветер и волны - Море", "МС Полночь - Районы", "Blue Harbor Trio - Quiet Pier"),
                Host.rows(activity));

        Host.pick(activity, R.id.menu_genre);
        // The first dialog item passes the first entry of genre_ids.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AudioSource.Genre, activity.adapter.source);
        assertEquals(asList("Северный ветер - Маяк", "Северный ветер - Дорога домой", "Северный ветер - Последний паром"),
                Host.rows(activity));

        EditText search = activity.findViewById(R.id.search_field);
        // The query is in upper case while the rows hold it in lower case, and all five results
        // still contain it.
        search.setText("ВЕТЕР");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AudioSource.Search, activity.adapter.source);
        assertEquals(5, activity.adapter.getCount());
        for (String row : Host.rows(activity)) {
            assertTrue(row, row.toLowerCase().contains("ветер"));
        }

        Audio saved = new Audio();
        saved.setAudioId(7);
        saved.setArtist("Tidal Lines");
        saved.setTitle("Low Tide");
        saved.setDuration(302);
        // The same audio saved under two paths becomes two rows, in save order, each with its own
        // path as url.
        new AudioDatabase(activity).saveAudio(saved, "/sdcard/Download/tidal lines-low tide.mp3");
        new AudioDatabase(activity).saveAudio(saved, "/sdcard/Music/low tide.mp3");
        Host.pick(activity, R.id.menu_saved);
        assertEquals(asList("Tidal Lines - Low Tide", "Tidal Lines - Low Tide"), Host.rows(activity));
        assertEquals("/sdcard/Music/low tide.mp3", activity.adapter.getAudio(1).getUrl());
    }

    @Test
    public void spinnerRunsWhileAListLoads() {
        MainActivity activity = Host.openMain(1001);
        SwipeRefreshLayout layout = activity.findViewById(R.id.refresh_layout);
        // The test takes the layout's last child as the spinner view.
        View spinner = layout.getChildAt(layout.getChildCount() - 1);
        assertEquals(View.GONE, spinner.getVisibility());
        shadowOf(activity).clickMenuItem(R.id.menu_popular);
        // The spinner is visible right after the click, before the looper has run the load, and
        // hidden once the load ends.
        assertEquals(View.VISIBLE, spinner.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, spinner.getVisibility());
    }

    @Test
    public void profileShowsNameAndRoundPhoto() throws Exception {
        MainActivity activity = Host.openMain(1001);
        assertEquals("Иван Петров", ((TextView) activity.findViewById(R.id.profile_name)).getText().toString());
        ImageView photo = activity.findViewById(R.id.profile_photo);
        // Waits for the drawable type that a finished load leaves in the view, then checks what
        // was loaded.
        Host.await(() -> photo.getDrawable() instanceof android.support.v4.d.a.m);
        assertEquals(System.getProperty(vkstub.VkApi.URL_PROPERTY) + "photos/photo_1001.png", loaded(photo));

        // For user 1002, the loaded model is the camera_200 resource instead of a url.
        activity = Host.openMain(1002);
        assertEquals("Мария Смирнова", ((TextView) activity.findViewById(R.id.profile_name)).getText().toString());
        ImageView placeholder = activity.findViewById(R.id.profile_photo);
        Host.await(() -> placeholder.getDrawable() instanceof android.support.v4.d.a.m);
        assertEquals(R.drawable.camera_200, loaded(placeholder));
    }

    @Test
    public void shareAndJoinReachTheWallAndTheGroups() throws Exception {
        MainActivity activity = Host.openMain(1001);
        Host.pick(activity, R.id.menu_share_app);
        // The newest wall post is read back through the API to check the share.
        JSONObject post = api("wall.get").getJSONObject("response").getJSONArray("items").getJSONObject(0);
        assertTrue(post.getString("text").contains("id=me.apps.musicloadervk"));
        assertEquals("photo-109108138_392405384", post.getString("attachments"));

        // Membership is checked before and after the join, for both groups it reaches.
        assertEquals(0, api("groups.isMember", "group_id", "109108138", "user_id", "1001").getInt("response"));
        Host.pick(activity, R.id.menu_join_groups);
        assertEquals("Спасибо, что подписались на нашу группу \"Плеер Демо\"", ShadowToast.getTextOfLatestToast());
        assertEquals(1, api("groups.isMember", "group_id", "109108138", "user_id", "1001").getInt("response"));
        assertEquals(1, api("groups.isMember", "group_id", "141785476", "user_id", "1001").getInt("response"));
        // Joining a second time only shows a toast.
        Host.pick(activity, R.id.menu_join_groups);
        assertEquals("Вы уже подписаны", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startAppTakesOverTheBannersAndTheFifthSaveBringsTheInterstitial() {
        // clickCount is static and survives from earlier tests, so it is reset before the screen
        // opens.
        AdsHelper.clickCount = 0;
        MainActivity activity = Host.openMain(1001);
        // The plain banner views stay hidden while the StartApp ones show.
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_banner).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_startapp_banner).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.player_banner_new).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.player_startapp_banner_new).getVisibility());

        // At a count of four, a list switch shows no interstitial; after one increment, the next
        // switch shows a dialog that is not an AlertDialog and resets the count to zero.
        AdsHelper.clickCount = 4;
        Host.pick(activity, R.id.menu_popular);
        assertNull(ShadowDialog.getLatestDialog());
        AdsHelper.incrementClickCount();
        Host.pick(activity, R.id.menu_popular);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(0, AdsHelper.clickCount);
    }
}
