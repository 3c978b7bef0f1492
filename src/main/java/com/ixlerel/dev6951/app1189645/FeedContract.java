/*
 * Holds the shared names of the feed provider's authority and of its videos table, content URI and
 * columns, used by the loader that writes rows and by the screens and binders that read them.
 */
package com.ixlerel.dev6951.app1189645;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Names of the feed provider's table and columns.
 */
public final class FeedContract {

    public static final String AUTHORITY = "com.ixlerel.dev6951.app1189645.feed";

    /** One row per channel and video. */
    public static final class VideosTable implements BaseColumns {
        public static final String TABLE_NAME = "videos";
        public static final Uri contentUri = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

        /**
         * CHANNEL_ID holds YouTubeActivityBase's number for a feed URL, and together with VIDEO_ID
         * it is unique per row. PUBLISHED keeps the API's publishedAt text, and LAST_UPDATE keeps
         * the load time from DateUtils.
         */
        public static final String CHANNEL_ID = "channel_id";
        public static final String VIDEO_ID = "video_id";
        public static final String TITLE = "title";
        public static final String THUMBNAIL_URL = "thumbnail_url";
        public static final String PUBLISHED = "published";
        public static final String LAST_UPDATE = "last_update";
    }
}
