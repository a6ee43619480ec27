// Stand-in for VK's API servers, which can't be reached here. It answers each API method that the
// app calls, for the holder of a token, from the data file vk-data.json beside it: the lists are
// computed from the request and the data, and add, delete, join and post change the data. The
// tokens it accepts are the ones that tokenFor gives (SignInServer hands them out).
package vkstub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class VkApi {
    /** The sign-in server's address; photo URLs are served from there too. */
    public static final String URL_PROPERTY = "vk.oauth.url";

    private static JSONObject data;

    private VkApi() {
    }

    /** Reads the data file anew: the stand-in's state lasts as long as the app's process. */
    public static synchronized void load() {
        try (InputStream in = VkApi.class.getResourceAsStream("vk-data.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("vk-data.json can't be read", e);
        }
    }

    private static JSONObject data() {
        if (data == null) {
            load();
        }
        return data;
    }

    /** The account with this login and password, or null. */
    public static synchronized JSONObject account(String login, String password) {
        JSONArray accounts = data().optJSONArray("accounts");
        for (int k = 0; k < accounts.length(); k++) {
            JSONObject account = accounts.optJSONObject(k);
            if (account.optString("login").equals(login) && account.optString("password").equals(password)) {
                return account;
            }
        }
        return null;
    }

    /** The access token of a user: the user id signed with the data's secret. */
    public static synchronized String tokenFor(long userId) {
        try {
            // A token is the user id, a dot and the hex SHA-256 of the secret, a colon and the id;
            // userOf checks one by recomputing it, so no list of issued tokens is kept.
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((data().optString("secret") + ":" + userId).getBytes(StandardCharsets.UTF_8));
            StringBuilder token = new StringBuilder(userId + ".");
            for (byte b : digest) {
                token.append(String.format("%02x", b));
            }
            return token.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static long userOf(String token) {
        if (token == null || token.indexOf('.') < 1) {
            return 0;
        }
        try {
            long userId = Long.parseLong(token.substring(0, token.indexOf('.')));
            return data().optJSONObject("users").has(String.valueOf(userId)) && token.equals(tokenFor(userId)) ? userId : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Answers one API call as VK does: {"response": ...} or {"error": {...}}. */
    public static synchronized JSONObject call(String method, Map<String, ?> params, String token) {
        try {
            // The v and lang parameters are ignored, though VK shapes its answers by v; every
            // method here answers in one fixed shape.
            long userId = userOf(token);
            if (userId == 0) {
                return error(5, "User authorization failed");
            }
            Object response = answer(method, params, userId);
            return response == null ? error(3, "Unknown method passed") : new JSONObject().put("response", response);
        } catch (JSONException | NumberFormatException e) {
            return error(100, "One of the parameters specified was missing or invalid: " + e.getMessage());
        }
    }

    private static Object answer(String method, Map<String, ?> params, long userId) throws JSONException {
        JSONObject user = user(userId);
        switch (method) {
            case "account.getProfileInfo":
                // Names only; VK's account.getProfileInfo also gives sex, bdate, home_town and
                // more.
                return new JSONObject().put("first_name", user.optString("first_name"))
                        .put("last_name", user.optString("last_name"));
            case "audio.get":
                return page(audioOf(number(params, "owner_id", userId)), params);
            case "audio.search": {
                // Matches q as a case-insensitive substring of artist and title, joined with a
                // newline so a query without one can't match across both; VK's auto_complete,
                // performer_only and sort are ignored.
                String query = text(params, "q").toLowerCase();
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject audio : catalogue()) {
                    if ((audio.optString("artist") + "\n" + audio.optString("title")).toLowerCase().contains(query)) {
                        found.add(audio);
                    }
                }
                return page(found, params);
            }
            case "audio.add": {
                JSONObject audio = find(number(params, "audio_id", 0), number(params, "owner_id", 0));
                if (audio == null) {
                    throw new JSONException("no such audio");
                }
                long id = 1;
                for (JSONObject other : catalogue()) {
                    id = Math.max(id, other.optLong("id") + 1);
                }
                data().getJSONArray("audio").put(new JSONObject(audio.toString()).put("id", id).put("owner_id", userId));
                prepend(user.getJSONArray("audio"), id);
                return id;
            }
            case "audio.delete":
                return number(params, "owner_id", userId) == userId
                        && remove(user.getJSONArray("audio"), number(params, "audio_id", 0)) ? 1 : 0;
            case "audio.getRecommendations": {
                // VK's target_audio, user_id and shuffle are ignored: the result is popular
                // uploads, most played first, in a genre the user owns, less those the user has by
                // artist and title.
                List<JSONObject> own = audioOf(userId);
                List<JSONObject> recommended = new ArrayList<>();
                for (JSONObject audio : popular(0)) {
                    boolean sameGenre = false;
                    boolean owned = false;
                    for (JSONObject mine : own) {
                        sameGenre |= mine.optInt("genre_id") == audio.optInt("genre_id");
                        owned |= mine.optString("artist").equals(audio.optString("artist"))
                                && mine.optString("title").equals(audio.optString("title"));
                    }
                    if (sameGenre && !owned) {
                        recommended.add(audio);
                    }
                }
                return page(recommended, params);
            }
            case "audio.getPopular":
                // VK's only_eng is ignored.
                return page(popular(number(params, "genre_id", 0)), params);
            case "newsfeed.get":
                // Answers count and items, where VK's newsfeed.get gives items, profiles, groups
                // and next_from; only friends' posts are drawn on.
                return page(news(user, params), params);
            case "wall.post": {
                JSONArray wall = user(number(params, "owner_id", userId)).getJSONArray("wall");
                // Of VK's options only message and attachments are kept, the latter as raw text;
                // friends_only, publish_date and the rest are ignored.
                JSONObject post = new JSONObject().put("id", wall.length() + 1).put("from_id", userId)
                        .put("text", text(params, "message")).put("attachments", text(params, "attachments"));
                wall.put(post);
                return new JSONObject().put("post_id", post.getInt("id"));
            }
            case "wall.get": {
                JSONArray wall = user(number(params, "owner_id", userId)).getJSONArray("wall");
                List<JSONObject> posts = new ArrayList<>();
                for (int k = wall.length() - 1; k >= 0; k--) {
                    posts.add(wall.getJSONObject(k));
                }
                return page(posts, params);
            }
            case "groups.isMember":
                return contains(user(number(params, "user_id", userId)).getJSONArray("groups"),
                        number(params, "group_id", 0)) ? 1 : 0;
            case "groups.join": {
                long group = number(params, "group_id", 0);
                if (!contains(user.getJSONArray("groups"), group)) {
                    user.getJSONArray("groups").put(group);
                }
                return 1;
            }
            case "photos.get": {
                // VK's photos.get requires album_id; it is ignored here and all the owner's photos
                // are listed.
                JSONArray photos = user(number(params, "owner_id", userId)).getJSONArray("photos");
                boolean newestFirst = "1".equals(text(params, "rev"));
                List<JSONObject> items = new ArrayList<>();
                for (int k = 0; k < photos.length(); k++) {
                    String url = System.getProperty(URL_PROPERTY, "https://oauth.vk.com/") + "photos/" + photos.getString(k);
                    items.add(newestFirst ? 0 : items.size(), new JSONObject().put("id", k + 1).put("photo_604", url));
                }
                return page(items, params);
            }
            default:
                return null;
        }
    }

    /** Friends' posts, of the types in filters, with their audio expanded. */
    private static List<JSONObject> news(JSONObject user, Map<String, ?> params) throws JSONException {
        List<String> types = Arrays.asList(text(params, "filters").split(","));
        JSONArray friends = user.getJSONArray("friends");
        JSONArray news = data().getJSONArray("news");
        List<JSONObject> items = new ArrayList<>();
        for (int k = 0; k < news.length(); k++) {
            JSONObject post = news.getJSONObject(k);
            if (!contains(friends, post.getLong("source_id")) || !(types.contains(post.getString("type")) || types.contains(""))) {
                continue;
            }
            JSONObject item = new JSONObject(post.toString());
            if (post.has("audio")) {
                List<JSONObject> audio = new ArrayList<>();
                JSONArray ids = post.getJSONArray("audio");
                for (int j = 0; j < ids.length(); j++) {
                    audio.add(find(ids.getLong(j), post.getLong("source_id")));
                }
                item.put("audio", page(audio, null));
            }
            items.add(item);
        }
        return items;
    }

    /** The public uploads, most played first, of one genre unless genre is 0. */
    private static List<JSONObject> popular(long genre) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject audio : catalogue()) {
            if (audio.optLong("owner_id") < 0 && (genre == 0 || audio.optLong("genre_id") == genre)) {
                list.add(audio);
            }
        }
        list.sort((x, y) -> Long.compare(y.optLong("plays"), x.optLong("plays")));
        return list;
    }

    private static List<JSONObject> audioOf(long userId) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray ids = user(userId).getJSONArray("audio");
        for (int k = 0; k < ids.length(); k++) {
            list.add(find(ids.getLong(k), userId));
        }
        return list;
    }

    private static List<JSONObject> catalogue() {
        JSONArray audio = data().optJSONArray("audio");
        List<JSONObject> list = new ArrayList<>();
        for (int k = 0; k < audio.length(); k++) {
            list.add(audio.optJSONObject(k));
        }
        return list;
    }

    private static JSONObject find(long id, long ownerId) {
        for (JSONObject audio : catalogue()) {
            if (audio.optLong("id") == id && audio.optLong("owner_id") == ownerId) {
                return audio;
            }
        }
        return null;
    }

    private static JSONObject user(long userId) throws JSONException {
        return data().getJSONObject("users").getJSONObject(String.valueOf(userId));
    }

    /** {"count": all, "items": the first `count` of them}. */
    private static JSONObject page(List<JSONObject> list, Map<String, ?> params) throws JSONException {
        // Only count is honoured: offset, which VK's list methods skip first, is ignored.
        long count = params == null ? list.size() : number(params, "count", list.size());
        JSONArray items = new JSONArray();
        for (int k = 0; k < list.size() && k < count; k++) {
            items.put(list.get(k));
        }
        return new JSONObject().put("count", list.size()).put("items", items);
    }

    private static String text(Map<String, ?> params, String key) {
        Object value = params.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    private static long number(Map<String, ?> params, String key, long fallback) {
        String value = text(params, key);
        return value.isEmpty() ? fallback : Long.parseLong(value);
    }

    private static boolean contains(JSONArray ids, long id) {
        for (int k = 0; k < ids.length(); k++) {
            if (ids.optLong(k) == id) {
                return true;
            }
        }
        return false;
    }

    private static boolean remove(JSONArray ids, long id) {
        for (int k = 0; k < ids.length(); k++) {
            if (ids.optLong(k) == id) {
                ids.remove(k);
                return true;
            }
        }
        return false;
    }

    private static void prepend(JSONArray ids, long id) throws JSONException {
        for (int k = ids.length(); k > 0; k--) {
            ids.put(k, ids.get(k - 1));
        }
        ids.put(0, id);
    }

    private static JSONObject error(int code, String message) {
        try {
            return new JSONObject().put("error", new JSONObject().put("error_code", code).put("error_msg", message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
