/*
 * Fetches YouTube Data API JSON over HTTP and upserts its videos into the feed provider, one row
 * per channel number and video id. loadChannels reads a channel's uploads playlist id and hands on
 * to loadPlaylistItems. That method and loadSearch share loadVideos, and differ only in where the
 * video id sits. Every request goes through get, which applies the URL override and turns failures
 * into errorMessage. Page tokens persist per channel in shared preferences between calls, so a
 * next-page load continues after the last successful one.
 */
package com.ixlerel.dev6951.app1189645;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.ixlerel.dev6951.app1189645.FeedContract.VideosTable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads one page of a YouTube Data API feed into {@link VideosTable}. When the system property
 * youtube.api.url is set (for example http://127.0.0.1:8089), the requests go to its scheme, host and
 * port instead of the feed URL's.
 */
public class FeedLoader {

    /** The error code of an answer that can't be read, or of no answer at all. */
    static final int ERROR_NO_ANSWER = 52;

    /** One client for every load, so that they share its connections and threads. */
    private static final OkHttpClient SHARED_CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();

    /**
     * The field is public and can be replaced; each loader starts with the shared client.
     */
    public OkHttpClient client = SHARED_CLIENT;

    /** The text that a failed load shows. */
    public String errorMessage = "";

    private final Context context;

    public FeedLoader(Context context) {
        this.context = context;
    }

    /**
     * Formats the code into the feed_error string. The code is either an HTTP status such as 403
     * or ERROR_NO_ANSWER.
     */
    public void setError(int code) {
        errorMessage = context.getString(R.string.feed_error, code);
    }

    /** Loads the uploads playlist of the channel that the feed names. */
    public boolean loadChannels(Uri uri, long channelId, ContentResolver resolver, boolean isNextPage) {
        // A false return always comes with errorMessage already set, by get or by setError.
        JSONObject answer = get(uri);
        if (answer == null) return false;
        String uploads;
        try {
            // Only the first channel item is read. An empty items array or a missing key lands in
            // the catch.
            uploads = answer.getJSONArray("items").getJSONObject(0).getJSONObject("contentDetails")
                    .getJSONObject("relatedPlaylists").getString("uploads");
        } catch (JSONException e) {
            setError(ERROR_NO_ANSWER);
            return false;
        }
        String path = uri.getPath();
        // Replaces the last path segment and the whole query: a path of /youtube/v3/channels
        // becomes /youtube/v3/playlistItems, with part=snippet and the uploads playlist id. Any
        // other parameter of the channel query is dropped.
        Uri.Builder playlist = uri.buildUpon().clearQuery()
                .path(path.substring(0, path.lastIndexOf('/') + 1) + "playlistItems")
                .appendQueryParameter("part", "snippet")
                .appendQueryParameter("playlistId", uploads);
        // The API key is the one parameter carried over.
        String key = uri.getQueryParameter("key");
        if (key != null) playlist.appendQueryParameter("key", key);
        return loadPlaylistItems(playlist.build(), channelId, resolver, isNextPage);
    }

    public boolean loadPlaylistItems(Uri uri, long channelId, ContentResolver resolver, boolean isNextPage) {
        return loadVideos(uri, channelId, resolver, isNextPage, false);
    }

    public boolean loadSearch(Uri uri, long channelId, ContentResolver resolver, boolean isNextPage) {
        return loadVideos(uri, channelId, resolver, isNextPage, true);
    }

    private boolean loadVideos(Uri uri, long channelId, ContentResolver resolver, boolean isNextPage, boolean search) {
        SharedPreferences tokens = context.getSharedPreferences("com.ixlerel.dev6951.app1189645.YouTubePageTokens", Context.MODE_PRIVATE);
        String channel = String.valueOf(channelId);
        // A first-page load ignores the stored token. A next-page load with no stored token also
        // fetches the first page.
        String token = isNextPage ? tokens.getString(channel, null) : null;
        if (token != null) uri = uri.buildUpon().appendQueryParameter("pageToken", token).build();
        JSONObject answer = get(uri);
        if (answer == null) return false;
        String now = DateUtils.getCurrentDate();
        try {
            JSONArray items = answer.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                JSONObject snippet = item.getJSONObject("snippet");
                // Search results keep the id under item.id, and playlist items keep it under
                // snippet.resourceId.
                String videoId = (search ? item.getJSONObject("id") : snippet.getJSONObject("resourceId")).getString("videoId");
                JSONObject thumbnails = snippet.getJSONObject("thumbnails");
                // The medium thumbnail is preferred. Without it, a missing default thumbnail
                // throws and fails the load.
                JSONObject thumbnail = thumbnails.has("medium") ? thumbnails.getJSONObject("medium") : thumbnails.getJSONObject("default");
                ContentValues values = new ContentValues();
                values.put(VideosTable.CHANNEL_ID, channelId);
                values.put(VideosTable.VIDEO_ID, videoId);
                values.put(VideosTable.TITLE, snippet.getString("title"));
                values.put(VideosTable.THUMBNAIL_URL, thumbnail.getString("url"));
                values.put(VideosTable.PUBLISHED, snippet.getString("publishedAt"));
                // Every row of one load gets the same timestamp.
                values.put(VideosTable.LAST_UPDATE, now);
                // The loader updates first and inserts only when no row matched. A video already
                // stored for this channel is therefore refreshed rather than duplicated against
                // the table's unique pair.
                if (resolver.update(VideosTable.contentUri, values, "channel_id = ? AND video_id = ?", new String[] {channel, videoId}) == 0) {
                    resolver.insert(VideosTable.contentUri, values);
                }
            }
        } catch (JSONException e) {
            // Rows written before the bad item stay, and the page token is not advanced.
            setError(ERROR_NO_ANSWER);
            return false;
        }
        // The token is stored only after every item is written, and commit writes before
        // returning. A feed with no nextPageToken stores null, which SharedPreferences treats as
        // removing the key, so the next next-page load starts over from the first page.
        tokens.edit().putString(channel, answer.optString("nextPageToken", null)).commit();
        return true;
    }

    /** The answer as JSON, or null with the error set. */
    private JSONObject get(Uri uri) {
        // The property is read on every call, so setting or clearing it takes effect on the next
        // request.
        String api = System.getProperty("youtube.api.url");
        if (api != null && !api.isEmpty()) {
            Uri base = Uri.parse(api);
            // Only the scheme and host:port change; the path and query, key included, are kept.
            uri = uri.buildUpon().scheme(base.getScheme()).encodedAuthority(base.getEncodedAuthority()).build();
        }
        try (Response response = client.newCall(new Request.Builder().url(uri.toString()).build()).execute()) {
            // Any status other than 200 fails, and the status itself becomes the error code.
            if (response.code() != 200) {
                setError(response.code());
                return null;
            }
            // The body has to be a JSON object; an array or plain text ends in the catch.
            return new JSONObject(response.body().string());
        } catch (IOException | JSONException e) {
            setError(ERROR_NO_ANSWER);
            return null;
        }
    }
}
