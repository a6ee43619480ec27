/*
 * Application subclass whose onCreate runs, in a fixed order before any activity starts, the setup
 * calls on tokenTracker, com.vk.sdk.f, FileHelper and the t object. Its tracker's only action is
 * logging an error when the callback's second argument is null.
 */
package me.apps.musicloadervk;

import android.app.Application;
import android.util.Log;

import com.onesignal.t;
import com.vk.sdk.b_2;
import com.vk.sdk.c_2;
import com.vk.sdk.f;

import me.apps.musicloadervk.helpers.FileHelper;

public class App extends Application {
    c_2 tokenTracker = new c_2() {
        @Override
        public void a(b_2 oldToken, b_2 newToken) {
            if(newToken == null) {
                Log.e("ACCESS_TOKEN", "Ошибочный аксес токен");
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        tokenTracker.a();
        f.a(this);
        FileHelper.init(this);
        t.a(this).a();

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
