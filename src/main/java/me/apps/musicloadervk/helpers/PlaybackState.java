package me.apps.musicloadervk.helpers;

/**
 * Static values shared across the app for the life of the process.
 */
public class PlaybackState {

    public static String accessToken = "";
    public static long userId = 0;

    public static void setAccessToken(String accessToken) {
        PlaybackState.accessToken = accessToken;
    }

    public static void setUserId(long userId) {
        PlaybackState.userId = userId;
    }

    /**
     * The redirect URI of the last sign-in that asked for a code.
     */
    public static String redirectUri;
}
