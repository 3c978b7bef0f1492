/*
 * Drives YouTubeService directly with hand-made intents and checks the videos table, the
 * refresh-date preferences, the broadcasts and the toasts it leaves behind. Host.startApi runs
 * before each test and Host.stopApi after it. load() starts one service intent and calls
 * Host.runServices, and titles() then reads back one channel's rows, newest first. A receiver
 * registered in setUp records the action of every FEED_STARTING and FEED_PROCESSED broadcast in
 * order, so a test can check the pair that each load sends.
 */
package com.ixlerel.dev6951.app1189645;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;

import com.ixlerel.dev6951.app1189645.FeedContract.VideosTable;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class YouTubeServiceTest {

    private static final String API = "https://www.googleapis.com/youtube/v3/";
    private static final String HARBOUR = "UCk7Hb2rQxLm4Np8Wz1Vt3Ka";
    /**
     * Ten items a page, so two pages of this playlist give twenty rows.
     */
    private static final String UPLOADS = API + "playlistItems?part=snippet&maxResults=10&playlistId=UUk7Hb2rQxLm4Np8Wz1Vt3Ka";
    /**
     * Six items a page, newest first, limited to videos matching "soup".
     */
    private static final String SOUPS = API + "search?part=snippet&type=video&order=date&maxResults=6&channelId=" + HARBOUR + "&q=soup";

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> broadcasts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Host.startApi();
        IntentFilter filter = new IntentFilter(YouTubeActivityBase.FEED_STARTING);
        filter.addAction(YouTubeActivityBase.FEED_PROCESSED);
        // A filter matches only if it lists every category the intent carries, so broadcasts that
        // carry CATEGORY_DEFAULT still match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    @After
    public void tearDown() {
        Host.stopApi();
    }

    /**
     * The checks that follow read the table and the toasts right after this call, which depends on
     * Host.runServices having handled the started intent.
     */
    private void load(String url, long channelId, boolean nextPage, boolean removeItemsNotInFeed) {
        context.startService(new Intent(context, YouTubeService.class).putExtra("URL", url).putExtra("CHANNEL_ID", channelId)
                .putExtra("NEXT_PAGE", nextPage).putExtra("REMOVE_ITEMS_NOT_IN_FEED", removeItemsNotInFeed));
        Host.runServices();
    }

    /**
     * Sorted by PUBLISHED, an ISO timestamp that sorts as text in time order, so index 0 is the
     * newest video.
     */
    private List<String> titles(long channelId) {
        List<String> titles = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(VideosTable.contentUri, new String[] {VideosTable.TITLE},
                "channel_id = ?", new String[] {String.valueOf(channelId)}, VideosTable.PUBLISHED + " DESC")) {
            while (cursor.moveToNext()) titles.add(cursor.getString(0));
        }
        return titles;
    }

    @Test
    public void eachKindOfFeedEndsWithItsVideosInTheTable() {
        String[] urls = {API + "channels?part=contentDetails&id=" + HARBOUR, UPLOADS, SOUPS};
        // UPLOADS and SOUPS ask for 10 and 6 items. The channel URL names no maxResults, and five
        // rows are expected from it.
        int[] pageSizes = {5, 10, 6};
        for (int i = 0; i < urls.length; i++) {
            broadcasts.clear();
            // Channel ids 1, 2 and 3 keep each feed's rows apart, so one load's rows never count
            // in the next.
            load(urls[i], i + 1, false, true);
            List<String> titles = titles(i + 1);
            assertEquals(urls[i], pageSizes[i], titles.size());
            assertEquals("Ten-minute fish soup", titles.get(0));
            // Exactly one FEED_STARTING and then one FEED_PROCESSED for each load. The list was
            // cleared just before.
            assertEquals(List.of(YouTubeActivityBase.FEED_STARTING, YouTubeActivityBase.FEED_PROCESSED), broadcasts);
            // A refresh date is stored for each channel, keyed by the channel id as decimal text.
            assertTrue(context.getSharedPreferences("com.ixlerel.dev6951.app1189645.YouTubeRefreshDates", Context.MODE_PRIVATE)
                    .contains(String.valueOf(i + 1)));
        }
        for (String title : titles(3)) assertTrue(title, title.toLowerCase().contains("soup"));
    }

    @Test
    public void nextPageAppendsAndKeepsTheFirstPage() {
        load(UPLOADS, 1, false, true);
        // The second page appends 10 rows to the first 10, giving 20, and the newest video stays
        // first.
        load(UPLOADS, 1, true, true);
        List<String> titles = titles(1);
        assertEquals(20, titles.size());
        assertEquals("Ten-minute fish soup", titles.get(0));
    }

    @Test
    public void nextPageAfterTheLastAddsNoDuplicates() {
        load(SOUPS, 1, false, true);
        load(SOUPS, 1, true, true);
        // 6 rows on the first page plus the remaining 4 give 10.
        assertEquals(10, titles(1).size());
        // A third next-page load must leave the count at 10, storing no row twice.
        load(SOUPS, 1, true, true);
        assertEquals(10, titles(1).size());
    }

    @Test
    public void firstPageWithRemoveDropsOnlyTheChannelsUntouchedRows() {
        // The same stale row goes into channels 1 and 2, with an old LAST_UPDATE, so the row in
        // channel 2 shows whether removal stays within one channel.
        for (long channel : new long[] {1, 2}) {
            ContentValues stale = new ContentValues();
            stale.put(VideosTable.CHANNEL_ID, channel);
            stale.put(VideosTable.VIDEO_ID, "gone");
            stale.put(VideosTable.TITLE, "Stale video");
            stale.put(VideosTable.PUBLISHED, "2020-01-01T00:00:00Z");
            stale.put(VideosTable.LAST_UPDATE, "2020-01-01 00:00:00.000");
            context.getContentResolver().insert(VideosTable.contentUri, stale);
        }
        // With REMOVE_ITEMS_NOT_IN_FEED false, the stale row survives a first-page load.
        load(UPLOADS, 1, false, false);
        assertTrue(titles(1).contains("Stale video"));
        // With it true, channel 1 keeps only the ten fetched rows, while channel 2's stale row
        // stays.
        load(UPLOADS, 1, false, true);
        assertEquals(10, titles(1).size());
        assertFalse(titles(1).contains("Stale video"));
        assertEquals(List.of("Stale video"), titles(2));
    }

    @Test
    public void failuresToastTheirTextAndKeepTheStoredVideos() {
        load(UPLOADS, 1, false, true);
        load(API + "videos?part=snippet&id=HslCzrHM2a2", 1, false, true);
        // Each failure is checked by its toast, formatted from R.string.feed_error with the code
        // the test expects for that URL.
        assertEquals(context.getString(R.string.feed_error, 51), ShadowToast.getTextOfLatestToast());
        load(API + "channels?part=contentDetails&id=UCunknown", 1, false, true);
        // An unknown channel id gets a 404 from the server, and that status appears in the toast.
        assertEquals(context.getString(R.string.feed_error, 404), ShadowToast.getTextOfLatestToast());
        // Points the service at loopback port 1, where the test expects no answer and so
        // FeedLoader.ERROR_NO_ANSWER.
        System.setProperty("youtube.api.url", "http://127.0.0.1:1");
        load(UPLOADS, 1, false, true);
        assertEquals(context.getString(R.string.feed_error, FeedLoader.ERROR_NO_ANSWER), ShadowToast.getTextOfLatestToast());
        // After the failed loads, the ten rows from the first load remain.
        assertEquals(10, titles(1).size());
    }

    @Test
    public void noConnectionToastsItAndKeepsTheStoredVideos() {
        // Channel 2 gets its rows while the network is still up.
        load(UPLOADS, 2, false, true);
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        load(UPLOADS, 1, false, true);
        assertEquals(context.getString(R.string.no_data_connection), ShadowToast.getTextOfLatestToast());
        // With no connection nothing is loaded, so channel 1 has no rows.
        assertTrue(titles(1).isEmpty());
        load(UPLOADS, 2, false, true);
        // A load under no connection leaves channel 2's ten earlier rows in place.
        assertEquals(10, titles(2).size());
    }
}
