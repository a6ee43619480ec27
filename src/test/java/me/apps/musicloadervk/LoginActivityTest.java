/*
 * Robolectric tests for LoginActivity, which signs in through an activity it starts for a result
 * rather than through a form. Each test first gives the package a signature. The tests then check
 * the logged fingerprint, the request the button starts, how cancelled and successful results are
 * handled, and that an existing session skips the screen.
 */
package me.apps.musicloadervk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import vkstub.VkApi;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Before
    public void signThePackage() throws Exception {
        // Under Robolectric the app's package has no signature until the host gives it one.
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo info = pm.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0);
        // The signature's bytes are given as a hex string.
        info.signatures = new Signature[]{new Signature("0102")};
        shadowOf(pm).installPackage(info);
    }

    private static String lastLog(String tag) {
        // The newest entry for the tag; this fails with an index error if nothing was logged under
        // it.
        return ShadowLog.getLogsForTag(tag).get(ShadowLog.getLogsForTag(tag).size() - 1).msg;
    }

    @Test
    public void vkSignInResultOpensMain() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // SHA-1 of the signature's bytes 01 02
        assertEquals("0CA623E2855F2C75C842AD302FE820E41B4D197D", lastLog("FINGER"));
        // The click starts another activity for a result; its intent is then fed back with each
        // result code.
        activity.loginButton.performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(com.vk.sdk.f.ACTION_SIGN_IN, request.intent.getAction());

        // A cancelled result logs ERROR under AUTH and keeps the activity open, and a back press
        // doesn't close it either.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals("ERROR", lastLog("AUTH"));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        // A successful result carries the token and user id as extras, which finishes the activity
        // and opens MainActivity as user 1001.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra("access_token", VkApi.tokenFor(1001)).putExtra("user_id", "1001"));
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1001", com.vk.sdk.b_2.d().c);
    }

    @Test
    public void signedInUserSkipsTheButton() {
        // A session made before the activity is built sends it straight on to MainActivity.
        Host.signIn(1001);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
