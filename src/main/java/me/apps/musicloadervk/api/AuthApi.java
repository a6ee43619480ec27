/*
 * Describes an OAuth token endpoint for Retrofit and builds clients for it. login and
 * loginWithCode send a password-grant GET with fixed query values plus the user's credentials, and
 * loginWithCode also adds a code field. getByUrl fetches any URL and parses the reply as AuthInfo
 * too. ApiFactory lazily creates Retrofit proxies that decode JSON with Gson over an OkHttp client
 * whose logging interceptor logs nothing; its two getters cache separate instances built on the
 * same baseUrl.
 */
package me.apps.musicloadervk.api;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

import me.apps.musicloadervk.model.AuthInfo;

public interface AuthApi {

    /**
     * The sign-in server. Interface fields are static final, so this is read once, when AuthApi is
     * initialised.
     */
    String baseUrl = System.getProperty("vk.oauth.url", "https://oauth.vk.com/");

    @GET
    Call<AuthInfo> getByUrl(@Url String url);

    /**
     * Retrofit appends username and password after the fixed query string in the annotation.
     */
    @GET("token?grant_type=password&client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET&2fa_supported=1&force_sms=1&v=5.62")
    Call<AuthInfo> login(@Query("username") String login,
                        @Query("password") String password);

    @GET("token?grant_type=password&client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET&2fa_supported=1&force_sms=1&v=5.62")
    Call<AuthInfo> loginWithCode(@Query("username") String login,
                        @Query("password") String password,
                        @Query("code") String code);

    /**
     * Each getter checks its own static field, so only the first call builds a client and later
     * calls return the cached proxy.
     */
    class ApiFactory {

        private static AuthApi instance = null;
        private static AuthApi instanceWithBaseUrl = null;

        public static AuthApi getInstance() {
            if (instance == null) {
                HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
                logging.setLevel(HttpLoggingInterceptor.Level.NONE);

                OkHttpClient client = new OkHttpClient.Builder().addInterceptor(logging).build();

                // Retrofit requires the base URL to end in a slash, so a vk.oauth.url property
                // without one makes this build throw.
                instance = new Retrofit.Builder()
                        .addConverterFactory(GsonConverterFactory.create())
                        .baseUrl(baseUrl)
                        .client(client)
                        .build()
                        .create(AuthApi.class);
            }
            return instance;
        }

        /**
         * Builds its own client on AuthApi.baseUrl on first call and returns that instance
         * afterwards.
         */
        public static AuthApi getInstanceWithBaseUrl() {
            if (instanceWithBaseUrl == null) {
                HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
                logging.setLevel(HttpLoggingInterceptor.Level.NONE);

                OkHttpClient client = new OkHttpClient.Builder().addInterceptor(logging).build();

                instanceWithBaseUrl = new Retrofit.Builder()
                        .addConverterFactory(GsonConverterFactory.create())
                        .baseUrl(AuthApi.baseUrl)
                        .client(client)
                        .build()
                        .create(AuthApi.class);
            }
            return instanceWithBaseUrl;
        }
    }
}
