/*
 * Robolectric tests for AuthActivity's sign-in form, run against the sign-in server that Host
 * starts. Each test fills the login and password fields and clicks the enter button. It then
 * checks where the result shows up: toasts, field errors, the switch to the code step, and the
 * stored token and user id. Waits go through Host.await, because server replies are finished on
 * the main looper.
 */
package me.apps.musicloadervk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;

import me.apps.musicloadervk.helpers.PlaybackState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import vkstub.VkApi;

@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest {
    /**
     * Rebuilt before each test, after the server is up.
     */
    AuthActivity activity;

    @Before
    public void open() throws Exception {
        // Starts the server once per JVM; later calls do nothing.
        Host.startServer();
        activity = Robolectric.buildActivity(AuthActivity.class).setup().get();
    }

    private void submit(String login, String password) {
        activity.loginField.setText(login);
        activity.passwordField.setText(password);
        // The same enter button also sends the code step, so these tests reuse it after switching
        // layouts.
        activity.enterButton.performClick();
    }

    private void awaitToast(String text) throws InterruptedException {
        // Polls, because the server's answer, and with it the toast, arrives asynchronously.
        Host.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private void assertOpenedMain() throws InterruptedException {
        // Waits for the activity to finish, then checks that the intent it started points at
        // MainActivity.
        Host.await(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void appStartsWithNoSessionAndTheLauncherShowsTheForm() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof App);
        assertEquals(AuthActivity.class.getName(),
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName());
        assertFalse(com.vk.sdk.f.d());
        // The Downloads folder already exists after app start-up alone, before any sign-in.
        assertTrue(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).isDirectory());
        assertEquals(View.VISIBLE, activity.loginLayout.getVisibility());
        assertEquals(View.GONE, activity.verificationLayout.getVisibility());
    }

    @Test
    public void passwordSignInStoresTheTokenAndOpensMain() throws Exception {
        // The login has spaces at both ends and still signs in as user 1001.
        submit(" ivan@example.com ", "music2017");
        assertOpenedMain();
        String token = VkApi.tokenFor(1001);
        // The same token and user id must appear in PlaybackState, in default preferences under
        // access_token and user_id, and in the SDK.
        assertEquals(token, PlaybackState.accessToken);
        assertEquals(1001, PlaybackState.userId);
        assertEquals(token, PreferenceManager.getDefaultSharedPreferences(activity).getString("access_token", null));
        assertEquals(1001, PreferenceManager.getDefaultSharedPreferences(activity).getLong("user_id", 0));
        assertEquals(token, com.vk.sdk.b_2.d().a);
        assertEquals("1001", com.vk.sdk.b_2.d().c);
    }

    @Test
    public void fieldChecksMarkTheFieldsAndSendNothing() throws Exception {
        // A blank login and a three-character password both get field errors, and nothing reaches
        // the server.
        submit("  ", "abc");
        assertNotNull(activity.loginField.getError());
        assertNotNull(activity.passwordField.getError());
        // A four-character password passes the local check, so both errors clear, and the server's
        // rejection arrives as a toast instead.
        submit("nobody@example.com", "abcd");
        assertNull(activity.loginField.getError());
        assertNull(activity.passwordField.getError());
        awaitToast("Неверный логин или пароль");
        assertFalse(activity.isFinishing());
    }

    @Test
    public void noNetworkShowsItsToast() {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the toast is checked right after the click, without waiting.
        shadowOf(manager).setActiveNetworkInfo(null);
        submit("ivan@example.com", "music2017");
        assertEquals("Нет соединения с интернетом", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void twoFactorAccountPassesTheCodeStep() throws Exception {
        submit("+79990001122", "twofactor");
        Host.await(() -> activity.verificationLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.loginLayout.getVisibility());
        assertEquals("Введите код, полученный по смс", activity.verificationHint.getText().toString());
        assertEquals("ОТПРАВИТЬ", activity.enterButton.getText().toString());
        // The redirect address saved for the code step points at the server's validate page.
        assertTrue(PlaybackState.redirectUri.startsWith(System.getProperty(VkApi.URL_PROPERTY) + "validate?sid="));

        activity.codeField.setText("12345");
        // A five-digit code is rejected on the spot, while a wrong six-digit code goes to the
        // server and needs a wait.
        activity.enterButton.performClick();
        assertEquals("Код должен состоять из 6 цифр", ShadowToast.getTextOfLatestToast());
        activity.codeField.setText("654321");
        activity.enterButton.performClick();
        awaitToast("Неверный код");

        // Back from the code step returns to the form instead of leaving the activity.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.loginLayout.getVisibility());
        assertEquals(View.GONE, activity.verificationLayout.getVisibility());
        assertEquals("ВХОД", activity.enterButton.getText().toString());
        assertFalse(activity.isFinishing());

        // A second attempt, this time with the accepted code, signs in as user 1002.
        submit("+79990001122", "twofactor");
        Host.await(() -> activity.verificationLayout.getVisibility() == View.VISIBLE);
        activity.codeField.setText("123456");
        activity.enterButton.performClick();
        assertOpenedMain();
        assertEquals("1002", com.vk.sdk.b_2.d().c);
    }

    @Test
    public void signedInUserSkipsTheForm() throws Exception {
        // Signing in through Host before the activity is built makes it skip the form.
        Host.signIn(1001);
        activity = Robolectric.buildActivity(AuthActivity.class).setup().get();
        assertOpenedMain();
    }
}
