/*
 * Fetches VK audio track lists into one shared list shown through an AudioAdapter, and runs single
 * account actions: wall posts, group joins, adding or removing tracks, profile display and
 * downloads. Each list loader starts the SwipeRefreshLayout spinner and sends fixed parameters
 * that include v 5.62. Its overridden a(response) turns every returned item into an Audio, appends
 * it to tracks, hands the list to the adapter and stops the spinner. The list loaders read adapter
 * and refreshLayout, so they need the two-argument constructor. downloadAudio passes a file to
 * Android's DownloadManager and records it in AudioDatabase only after its completion broadcast
 * reports success, while loadProfilePhoto leaves display to ProfilePhotoCallback.
 */
package me.apps.musicloadervk.helpers;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vk.sdk.a.c.s;
import com.vk.sdk.a.f;
import com.vk.sdk.a.g;

import java.util.ArrayList;
import java.util.List;

import me.apps.musicloadervk.R;
import me.apps.musicloadervk.adapters.AudioAdapter;
import me.apps.musicloadervk.model.Audio;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioController {
    /**
     * Shared by every list loader. searchAudio empties it before a new query; each handler appends
     * Audio objects and passes this same list object to the adapter.
     */
    List<Audio> tracks = new ArrayList<>();

    /**
     * Receives the shared tracks list through setAudios at the end of each load.
     */
    AudioAdapter adapter;
    /**
     * Its spinner marks a load in progress. It is started before each list request and stopped
     * only inside the handler, after the mapping loop.
     */
    SwipeRefreshLayout refreshLayout;

    /**
     * Leaves adapter and refreshLayout null. Every list loader calls refreshLayout.setRefreshing
     * first, so those loaders need the other constructor. The wall, group, add, remove, profile
     * and download methods use neither field.
     */
    public AudioController() {
    }

    public AudioController(AudioAdapter adapter, SwipeRefreshLayout refreshLayout) {
        this.adapter = adapter;
        this.refreshLayout = refreshLayout;
    }

    /**
     * Clears tracks, then sends query as parameter q with count 300 and auto_complete 1. The
     * handler fills tracks and refreshes the adapter.
     */
    public void searchAudio(String query) {
        if (!tracks.isEmpty()) {
            tracks.clear();
        }

        refreshLayout.setRefreshing(true);
        // Parameters go in as alternating name and value, e.g. q, query, count, 300, so they must
        // stay in pairs.
        com.vk.sdk.a.a_2.b()
                .b(com.vk.sdk.a.d_2.a("q", query, "count", "300", "auto_complete", "1", "v", "5.62"))
                .a(new f.a_2() {
                    @Override
                    public void a(g response) {
                        super.a(response);
                        Audio audio;

                        // Wraps response.b as a list of com.vk.sdk.a.c.d_2 items. An empty result
                        // gives no loop passes, and the adapter is then refreshed with the list
                        // emptied above.
                        s<com.vk.sdk.a.c.d_2> vkApiAudios = new s<>(response.b, com.vk.sdk.a.c.d_2.class);
                        for (com.vk.sdk.a.c.d_2 vkApiAudio : vkApiAudios) {
                            audio = new Audio();
                            // Copies the item's fields into an Audio. loadCharts, loadPopular,
                            // loadRecommendations and loadByGenre repeat this exact field mapping,
                            // so a change here must be copied to each of them.
                            audio.setAudioId(vkApiAudio.a);
                            audio.setArtist(vkApiAudio.c);
                            audio.setTitle(vkApiAudio.d);
                            audio.setUrl(vkApiAudio.f);
                            audio.setDuration(vkApiAudio.e);
                            audio.setOwnerId(vkApiAudio.b);
                            audio.setGenreId(vkApiAudio.i);
                            audio.setLyricsId(vkApiAudio.g);
                            tracks.add(audio);
                        }
                        // notifyDataSetChanged after setAudios makes the list view rebind to the
                        // new contents of tracks.
                        adapter.setAudios(tracks);
                        adapter.notifyDataSetChanged();
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Asks for up to 6000 items with v 5.62 and appends them to tracks without clearing it first.
     */
    public void loadCharts() {
        refreshLayout.setRefreshing(true);
        com.vk.sdk.a.a_2.b()
                .a(com.vk.sdk.a.d_2.a("count", "6000", "v", "5.62"))
                .a(new f.a_2() {
                    @Override
                    public void a(g response) {
                        super.a(response);
                        Audio audio;
                        s<com.vk.sdk.a.c.d_2> vkApiAudios = new s<>(response.b, com.vk.sdk.a.c.d_2.class);
                        for (com.vk.sdk.a.c.d_2 vkApiAudio : vkApiAudios) {
                            audio = new Audio();
                            audio.setAudioId(vkApiAudio.a);
                            audio.setArtist(vkApiAudio.c);
                            audio.setTitle(vkApiAudio.d);
                            audio.setUrl(vkApiAudio.f);
                            audio.setDuration(vkApiAudio.e);
                            audio.setOwnerId(vkApiAudio.b);
                            audio.setGenreId(vkApiAudio.i);
                            audio.setLyricsId(vkApiAudio.g);
                            tracks.add(audio);

                        }
                        adapter.setAudios(tracks);
                        adapter.notifyDataSetChanged();
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Sends only_eng 0 and count 1000 through the same builder call f(...) that loadByGenre uses;
     * loadByGenre also adds genre_id.
     */
    public void loadPopular() {
        refreshLayout.setRefreshing(true);
        com.vk.sdk.a.a_2.b()
                .f(com.vk.sdk.a.d_2.a("only_eng", "0", "count", "1000", "v", "5.62"))
                .a(new f.a_2() {
                    @Override
                    public void a(g response) {
                        super.a(response);
                        Audio audio;
                        s<com.vk.sdk.a.c.d_2> vkApiAudios = new s<>(response.b, com.vk.sdk.a.c.d_2.class);
                        for (com.vk.sdk.a.c.d_2 vkApiAudio : vkApiAudios) {
                            audio = new Audio();
                            audio.setAudioId(vkApiAudio.a);
                            audio.setArtist(vkApiAudio.c);
                            audio.setTitle(vkApiAudio.d);
                            audio.setUrl(vkApiAudio.f);
                            audio.setDuration(vkApiAudio.e);
                            audio.setOwnerId(vkApiAudio.b);
                            audio.setGenreId(vkApiAudio.i);
                            audio.setLyricsId(vkApiAudio.g);
                            tracks.add(audio);
                        }
                        adapter.setAudios(tracks);
                        adapter.notifyDataSetChanged();
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Requests up to 1000 items through e(...) and maps them like the other loaders.
     */
    public void loadRecommendations() {
        refreshLayout.setRefreshing(true);
        com.vk.sdk.a.a_2.b()
                .e(com.vk.sdk.a.d_2.a("count", "1000", "v", "5.62"))
                .a(new f.a_2() {
                    @Override
                    public void a(g response) {
                        super.a(response);
                        Audio audio;
                        s<com.vk.sdk.a.c.d_2> vkApiAudios = new s<>(response.b, com.vk.sdk.a.c.d_2.class);
                        for (com.vk.sdk.a.c.d_2 vkApiAudio : vkApiAudios) {
                            audio = new Audio();
                            audio.setAudioId(vkApiAudio.a);
                            audio.setArtist(vkApiAudio.c);
                            audio.setTitle(vkApiAudio.d);
                            audio.setUrl(vkApiAudio.f);
                            audio.setDuration(vkApiAudio.e);
                            audio.setOwnerId(vkApiAudio.b);
                            audio.setGenreId(vkApiAudio.i);
                            audio.setLyricsId(vkApiAudio.g);
                            tracks.add(audio);
                        }
                        adapter.setAudios(tracks);
                        adapter.notifyDataSetChanged();
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    // Collects the audio attachments from friends' news feed posts
    public void loadFriendsAudios() {
        refreshLayout.setRefreshing(true);
        // Built from the method name newsfeed.get with filters audio, source_ids friends and count
        // 100. The raw text in response.c is parsed by hand below, not through the s wrapper the
        // other loaders use.
        f request = new f("newsfeed.get",
                com.vk.sdk.a.d_2.a("filters", "audio", "source_ids", "friends", "count", "100", "v", "5.62"));
        request.a(new f.a_2() {
            @Override
            public void a(g response) {
                super.a(response);
                try {
                    // Expected shape: response, then items[], each item with a type. Items of type
                    // audio carry audio.items[], which holds the tracks themselves.
                    JSONObject jsonObject = new JSONObject(response.c);
                    JSONArray jsonArray = jsonObject.getJSONObject("response").getJSONArray("items");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject items = jsonArray.getJSONObject(i);
                        if (items.has("type")) {
                            if (items.getString("type").equals("audio")) {
                                JSONObject itemsAudio = items.getJSONObject("audio");
                                JSONArray audiosArray = itemsAudio.getJSONArray("items");
                                for (int j = 0; j < audiosArray.length(); j++) {
                                    JSONObject audio;
                                    // A slot whose string form is false is skipped. For example,
                                    // the slots [track, false, track] add two Audio objects.
                                    if (!audiosArray.get(j).toString().equals("false")) {
                                        audio = audiosArray.getJSONObject(j);
                                        Audio audioVK = new Audio();
                                        // id, owner_id, artist, title, duration and url are
                                        // required. getInt or getString throws JSONException when
                                        // one is missing, which ends the whole walk, but tracks
                                        // already added stay in the list.
                                        audioVK.setAudioId(audio.getInt("id"));
                                        audioVK.setOwnerId(audio.getInt("owner_id"));
                                        audioVK.setArtist(audio.getString("artist"));
                                        audioVK.setTitle(audio.getString("title"));
                                        audioVK.setDuration(audio.getInt("duration"));
                                        audioVK.setUrl(audio.getString("url"));
                                        // optInt returns 0 when lyrics_id or genre_id is absent,
                                        // so these two fields never stop the walk.
                                        audioVK.setLyricsId(audio.optInt("lyrics_id"));
                                        audioVK.setGenreId(audio.optInt("genre_id"));
                                        tracks.add(audioVK);
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after the try, so even after a parse error the adapter gets the partly
                // filled list and the spinner stops.
                Log.e("FRIENDS_AUDIOS", String.valueOf(tracks));
                adapter.setAudios(tracks);
                adapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * genreId is passed through unchanged as a string parameter, with no range check here,
     * alongside only_eng 0 and count 1000.
     */
    public void loadByGenre(String genreId) {
        refreshLayout.setRefreshing(true);
        com.vk.sdk.a.a_2.b()
                .f(com.vk.sdk.a.d_2.a("genre_id", genreId, "only_eng", "0", "count", "1000", "v", "5.62"))
                .a(new f.a_2() {
                    @Override
                    public void a(g response) {
                        super.a(response);
                        Audio audio;
                        s<com.vk.sdk.a.c.d_2> vkApiAudios = new s<>(response.b, com.vk.sdk.a.c.d_2.class);
                        for (com.vk.sdk.a.c.d_2 vkApiAudio : vkApiAudios) {
                            audio = new Audio();
                            audio.setAudioId(vkApiAudio.a);
                            audio.setArtist(vkApiAudio.c);
                            audio.setTitle(vkApiAudio.d);
                            audio.setUrl(vkApiAudio.f);
                            audio.setDuration(vkApiAudio.e);
                            audio.setOwnerId(vkApiAudio.b);
                            audio.setGenreId(vkApiAudio.i);
                            audio.setLyricsId(vkApiAudio.g);
                            tracks.add(audio);
                        }
                        adapter.setAudios(tracks);
                        adapter.notifyDataSetChanged();
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Builds a wall message from the app's package name and a fixed photo attachment through the
     * builder from a_2.a(). No handler is attached.
     */
    public void shareAppToWall(final Context context){
        f requestWall = com.vk.sdk.a.a_2.a()
                .a(com.vk.sdk.a.d_2.a("message", "Отличное приложение, качаем, слушаем!\nhttps://play.google.com/store/apps/details?id=" + context.getApplicationContext().getPackageName() + "\nГруппа приложения:\nhttps://vk.com/music_app_group", "attachments", "photo-109108138_392405384"));
        requestWall.g();
        // The toast follows g() directly, so it appears whatever the outcome.
        Toast.makeText(context, "Запись успешно опубликована на вашей стене.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds a confirmation dialog from the track's artist and title. The one handler given to
     * a(...) calls publishAudio, and no handler is set here for any other choice.
     */
    public void showPublishDialog(final Context context, final Audio audio){
        new com.afollestad.materialdialogs.f.a_2(context)
                .a("Опубликовать на вашей стене?")
                .b(audio.getArtist() + " - " + audio.getTitle())
                .c("Да")
                .d("Нет")
                .a(new com.afollestad.materialdialogs.f.j() {
                    @Override
                    public void a(com.afollestad.materialdialogs.f dialog, com.afollestad.materialdialogs.b_2 which) {
                        publishAudio(context, audio);
                    }
                }).c();
    }

    /**
     * Uses the same a_2.a().a(...) call as shareAppToWall, with a fixed message and the track as
     * attachment, and shows its toast straight after g().
     */
    public void publishAudio(final Context context, final Audio audio){
        // Attachment id format is audio<owner>_<id>. For example, owner 123 and id 456 give
        // audio123_456.
        String audioIdAtt = "audio" + audio.getOwnerId() + "_" + audio.getAudioId();
        f postAudioToWall = com.vk.sdk.a.a_2.a()
                .a(com.vk.sdk.a.d_2.a("message", "@music_app_group (Плеер Демо) \n", "attachments", audioIdAtt));
        postAudioToWall.g();
        Toast.makeText(context, "Аудиозапись " + audio.getArtist() + " - " + audio.getTitle() + " опубликована у вас на стене.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Asks, for the value of b_2.d().c, about group 109108138, then acts on the integer that comes
     * back.
     */
    public void joinGroup(final Context context){
        f checkJoinGroup = com.vk.sdk.a.a_2.c()
                .a(com.vk.sdk.a.d_2.a("group_id","109108138","user_id", com.vk.sdk.b_2.d().c));
        checkJoinGroup.a(new f.a_2() {
            @Override
            public void a(g response) {
                super.a(response);
                try {
                    // The integer under response is turned into a string and compared with "0". A
                    // 0 leads to a c().b(...) call for group 109108138 and a thank-you toast; any
                    // other value shows only the already-subscribed toast.
                    String membership = String.valueOf(response.b.getInt("response"));
                    if (membership.equals("0")) {
                        f requestJoin = com.vk.sdk.a.a_2.c().b(com.vk.sdk.a.d_2.a("group_id", "109108138"));
                        requestJoin.g();
                        Toast.makeText(context, "Спасибо, что подписались на нашу группу \"Плеер Демо\"", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "Вы уже подписаны", Toast.LENGTH_SHORT).show();
                    }
                    // Runs after either branch, for a second fixed group id. It is skipped if
                    // reading response threw JSONException above.
                    f requestJoinDev =
                            com.vk.sdk.a.a_2.c().b(com.vk.sdk.a.d_2.a("group_id", "141785476"));
                    requestJoinDev.g();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Acts only when the owner id, as a string, differs from b_2.d().c. joinGroup and
     * loadProfilePhoto pass that same value as user_id and owner_id. Otherwise nothing happens,
     * not even a toast.
     */
    public void addAudio(final Context context, final Audio audio){
        if(!String.valueOf(audio.getOwnerId()).equals(com.vk.sdk.b_2.d().c)){
            long audioId = audio.getAudioId();
            long ownerId = audio.getOwnerId();
            // audio_id and owner_id are passed as longs, and the handler only logs the number
            // under response.
            f addAudioRequest = com.vk.sdk.a.a_2.b().c(com.vk.sdk.a.d_2.a("audio_id", audioId, "owner_id", ownerId));
            addAudioRequest.a(new f.a_2() {
                @Override
                public void a(g response) {
                    super.a(response);
                    try {
                        Log.w("ADDED_AUDIO", String.valueOf(response.b.getLong("response")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            // Shown right after a(...) is called on addAudioRequest, not from inside the handler,
            // so it appears whatever the response holds.
            Toast.makeText(context, "Аудиозапись " + audio.getArtist() + " - " + audio.getTitle() + " добавлена в ваши аудиозаписи.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Unlike addAudio, there is no owner check and no handler, and the toast follows g() directly.
     */
    public void removeAudio(Context context, Audio audio){
        f removeAudioRequest = com.vk.sdk.a.a_2.b().d(com.vk.sdk.a.d_2.a("audio_id", audio.getAudioId(), "owner_id", audio.getOwnerId()));
        removeAudioRequest.g();
        Toast.makeText(context, "Аудиозапись " + audio.getArtist() + " - " + audio.getTitle() + " удалена из ваших аудиозаписей", Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds photos.get with owner_id b_2.d().c, album_id profile and rev 1, and leaves showing
     * the result in imageView to ProfilePhotoCallback.
     */
    public void loadProfilePhoto(final Context context, final ImageView imageView){
        f getPhotoReq = new f("photos.get",
                        com.vk.sdk.a.d_2.a("owner_id", com.vk.sdk.b_2.d().c, "album_id", "profile", "rev", "1"));
        getPhotoReq.a(new ProfilePhotoCallback(this, context, imageView));
    }

    /**
     * account.getProfileInfo is sent with no parameters. The handler writes first and last name,
     * joined by a space, into nameView; a missing field throws JSONException and leaves the text
     * unchanged.
     */
    public void loadProfileName(final TextView nameView){
        f accGetProInfoReq = new f("account.getProfileInfo");
        accGetProInfoReq.a(new f.a_2() {
            @Override
            public void a(g response) {
                super.a(response);
                try {
                    String firstName = response.b.getJSONObject("response").getString("first_name");
                    String lastName = response.b.getJSONObject("response").getString("last_name");
                    nameView.setText(firstName + " " + lastName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    //DOWNLOAD METHOD
    public void downloadAudio(Context context, final Audio audio){
        // The selected_directory preference, when set, decides the target folder; see the rewrite
        // of its value below.
        SharedPreferences pref =
                PreferenceManager.getDefaultSharedPreferences(context);

        String o_url = audio.getUrl();
        String d_artist = audio.getArtist().toLowerCase();
        String d_title = audio.getTitle().toLowerCase();
        // The saved directory is an absolute path. Removing the external-storage root leaves the
        // relative part that setDestinationInExternalPublicDir takes. For example,
        // "/storage/emulated/0/Music" becomes "Music". When nothing is saved, the public
        // Downloads directory is used the same way.
        final String s_dir = pref
                .getString("selected_directory",
                        String.valueOf(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)))
                .replace(Environment.getExternalStorageDirectory() + "/", "");
        Log.w("DOWNLOAD", s_dir);

        // Only the title is cut, to its first 60 characters. A 75-character title keeps 60, a
        // 60-character one is unchanged, and the artist part keeps its full length.
        if (d_title.length() >= 60) {
            d_title = d_title.substring(0, 60);
        }

        // The name is the sanitized artist, a hyphen, then the sanitized title, both lowercased
        // above. The .mp3 suffix is added at each place the name is used.
        final String t_filename = FileHelper.sanitizeFileName(d_artist) + "-" + FileHelper.sanitizeFileName(d_title);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(o_url));
        request.setDescription("Плеер Демо");
        request.setTitle(audio.getArtist() + " - " + audio.getTitle());

        // allowScanningByMediaScanner and the completion notification need API level 11, so older
        // devices skip both.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }
        // The receiver rebuilds the path from the same s_dir and t_filename to save in
        // AudioDatabase, so the destination and that path must change together.
        request.setDestinationInExternalPublicDir(s_dir, t_filename + ".mp3");
        // The download may run over mobile or Wi-Fi networks.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);

        final DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue returns the id that the receiver compares with each completion broadcast.
        final long downloadId = manager.enqueue(request);
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // ACTION_DOWNLOAD_COMPLETE arrives for every finished download, so the id check
                // keeps other downloads from being saved. -1 is the fallback when the extra is
                // missing. A failed or cancelled download ends with this broadcast too, so only a
                // successful one is stored; either way its receiver is done.
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (downloadId == id) {
                    context.unregisterReceiver(this);
                    // Queries only this download to read its final status.
                    Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(id));
                    if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                        // The stored path is the public directory for s_dir plus the file name,
                        // matching the destination set before enqueue. For example, s_dir Music
                        // and name foo-bar give <external storage>/Music/foo-bar.mp3.
                        AudioDatabase audioDatabase = new AudioDatabase(context);
                        audioDatabase.saveAudio(audio, Environment
                                .getExternalStoragePublicDirectory(s_dir) + "/" + t_filename + ".mp3");

                        Log.w("DOWNLOAD", Environment.getExternalStoragePublicDirectory(s_dir) + "/" + t_filename + ".mp3");
                    }
                    // The cursor is closed on both the success and the failure path.
                    cursor.close();
                }
            }
        };
        // A new receiver is registered on every call, one per enqueued download, until it ends.
        context.registerReceiver(receiver, filter);
        // Confirms the enqueue at once, before any download result is known.
        new cn.pedant.SweetAlert.d_2(context, 2)
                .a(context.getString(R.string.good_job))
                .b(context.getString(R.string.track_added_to_queue)).show();

        // Counted once for each call that reaches enqueue, whatever the download outcome.
        AdsHelper.incrementClickCount();
    }
}
