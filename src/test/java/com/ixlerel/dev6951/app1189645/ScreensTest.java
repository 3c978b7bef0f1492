/*
 * Parameterized Robolectric tests that run the same user-level checks on each of the eight
 * YouTubeActivityBase screens, on a 320×200 dp display unless a test changes the qualifiers.
 * Host.startApi runs before each test and Host.stopApi after it. open() builds the screen, calls
 * Host.runServices and lets the main looper run for a second, so loaded rows reach the list before
 * a check. The tests then drive touches, menu items and clicks, and check the grid, the two
 * spinners, the started intents and services, the stored rows and toasts.
 */
package com.ixlerel.dev6951.app1189645;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.widget.BottomSwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ixlerel.dev6951.app1189645.FeedContract.VideosTable;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** What a user does on the eight list screens, tried on every screen, with the API stand-in serving their feeds. */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h200dp")
public class ScreensTest {

    /**
     * {0} puts the screen class into each run's name, so a failure shows which screen it came
     * from.
     */
    @Parameters(name = "{0}")
    public static List<Object[]> screens() {
        return Arrays.asList(new Object[][] {{Youtube_1613487097_0ec4144ab8.class}, {Youtube_1613487862_e0043ed968.class},
            {Youtube_1613487918_1b6dd018ef.class}, {Youtube_1613487991_0af493aff3.class}, {Youtube_1613488054_d3c29c9c5a.class},
            {Youtube_1613488121_bdfdea2add.class}, {Youtube_1613488267_80d1a46d2e.class}, {Youtube_1613488348_19e5414452.class}});
    }

    /**
     * This run's screen class. Every build in the tests uses it, so each test runs once for each
     * class listed in screens().
     */
    private final Class<? extends YouTubeActivityBase> screen;
    /**
     * Robolectric builds a new application for each test, so connectivity or data changes made
     * through this context do not carry over to the next test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    public ScreensTest(Class<? extends YouTubeActivityBase> screen) {
        this.screen = screen;
    }

    @Before
    public void setUp() throws Exception {
        Host.startApi();
        // A person touches the screen: touch mode, in which no cell holds the focus that the list would scroll to.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    @After
    public void tearDown() {
        Host.stopApi();
    }

    /**
     * setup() takes the activity through create, start, resume and visible. The services it
     * started are then handed to Host.runServices, and one second of virtual looper time lets
     * results posted back to the main thread reach the adapter.
     */
    private YouTubeActivityBase open() {
        YouTubeActivityBase activity = Robolectric.buildActivity(screen).setup().get();
        Host.runServices();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    /**
     * Counts adapter items rather than laid-out children, so rows scrolled out of view still
     * count.
     */
    private static int count(YouTubeActivityBase activity) {
        return activity.recyclerView.getAdapter().getItemCount();
    }

    @Test
    public void opensWithItsTitleAndItsFeedsVideos() throws Exception {
        YouTubeActivityBase activity = open();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(activity.getActivityTitleForAnalytics(), toolbar.getTitle());
        int videos = count(activity);
        assertTrue(videos >= 5);
        View cell = activity.recyclerView.getChildAt(0);
        assertFalse(((TextView) cell.findViewById(R.id.title)).getText().toString().isEmpty());
        ImageView thumbnail = cell.findViewById(R.id.thumbnail);
        // The thumbnail must be 16:9 to within 16 of the cross products. For a width of 160 px, 9
        // × 160 = 1440, so 16 × height may run from 1424 to 1456, a height of 89 to 91 px.
        assertEquals(16 * thumbnail.getHeight(), 9 * thumbnail.getWidth(), 16);
        // The gap from the first cell's right edge to the second cell's left edge must be 4 dp.
        // This needs both cells on one row, which the four-span grid at this size gives.
        assertEquals(DensityUtils.dpToPx(activity, 4), activity.recyclerView.getChildAt(1).getLeft() - cell.getRight());
        // The thumbnail comes from the stand-in off the main thread.
        for (int wait = 0; wait < 250 && thumbnail.getDrawable() == null; wait++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(thumbnail.getDrawable() instanceof BitmapDrawable);

        // Opened again, the screen shows the stored rows and loads nothing.
        YouTubeActivityBase again = Robolectric.buildActivity(screen).setup().get();
        // A null here means the rebuilt screen started no service, so its count below comes from
        // the stored rows alone.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertEquals(videos, count(again));
    }

    @Test
    public void pullDownAndRefreshReload() throws Exception {
        YouTubeActivityBase activity = open();
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_container);
        long now = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 20, 0));
        // A 380 px downward drag in ten 40 px steps, starting from y = 20.
        for (int y = 40; y <= 400; y += 40) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 400, 0));
        shadowOf(getMainLooper()).idle();
        // Robolectric runs the spinner's animation but not the spinner view's own end hook, which Android calls
        // when it ends, and which tells the screen to refresh.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        animationEnd.invoke(swipe.getChildAt(1));
        assertTrue(swipe.isRefreshing());
        // peek leaves the intent queued. NEXT_PAGE must be false, a first-page load, and the
        // default of true makes a missing extra fail as well.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService().getBooleanExtra("NEXT_PAGE", true));
        Host.runServices();
        // After the load has run, the spinner must be off again.
        assertFalse(swipe.isRefreshing());

        shadowOf(activity).clickMenuItem(R.id.refresh);
        // getNextStartedService takes the refresh intent off the queue. The service then runs by
        // hand on the test thread, so whatever it posts to the main thread waits until the looper
        // runs.
        Intent reload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(YouTubeService.class, reload).create().get().onHandleIntent(reload);
        // Thumbnails that arrive meanwhile may be queued ahead of FEED_STARTING: run tasks until the spinner shows.
        for (int task = 0; task < 50 && !swipe.isRefreshing() && !shadowOf(getMainLooper()).isIdle(); task++) {
            shadowOf(getMainLooper()).runOneTask();
        }
        assertTrue(swipe.isRefreshing());
        // Running the remaining tasks delivers the end of the load, which must hide the spinner.
        shadowOf(getMainLooper()).idle();
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void pullUpAtTheEndLoadsTheNextPage() {
        YouTubeActivityBase activity = open();
        int firstPage = count(activity);
        // Scrolls 10000 px at a time until the list can go no further down, idling a second after
        // each step so layout and posted work can settle.
        while (activity.recyclerView.canScrollVertically(1)) {
            activity.recyclerView.scrollBy(0, 10000);
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        BottomSwipeRefreshLayout bottom = activity.findViewById(R.id.bottom_swipe_container);
        long now = SystemClock.uptimeMillis();
        // A 130 px upward drag, from y = 130 to the top, spread over one second.
        bottom.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 130, 0));
        bottom.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_MOVE, 100, 0, 0));
        bottom.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, 100, 0, 0));
        assertTrue(bottom.b);
        View progress = bottom.getChildAt(1);
        // Child 1 of the bottom layout must show while the next page loads.
        assertEquals(View.VISIBLE, progress.getVisibility());
        Host.runServices();
        // After the services have run, the list must hold more rows than the first page alone.
        assertTrue(count(activity) > firstPage);
        // Two seconds of looper time let the bottom indicator finish and hide.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(bottom.b);
        assertEquals(View.GONE, progress.getVisibility());
        // The last row of the first page ended at the list's bottom, and now stands 64 dp above it.
        RecyclerView.LayoutManager grid = activity.recyclerView.getLayoutManager();
        assertEquals(activity.recyclerView.getHeight() - DensityUtils.dpToPx(activity, 64), grid.getDecoratedBottom(grid.findViewByPosition(firstPage - 1)));
    }

    @Test
    public void gridSpansFollowOrientationAndWidth() {
        // 4 spans at the class's 320 dp portrait size.
        assertEquals(4, spans());
        // In landscape at 1000 dp, 1000 / 180 = 5.5, so five spans of 180 dp fit and none are cut.
        RuntimeEnvironment.setQualifiers("w1000dp-h600dp-land");
        assertEquals(5, spans());
        // Five in landscape, cut to the four spans of 180 dp that fit.
        RuntimeEnvironment.setQualifiers("w800dp-h600dp-land");
        assertEquals(4, spans());
    }

    /**
     * setQualifiers only affects activities built after it, so each call builds a fresh screen to
     * read the span count.
     */
    private int spans() {
        return ((GridLayoutManager) Robolectric.buildActivity(screen).setup().get().recyclerView.getLayoutManager()).getSpanCount();
    }

    @Test
    public void tappingAVideoOpensIt() {
        YouTubeActivityBase activity = open();
        activity.recyclerView.getChildAt(0).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The first cell must be the channel's newest video. PUBLISHED holds ISO timestamps, which
        // sort as text in time order, so the first row of the descending query is the latest.
        try (Cursor newest = context.getContentResolver().query(VideosTable.contentUri, new String[] {VideosTable.VIDEO_ID}, "channel_id = ?",
                new String[] {String.valueOf(activity.getChannelId())}, VideosTable.PUBLISHED + " DESC")) {
            newest.moveToFirst();
            assertEquals("https://www.youtube.com/watch?v=" + newest.getString(0), view.getDataString());
        }
    }

    @Test
    public void upOpensTheLauncher() {
        YouTubeActivityBase activity = open();
        // The action bar must show Up, or there would be no home item to press.
        assertTrue((activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withNoConnectionItToastsIt() {
        // A null active network is how the connectivity shadow reports no connection. It is set
        // before open() so that the screen's first load already sees it.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        YouTubeActivityBase activity = open();
        assertEquals(context.getString(R.string.no_data_connection), ShadowToast.getTextOfLatestToast());
        // With nothing loaded, the list must stay empty.
        assertEquals(0, count(activity));
    }
}
