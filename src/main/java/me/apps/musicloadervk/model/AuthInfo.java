/*
 * Gson fills these from the access_token and user_id keys; only getters exist.
 */
package me.apps.musicloadervk.model;

import com.google.gson.annotations.SerializedName;

import lombok.Getter;

@Getter
public class AuthInfo {

    @SerializedName("access_token") private String accessToken;
    @SerializedName("user_id") private long userId;

}
