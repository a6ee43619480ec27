package me.apps.musicloadervk.api;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

import me.apps.musicloadervk.helpers.PlaybackState;
import me.apps.musicloadervk.model.AuthInfo;

public interface AuthApi {

    /**
     * Interface fields are static final, so this copies currentTitle once, when AuthApi is
     * initialised; later changes are not seen.
     */
    String baseUrl = PlaybackState.currentTitle;

    @GET
    Call<AuthInfo> getByUrl(@Url String url);

    /**
     * Retrofit appends username and password, plus code in loginWithCode, to this fixed query
     * string.
     */
    @GET("token?grant_type=password&client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET&2fa_supported=1&force_sms=1&v=5.62")
    Call<AuthInfo> login(@Query("username") String login,
                        @Query("password") String password);

    @GET("token?grant_type=password&client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET&2fa_supported=1&force_sms=1&v=5.62")
    Call<AuthInfo> loginWithCode(@Query("username") String login,
                        @Query("password") String password,
                        @Query("code") String code);

    class ApiFactory {

        private static AuthApi instance = null;

        /**
         * Builds the client on first call and returns the same instance afterwards.
         */
        public static AuthApi getInstance() {
            if (instance == null) {
                HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
                // Level NONE means the interceptor logs nothing.
                logging.setLevel(HttpLoggingInterceptor.Level.NONE);

                OkHttpClient client = new OkHttpClient.Builder().addInterceptor(logging).build();

                instance = new Retrofit.Builder()
                        .addConverterFactory(GsonConverterFactory.create())
                        .baseUrl(System.getProperty("vk.oauth.url", "https://oauth.vk.com/"))
                        .client(client)
                        .build()
                        .create(AuthApi.class);
            }
            return instance;
        }

        /**
         * Shares the instance field with getInstance, so whichever runs first fixes the base URL
         * for both.
         */
        public static AuthApi getInstanceWithBaseUrl() {
            if (instance == null) {
                HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
                logging.setLevel(HttpLoggingInterceptor.Level.NONE);

                OkHttpClient client = new OkHttpClient.Builder().addInterceptor(logging).build();

                instance = new Retrofit.Builder()
                        .addConverterFactory(GsonConverterFactory.create())
                        .baseUrl(AuthApi.baseUrl)
                        .client(client)
                        .build()
                        .create(AuthApi.class);
            }
            return instance;
        }
    }
}
