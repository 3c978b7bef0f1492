package com.ixlerel.dev6951.app1189645;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlerel.dev6951.app1189645.FeedContract.VideosTable;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Binds the title, and the thumbnail fetched off the main thread; the cell's placeholder colour shows
 * until it comes.
 */
public class DefaultItemBindingUtils implements ItemBindingUtils {

    @Override
    public void bindItem(View cell, Cursor cursor) {
        ((TextView) cell.findViewById(R.id.title)).setText(cursor.getString(cursor.getColumnIndexOrThrow(VideosTable.TITLE)));
        final ImageView thumbnail = cell.findViewById(R.id.thumbnail);
        final String url = cursor.getString(cursor.getColumnIndexOrThrow(VideosTable.THUMBNAIL_URL));
        // A cell bound again to the same video, as after each refresh, keeps the thumbnail it has.
        if (url.equals(thumbnail.getTag()) && thumbnail.getDrawable() != null) return;
        // Cleared first, so a recycled cell doesn't show the previous video's image while this one
        // loads.
        thumbnail.setImageDrawable(null);
        // The tag records which URL the cell now wants, and the finished load checks it.
        thumbnail.setTag(url);
        // Fetches run on the shared AsyncTask pool, in parallel and off the main thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try (InputStream in = new URL(url).openStream()) {
                    // decodeStream gives null for data that isn't an image, which also leaves the
                    // placeholder.
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    // the placeholder stays
                }
                final Bitmap loaded = bitmap;
                // Posted because views may only be changed on the main thread.
                thumbnail.post(new Runnable() {
                    @Override
                    public void run() {
                        // A recycled cell may show another video by now.
                        if (loaded != null && url.equals(thumbnail.getTag())) thumbnail.setImageBitmap(loaded);
                    }
                });
            }
        });
    }
}
