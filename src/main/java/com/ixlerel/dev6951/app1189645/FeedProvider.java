/*
 * Stores feed videos in one SQLite table and serves them through the ContentProvider calls that
 * FeedLoader and the screens use. The database is opened on first use by the helper created in
 * onCreate. Every call acts on the videos table whatever URI it gets, and passes selection,
 * arguments and order straight to SQLite.
 */
package com.ixlerel.dev6951.app1189645;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.ixlerel.dev6951.app1189645.FeedContract.VideosTable;

/**
 * The app's store of loaded feed videos, a SQLite table behind {@link VideosTable#contentUri}.
 */
public class FeedProvider extends ContentProvider {

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "feed.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The unique pair of channel and video id matches FeedLoader's update-then-insert,
                // which keys rows the same way.
                db.execSQL("CREATE TABLE " + VideosTable.TABLE_NAME + " ("
                        + VideosTable._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + VideosTable.CHANNEL_ID + " INTEGER NOT NULL, "
                        + VideosTable.VIDEO_ID + " TEXT NOT NULL, "
                        + VideosTable.TITLE + " TEXT, "
                        + VideosTable.THUMBNAIL_URL + " TEXT, "
                        + VideosTable.PUBLISHED + " TEXT, "
                        + VideosTable.LAST_UPDATE + " TEXT, "
                        + "UNIQUE (" + VideosTable.CHANNEL_ID + ", " + VideosTable.VIDEO_ID + "))");
            }

            // At version 1 there is no schema change to apply.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(VideosTable.TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The new row id is appended to the URI the caller passed in.
        return ContentUris.withAppendedId(uri, helper.getWritableDatabase().insert(VideosTable.TABLE_NAME, null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(VideosTable.TABLE_NAME, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(VideosTable.TABLE_NAME, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }
}
