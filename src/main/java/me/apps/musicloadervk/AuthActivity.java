/*
 * Sign-in screen that sends the typed login and password through ApiFactory's Retrofit service. On
 * success it saves the token and user id in PlaybackState, in the default SharedPreferences and in
 * an object built by com.vk.sdk.b_2.a, then replaces itself with MainActivity. When the error body
 * reports need_validation, it swaps the login layout for a code layout, and the same button then
 * sends the code with the saved login and password through loginWithCode. Which of the two layouts
 * is visible decides what the button and Back do.
 */
package me.apps.musicloadervk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.a.f;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import me.apps.musicloadervk.helpers.FileHelper;
import me.apps.musicloadervk.helpers.PlaybackState;
import me.apps.musicloadervk.model.AuthInfo;
import me.apps.musicloadervk.api.AuthApi.ApiFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthActivity extends f {
    EditText loginField;
    EditText passwordField;
    TextView verificationHint;
    EditText codeField;
    LinearLayout loginLayout;
    LinearLayout verificationLayout;
    Button enterButton;
    SharedPreferences preferences;

    /**
     * Filled by validateInput and reused by sendVerificationCode, which can only run after a
     * validated attempt has led to the code layout.
     */
    String login;
    String password;
    /**
     * Overwritten by each failed login response that has a readable JSON body. They are kept on
     * the activity so the code step and logging can read them later.
     */
    String error = "";
    String validationType = "";
    String validationSid = "";
    String redirectUri = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        bindViews();
        // bindViews runs before this check, so every view field is set even when the screen
        // finishes at once and opens MainActivity.
        if(com.vk.sdk.f.d()) {
            openMainActivity();
        }
    }

    /**
     * On invalid input this returns with the field errors left by validateInput. The values sent
     * are read and trimmed again, and they match the login and password fields that validateInput
     * just stored.
     */
    public void attemptLogin() {
        if (!validateInput()) {
            return;
        }
        requestLogin(loginField.getText().toString().trim(), passwordField.getText().toString().trim());
    }

    public void bindViews() {
        loginField = (EditText) findViewById(R.id.login_txt);

        passwordField = (EditText) findViewById(R.id.password_txt);
        verificationHint = (TextView) findViewById(R.id.verification_txt);
        codeField = (EditText) findViewById(R.id.verification_code);
        loginLayout = (LinearLayout) findViewById(R.id.login_layout);
        verificationLayout = (LinearLayout) findViewById(R.id.verification_layout);
        enterButton = (Button) findViewById(R.id.enter_btn);
        // The network check comes first and blocks both steps. The visibility pair then picks the
        // step: login visible and code hidden means a password login, and the reverse means a code
        // submit. Any other combination does nothing.
        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                if(FileHelper.isNetworkAvailable(getApplicationContext())) {
                    if(loginLayout.getVisibility() == View.VISIBLE && verificationLayout.getVisibility() == View.GONE) {
                        attemptLogin();
                    } else if(loginLayout.getVisibility() == View.GONE && verificationLayout.getVisibility() == View.VISIBLE) {
                        // Only the trimmed length is checked, and the empty case is already
                        // covered by length != 6. For example, " 12345 " trims to 5 characters and
                        // is rejected, while any six characters are sent.
                        if(codeField.getText().toString().trim().isEmpty() || codeField.getText().toString().trim().length() != 6) {
                            Toast.makeText(AuthActivity.this, "Код должен состоять из 6 цифр", Toast.LENGTH_SHORT).show();
                        } else {
                            sendVerificationCode();
                        }
                    }
                } else {
                    Toast.makeText(AuthActivity.this, "Нет соединения с интернетом", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Both fields are always checked, so both errors can show at once, and each valid field has
     * its old error cleared. The password is accepted for trimmed lengths 4 through 100 inclusive:
     * "abc" fails and "abcd" passes. The isEmpty test is already covered by the length < 4 test.
     */
    public boolean validateInput(){
        boolean valid = true;
        login = loginField.getText().toString().trim();
        password = passwordField.getText().toString().trim();

        if (login.isEmpty()) {
            loginField.setError("Введите корректный логин");
            valid = false;
        } else {
            loginField.setError(null);
        }
        if (password.isEmpty() || password.length() < 4 || password.length() > 100) {
            passwordField.setError("Длина пароля должна быть больше 4");
            valid = false;
        } else {
            passwordField.setError(null);
        }
        return valid;
    }

    /**
     * Does nothing when no view has focus, because there is no window token to pass.
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm =(InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Retrofit on Android delivers enqueue callbacks on the main thread, which is why these
     * handlers can change views and show toasts directly.
     */
    public void requestLogin(String username, String password) {
        ApiFactory.getInstance().login(username, password).enqueue(new Callback<AuthInfo>() {
            @Override
            public void onResponse(Call<AuthInfo> call, Response<AuthInfo> response) {
                if(response.isSuccessful()) {
                    // The token and user id are stored in PlaybackState, in SharedPreferences and
                    // in the map below before openMainActivity runs, so the next screen can
                    // already read them. apply() writes the preferences asynchronously.
                    PlaybackState.setAccessToken(response.body().getAccessToken());
                    PlaybackState.setUserId(response.body().getUserId());
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString(getString(R.string.access_token), response.body().getAccessToken());
                    editor.putLong(getString(R.string.user_id), response.body().getUserId());
                    editor.apply();
                    // String map for com.vk.sdk.b_2.a. The long user id is turned into text, so
                    // 12345L becomes "12345". The secret comes from a string resource.
                    Map<String, String> tokens = new HashMap<String, String>();
                    tokens.put("https_required", "1");
                    tokens.put("access_token", response.body().getAccessToken());
                    tokens.put("user_id", String.valueOf(response.body().getUserId()));
                    tokens.put("secret", getString(R.string.secret));
                    com.vk.sdk.b_2.a(tokens).e();
                    openMainActivity();
                    Log.w("AUTH_USER_ID", String.valueOf(response.body().getUserId()));
                } else {
                    try {
                        // The error body must be JSON with an "error" field. A missing field or an
                        // unreadable body shows the same toast as a failed request.
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        error = jObjError.getString("error");

                        // The checks use contains, not equals, so any error value holding these
                        // substrings matches. An error matching neither branch leaves the form as
                        // it is and shows no message.
                        if (error.contains("need_validation")) {
                            // All three getString calls come before the layout swap. If any key is
                            // missing, the JSONException jumps to the catch, and the form stays on
                            // the login step with the standard toast.
                            validationType = jObjError.getString("validation_type");
                            validationSid = jObjError.getString("validation_sid");
                            redirectUri = jObjError.getString("redirect_uri");
                            loginLayout.setVisibility(View.GONE);
                            verificationLayout.setVisibility(View.VISIBLE);
                            // For the 2fa_sms type the redirect URI is also kept in PlaybackState,
                            // and a request for it is sent through getInstanceWithBaseUrl. Any
                            // other validation type only changes the hint text.
                            if (validationType.contains("2fa_sms")) {
                                verificationHint.setText("Введите код, полученный по смс");
                                PlaybackState.redirectUri = redirectUri;
                                ApiFactory.getInstanceWithBaseUrl().getByUrl(redirectUri).enqueue(new Callback<AuthInfo>() {
                                    @Override
                                    public void onResponse(Call<AuthInfo> call, Response<AuthInfo> response) {

                                    }

                                    @Override
                                    public void onFailure(Call<AuthInfo> call, Throwable throwable) {

                                    }
                                });
                            } else {
                                verificationHint.setText("Введите код из приложения");
                            }
                            // Marks the code step on the button. onBackPressed restores the login
                            // label when it switches the layouts back.
                            enterButton.setText("ОТПРАВИТЬ");
                            Log.e("REDIRECT_URI", redirectUri);
                        } else if (error.contains("invalid_client")) {
                            Toast.makeText(AuthActivity.this, "Неверный логин или пароль", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(AuthActivity.this, "Неверный логин или пароль", Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(AuthActivity.this, "Неверный логин или пароль", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<AuthInfo> call, Throwable throwable) {
                Toast.makeText(AuthActivity.this, "Неверный логин или пароль", Toast.LENGTH_SHORT).show();
                Log.w("AUTH_RESPONSE", throwable.getMessage());
            }
        });
    }

    /**
     * Sends the login and password stored by validateInput together with the trimmed code. Success
     * follows the same storing path as requestLogin. Any failed response or network failure shows
     * the same wrong-code toast, and the error body is not read.
     */
    private void sendVerificationCode() {
        ApiFactory.getInstance().loginWithCode(login, password, codeField.getText().toString().trim()).enqueue(new Callback<AuthInfo>() {
            @Override
            public void onResponse(Call<AuthInfo> call, Response<AuthInfo> response) {
                if(response.isSuccessful()) {
                    PlaybackState.setAccessToken(response.body().getAccessToken());
                    PlaybackState.setUserId(response.body().getUserId());
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString(getString(R.string.access_token), response.body().getAccessToken());
                    editor.putLong(getString(R.string.user_id), response.body().getUserId());
                    editor.apply();
                    Map<String, String> tokens = new HashMap<String, String>();
                    tokens.put("https_required", "1");
                    tokens.put("access_token", response.body().getAccessToken());
                    tokens.put("user_id", String.valueOf(response.body().getUserId()));
                    tokens.put("secret", getString(R.string.secret));
                    com.vk.sdk.b_2.a(tokens).e();
                    openMainActivity();
                    Log.w("AUTH_USER_ID", String.valueOf(response.body().getUserId()));
                } else {
                    Toast.makeText(AuthActivity.this, "Неверный код", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<AuthInfo> call, Throwable throwable) {
                Toast.makeText(AuthActivity.this, "Неверный код", Toast.LENGTH_SHORT).show();
                Log.w("CODE_AUTH_RESPONSE", throwable.getMessage());
            }
        });
    }

    /**
     * finish() takes this screen off the back stack, so Back in MainActivity does not return to
     * the login form.
     */
    private void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * In the code step, Back returns to the login form instead of closing the screen. The
     * validation fields keep their last values until the next failed login overwrites them.
     */
    @Override
    public void onBackPressed() {
        if(verificationLayout.getVisibility() == View.VISIBLE) {
            verificationLayout.setVisibility(View.GONE);
            loginLayout.setVisibility(View.VISIBLE);
            enterButton.setText("ВХОД");
        } else {
            super.onBackPressed();
        }
    }
}
