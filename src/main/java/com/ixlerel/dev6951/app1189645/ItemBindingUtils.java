package com.ixlerel.dev6951.app1189645;

import android.database.Cursor;
import android.view.View;

/** Shows one video row of {@link FeedContract.VideosTable} in its grid cell. */
public interface ItemBindingUtils {

    /**
     * Called with the cursor already on the row, and the cursor moves on for the next cell.
     */
    void bindItem(View cell, Cursor cursor);
}
