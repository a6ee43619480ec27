/*
 * Shared Robolectric scaffolding for the activity tests. It starts the sign-in server once, signs
 * a user in, hands MainActivity a MusicService through the shadow application's bind support, and
 * runs the main looper so asynchronous loads settle. openMain chains these in the order the main
 * screen needs: service first, then the signed-in user, then the activity. The helpers that read
 * rows or build row views expect those loads to have run.
 */
package me.apps.musicloadervk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Environment;
import android.os.Looper;


import android.view.View;
import android.widget.ListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import me.apps.musicloadervk.services.MusicService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import vkstub.SignInServer;
import vkstub.VkApi;

/**
 * The host's part of a run: the sign-in stand-in server, VK's sign-in page, the binding of the
 * music service, and waiting for work that ends on the main looper.
 */
final class Host {
    /**
     * Static, so the server starts once for every test class in the JVM; startServer is
     * synchronized so two callers can't both start it.
     */
    private static boolean serverStarted;
    /**
     * The service built for the latest test, kept so that the next call can destroy it.
     */
    private static ServiceController<MusicService> service;

    private Host() {
    }

    static synchronized void startServer() throws IOException {
        if (!serverStarted) {
            SignInServer.start();
            serverStarted = true;
        }
    }

    /** Plays VK's sign-in page: the SDK gets the token of this user. */
    static void signIn(long userId) {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", VkApi.tokenFor(userId));
        params.put("user_id", String.valueOf(userId));
        com.vk.sdk.b_2.a(params).e();
    }

    /** Robolectric hands bindService this service's binder; the last test's service is stopped. */
    static MusicService musicService() {
        if (service != null) {
            // Destroying the old service unregisters it from EventBus; otherwise it would keep
            // handling Mode, Setting and Position events alongside the new one.
            service.destroy();
        }
        // create runs onCreate, which registers the service on EventBus.
        service = Robolectric.buildService(MusicService.class).create();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicService.class), service.get().onBind(null));
        return service.get();
    }

    /** The main screen of a signed-in user, once its first list has loaded. */
    static MainActivity openMain(long userId) {
        // As on a device, the public folders lie under the external storage root.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // The binder must be in place before the activity's onCreate calls bindService.
        musicService();
        // Signing in first lets the activity's profile and list loads run as this user.
        signIn(userId);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the list and profile work the activity posted, so the first list is loaded on
        // return.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** "artist - title" of each row that the list shows. */
    static List<String> rows(MainActivity activity) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < activity.adapter.getCount(); i++) {
            // Built the same way as the now-playing text, "artist - title".
            rows.add(activity.adapter.getAudio(i).getArtist() + " - " + activity.adapter.getAudio(i).getTitle());
        }
        return rows;
    }

    static void pick(MainActivity activity, int menuItem) {
        shadowOf(activity).clickMenuItem(menuItem);
        // The click only starts the load; idling runs it to the end.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The host's media player can play each row's url, for as long as the row says. */
    static void addMedia(MainActivity activity) {
        for (int i = 0; i < activity.adapter.getCount(); i++) {
            // Rows hold durations in seconds and MediaInfo takes milliseconds, so a 302-second row
            // plays for 302000 ms; the second MediaInfo value is the preparation delay, here none.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity.adapter.getAudio(i).getUrl()),
                    new ShadowMediaPlayer.MediaInfo((int) activity.adapter.getAudio(i).getDuration() * 1000, 0));
        }
    }

    /** The row view at this position, as the list draws it when it is tall enough for all rows. */
    static View row(MainActivity activity, int position) {
        ListView list = activity.findViewById(R.id.audio_list);
        // Lets pending adapter changes reach the list before it is measured.
        shadowOf(Looper.getMainLooper()).idle();
        // An exact height of 4000 px lays out every row at once; the child index matches the list
        // position only while all rows fit and the list sits at its top.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.getChildAt(position);
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // 500 passes of 20 ms give the 10-second limit; each pass idles the looper so posted
        // results get delivered.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A last idle and check after the loop, so a result that arrives during the final sleep
        // still counts.
        shadowOf(Looper.getMainLooper()).idle();
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
