/*
 * Shows one YouTube feed as a grid screen on top of YouTubeActivityBase, taking its layout, feed
 * URL and title from resources and its fixed grid limits from the getters below. onCreate finds
 * the optional top and bottom swipe containers and routes their pulls into the base class's
 * loading. onRefreshStarted and onRefreshFinished then drive the indicators, skipping any
 * container that onCreate did not find.
 */
package com.ixlerel.dev6951.app1189645;

import android.os.Bundle;
import android.support.v4.widget.BottomSwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;

public class Youtube_1613488348_19e5414452 extends YouTubeActivityBase {

    /**
     * Static, so all instances of this class share one checker; isParentReachable hands it the
     * current activity and the "material" key.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();


    @Override
    protected boolean isParentReachable() {
        return Youtube_1613488348_19e5414452.parentChecker.isReachable(this, "material");
    }


    public String[] getParentClassNamesArray() {
        return this.getResources()
            .getStringArray(R.array.activity_000_classes)
        ;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Youtube_1613488348_19e5414452_activity_title);
    }

    private SwipeRefreshLayout swipeContainer;
    private BottomSwipeRefreshLayout bottomSwipeContainer;
    /**
     * Static and created on first use by getItemBindingUtils, so one helper object is reused by
     * every instance of this class while the class stays loaded.
     */
    private static DefaultItemBindingUtils itemBindingUtils;

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.youtube_main);
    }

    @Override
    public ItemBindingUtils getItemBindingUtils() {
        if (itemBindingUtils == null) {
            itemBindingUtils = new DefaultItemBindingUtils();
        }
        return itemBindingUtils;
    }

    @Override
    protected final String getFeedUrl() {
        return this.getString(R.string.Youtube_1613488348_19e5414452_youtube_feed_url);
    }

    @Override
    protected final void onRefreshFinished() {
        // Null when the layout has no swipe_container or onCreate has not run yet; the check keeps
        // a refresh callback from failing in that case.
        if (this.swipeContainer != null) {
            this.swipeContainer.setRefreshing(false);
        }
        // The bottom indicator is handled only when the container exists, its b field is true and
        // the base class's recyclerView is set; otherwise it is left alone.
        if (this.bottomSwipeContainer != null && this.bottomSwipeContainer.b && this.recyclerView != null) {
            // After a short delay, hide the bottom indicator and scroll down by 64dp
            this.recyclerView.postDelayed(new Runnable() {
                // Runs on the UI thread 350 ms after posting, so the bottom indicator stays up
                // briefly before it is cleared and the list moves.
                public final void run() {
                    Youtube_1613488348_19e5414452.this.bottomSwipeContainer.setRefreshing(false);
                    Youtube_1613488348_19e5414452.this.recyclerView.smoothScrollBy(0, DensityUtils.dpToPx(Youtube_1613488348_19e5414452.this, 64.0f));
                }
            }, 350);
        }
    }

    @Override
    protected final void onRefreshStarted() {
        if (this.swipeContainer != null) {
            this.swipeContainer.setRefreshing(true);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setToolbarTitle(R.string.Youtube_1613488348_19e5414452_activity_title);

        this.swipeContainer = this.findViewById(R.id.swipe_container);
        if (this.swipeContainer != null) {
            // A top pull calls the base class's reloadFeed; a layout without swipe_container
            // leaves this gesture unwired.
            this.swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public final void onRefresh() {
                    Youtube_1613488348_19e5414452.this.reloadFeed();
                }
            });
        }
        this.bottomSwipeContainer = this.findViewById(R.id.bottom_swipe_container);
        if (this.bottomSwipeContainer != null) {
            // The bottom container's callback calls loadFeed(true, true), a different entry point
            // from the top pull's reloadFeed.
            this.bottomSwipeContainer.setOnBottomRefreshListener(new BottomSwipeRefreshLayout.a_2() {
                @Override
                public final void a() {
                    Youtube_1613488348_19e5414452.this.loadFeed(true, true);
                }
            });
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater()
            .inflate(R.menu.youtube_list_options_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Only delegates to the base class; nothing is saved here, so onCreate looks up both swipe
     * containers again after recreation.
     */
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    public void onResume() {
        super.onResume();
    }


    protected RecyclerView.Adapter createAdapter() {
        return new AspectRatioAdapter(this, "16:9");
    }

    protected int getDecorationType() {
        return 1;
    }

    protected float getDecorationSize() {
        return 4.0f;
    }

    protected int getLayoutStyle() {
        return 0;
    }

    /**
     * 4 columns and at least 4 spans, with at most 4 spans in portrait and 5 in landscape, so only
     * landscape can widen the grid, by one span.
     */
    protected int getLayoutColumns() {
        return 4;
    }

    protected int getLayoutMinSpans() {
        return 4;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "YouTube";
    }

    protected int getLayoutMaxSpansPortrait() {
        return 4;
    }

    protected int getLayoutMaxSpansLandscape() {
        return 5;
    }

    protected float getLayoutMinSpanSize() {
        return 180.0f;
    }

    protected float getLayoutMaxSpanSize() {
        return 0.0f;
    }

    protected boolean getLayoutMatchNaturalSpanSize() {
        return true;
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    protected boolean isDetailActivity() {
        return false;
    }

    protected boolean isToolbarEnabled() {
        return true;
    }
}
