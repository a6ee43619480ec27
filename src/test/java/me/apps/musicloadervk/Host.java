package me.apps.musicloadervk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;


import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import me.apps.musicloadervk.services.MusicService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import vkstub.SignInServer;
import vkstub.VkApi;

/**
 * The host's part of a run: the sign-in stand-in server, VK's sign-in page, the binding of the
 * music service, and waiting for work that ends on the main looper.
 */
final class Host {
    private static boolean serverStarted;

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

    /** Robolectric hands bindService this service's binder. */
    static MusicService musicService() {
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicService.class), service.onBind(null));
        return service;
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
