/*
 * Serves as the base for the feed screens. Subclasses supply the feed URL, adapter, item binding,
 * refresh callbacks and grid settings. This class builds the grid, fills it from the provider rows
 * stored under this feed's channel number, and asks YouTubeService to load pages. Progress comes
 * back as two broadcasts: FEED_STARTING calls onRefreshStarted, and FEED_PROCESSED re-queries the
 * rows and then calls onRefreshFinished. The rows are matched by getChannelId, the same number
 * passed with each load request.
 */
package com.ixlerel.dev6951.app1189645;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import com.ixlerel.dev6951.app1189645.FeedContract.VideosTable;

/**
 * A screen that shows one YouTube feed as a grid of videos, loaded by {@link YouTubeService} into
 * {@link VideosTable}.
 */
public abstract class YouTubeActivityBase extends AndromoActivity {

    static final String FEED_STARTING = "com.ixlerel.dev6951.app1189645.intent.action.FEED_STARTING";
    static final String FEED_PROCESSED = "com.ixlerel.dev6951.app1189645.intent.action.FEED_PROCESSED";

    protected RecyclerView recyclerView;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits only the two actions, so any intent that is not FEED_STARTING is
            // FEED_PROCESSED.
            if (FEED_STARTING.equals(intent.getAction())) {
                onRefreshStarted();
            } else {
                // Re-querying before onRefreshFinished lets the subclass see the new rows when
                // that callback runs.
                showRows();
                onRefreshFinished();
            }
        }
    };

    protected void setContentView() {
        setContentView(R.layout.youtube_main);
    }

    protected abstract String getFeedUrl();

    protected abstract RecyclerView.Adapter createAdapter();

    public abstract ItemBindingUtils getItemBindingUtils();

    protected abstract void onRefreshStarted();

    protected abstract void onRefreshFinished();

    protected abstract int getLayoutStyle();

    protected abstract int getLayoutColumns();

    protected abstract int getLayoutMinSpans();

    protected abstract int getLayoutMaxSpansPortrait();

    protected abstract int getLayoutMaxSpansLandscape();

    protected abstract float getLayoutMinSpanSize();

    protected abstract float getLayoutMaxSpanSize();

    protected abstract boolean getLayoutMatchNaturalSpanSize();

    protected abstract int getDecorationType();

    protected abstract float getDecorationSize();

    protected abstract boolean getHandleCustomWindowColor();

    protected abstract boolean isDetailActivity();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();

        Configuration configuration = getResources().getConfiguration();
        // The column count is the number of minimum-size spans that fit the width, capped at the
        // orientation's maximum and then raised to the minimum. For example, 411 dp wide with 180
        // dp spans fits 2; under a maximum of 3 and a minimum of 1 it stays 2.
        int maxSpans = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                ? getLayoutMaxSpansLandscape() : getLayoutMaxSpansPortrait();
        int fitting = (int) (configuration.screenWidthDp / getLayoutMinSpanSize());
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, Math.max(getLayoutMinSpans(), Math.min(maxSpans, fitting))));
        if (getDecorationType() == 1) {
            // Half the gap goes on every side of every cell, so two neighbours sit a full gap
            // apart and the outer edges get half. For example, 8 dp at density 2 is 16 px, which
            // puts 8 px on each side.
            final int half = DensityUtils.dpToPx(this, getDecorationSize()) / 2;
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    outRect.set(half, half, half, half);
                }
            });
        }
        // The adapter is set before showRows, which casts it to AspectRatioAdapter, so
        // createAdapter has to return one.
        recyclerView.setAdapter(createAdapter());
        showRows();

        IntentFilter filter = new IntentFilter(FEED_STARTING);
        filter.addAction(FEED_PROCESSED);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // From Android 13, a receiver registered at runtime must state whether other apps may send
        // to it; this one is not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }

        // A feed that was never refreshed loads now; later the stored rows show until the user refreshes.
        if (!getSharedPreferences("com.ixlerel.dev6951.app1189645.YouTubeRefreshDates", MODE_PRIVATE).contains(String.valueOf(getChannelId()))) {
            reloadFeed();
        }
    }

    @Override
    protected void onDestroy() {
        // Swapping in null on the next line closes the last cursor the adapter holds.
        unregisterReceiver(receiver);
        ((AspectRatioAdapter) recyclerView.getAdapter()).swapCursor(null);
        super.onDestroy();
    }

    /** A stable number for this screen's feed. */
    long getChannelId() {
        // String.hashCode is fixed for a given text, so the same feed URL gives the same number in
        // every run and its stored rows are found again. The int can be negative.
        return getFeedUrl().hashCode();
    }

    /**
     * Each call runs a new query and hands the cursor to the adapter, which closes the previous
     * one.
     */
    private void showRows() {
        ((AspectRatioAdapter) recyclerView.getAdapter()).swapCursor(getContentResolver().query(VideosTable.contentUri, null,
                VideosTable.CHANNEL_ID + " = ?", new String[] {String.valueOf(getChannelId())}, VideosTable.PUBLISHED + " DESC"));
    }

    protected void loadFeed(boolean nextPage, boolean removeItemsNotInFeed) {
        // The service receives the feed URL and channel number. nextPage asks for the page after
        // the stored token, and removeItemsNotInFeed is passed on for the service to act on.
        startService(new Intent(this, YouTubeService.class)
                .putExtra("URL", getFeedUrl())
                .putExtra("CHANNEL_ID", getChannelId())
                .putExtra("NEXT_PAGE", nextPage)
                .putExtra("REMOVE_ITEMS_NOT_IN_FEED", removeItemsNotInFeed));
    }

    protected void reloadFeed() {
        // A reload starts from the first page and asks for rows no longer in the feed to be
        // removed.
        loadFeed(false, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the refresh item is handled here; anything else, Up included, goes on to
        // AndromoActivity.
        if (item.getItemId() == R.id.refresh) {
            reloadFeed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
