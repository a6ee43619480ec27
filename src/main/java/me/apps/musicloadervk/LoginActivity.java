/*
 * Start screen that goes straight to MainActivity when com.vk.sdk.f.d() returns true. Otherwise a
 * button passes SCOPES to com.vk.sdk.f.a. The result comes back in onActivityResult, where the d_2
 * success callback opens MainActivity and the error callback only logs. Back is swallowed.
 */
package me.apps.musicloadervk;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.a.f;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.vk.sdk.c.c_2;
import com.vk.sdk.d_2;

public class LoginActivity extends f {
    /**
     * Scope names passed as one array to com.vk.sdk.f.a when the login button is tapped.
     */
    private static final String[] SCOPES = new String[] {
                    "friends",
                    "wall",
                    "groups",
                    "photos",
                    "audio",
                    "offline"
    };

    Button loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        if(!com.vk.sdk.f.d()) {

            loginButton = (Button) findViewById(R.id.login_button);
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    com.vk.sdk.f.a(LoginActivity.this, SCOPES);
                }
            });

        } else {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
        // Runs on both branches, so it also runs after finish() in the skip-ahead path. It logs
        // the first element returned by c_2.a for this package name.
        Log.w("FINGER", c_2.a(this, getPackageName())[0]);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When com.vk.sdk.f.a returns false, the result is passed on to the superclass instead.
        if (!com.vk.sdk.f.a(requestCode, resultCode, data, new d_2<com.vk.sdk.b_2>() {
            @Override
            public void a(com.vk.sdk.b_2 res) {
                //Пользователь успешно авторизовался
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
                Log.e("AUTH", "ACCESS");
            }
            @Override
            public void a(com.vk.sdk.a.c_2 err) {
                Log.e("AUTH", "ERROR");
            }
        })) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * The empty body means Back does nothing on this screen.
     */
    @Override
    public void onBackPressed() {

    }
}
