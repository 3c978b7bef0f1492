/*
 * Runs as an IntentService that refreshes one YouTube feed per queued intent on a worker thread,
 * reading a channel id, URL and flags from the extras. It broadcasts FEED_STARTING and, for
 * first-page requests, stamps the current date into shared preferences. It then decides whether
 * the network is usable, first by probing a host and then from the active network info. The URL's
 * last path segment picks one of three FeedLoader methods, and a failure or lack of network is
 * shown as a toast posted to the Handler made in onCreate. A successful first page may prune older
 * rows, and FEED_PROCESSED goes out once the static runningCount is back at zero.
 */
package com.ixlerel.dev6951.app1189645;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

public class YouTubeService extends IntentService {

    public YouTubeService() {
        super("YouTubeService");
    }

    /**
     * Static, so it is shared by every instance; it is raised after the FEED_STARTING broadcast
     * and lowered after the load, and FEED_PROCESSED is sent only when it reads zero.
     */
    private static 	 int 		runningCount = 0;
    private 		long 		channelId 	= -1;
    private 		String 		feedUrl 	= "";
    /**
     * Stays null until onCreate, and showToast drops messages while it is null.
     */
    private 		Handler 	handler 	= null;

    /**
     * onHandleIntent runs off the main thread, so the toast is posted to the handler instead of
     * being shown directly.
     */
    private void showToast(String text) {

        if (handler != null) {

            handler.post(new ToastRunnable(text, getApplicationContext()));

        }

    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Bundle 			extras 		= intent.getExtras();
        boolean 		reachable 	= false;
        boolean 		loaded 		= false;

        // Cleared for each intent; when extras are null nothing else runs, so no broadcast is sent
        // and runningCount is untouched.
        feedUrl = "";

        if (extras != null) {

            // A missing CHANNEL_ID reads as 0, the Bundle default, not as the field's initial -1.
            channelId 	= extras.getLong("CHANNEL_ID");
            feedUrl 	= extras.getString("URL");

            Intent broadcastIntent = new Intent();

            broadcastIntent.setAction("com.ixlerel.dev6951.app1189645.intent.action.FEED_STARTING");
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastIntent.putExtra("URL", 		feedUrl);
            broadcastIntent.putExtra("STARTING", 	true);

            sendBroadcast(broadcastIntent);

            runningCount++;

            boolean 	isNextPage 	= extras.getBoolean("NEXT_PAGE", false);
            // Taken once before loading, so the same value serves as the saved refresh date and as
            // the pruning cutoff below.
            String 		feedDate 	= DateUtils.getCurrentDate();

            if (!isNextPage) {

                // The preference key is the channel id as text; for example, channel 42 is stored
                // under "42".
                String 				prefKey = String.valueOf(channelId);
                SharedPreferences 	prefs	= getSharedPreferences("com.ixlerel.dev6951.app1189645.YouTubeRefreshDates", MODE_PRIVATE);

                if (prefs != null) {

                    SharedPreferences.Editor editor = prefs.edit();

                    if (editor != null) {

                        editor.putString(prefKey, feedDate);
                        editor.commit();

                    }

                }

            }

            ContentResolver 			resolver 	= getContentResolver();
            ConnectivityManager 		manager 	= null;
            NetworkInfo 				network 	= null;

            reachable = NetworkChecker.isReachable("http://www.youtube.com/");

            if (!reachable) {

                // The permission result is cached in NetworkChecker's static fields, so it is only
                // checked while checked is still false.
                if (!NetworkChecker.checked) {

                    NetworkChecker.permitted 	= (getApplicationContext().checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE") == PackageManager.PERMISSION_GRANTED);
                    NetworkChecker.checked 		= true;

                }

                if (NetworkChecker.permitted) {

                    manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    network = manager.getActiveNetworkInfo();

                    // With no active network, reachable stays false and the no-connection toast is
                    // shown.
                    if (network != null) reachable = network.isConnected();

                }

            }

            if (reachable) {

                FeedLoader 	feed = new FeedLoader(this);

                // A null or empty URL, or a loader without a client, skips loading and leaves
                // loaded false.
                if (feedUrl != null && !feedUrl.equals("") && feed.client != null) {

                    Uri uri = Uri.parse(feedUrl);

                    if (uri != null) {

                        // The last path segment of the API URL selects the kind of feed
                        int 	feedType 	= -1;
                        // Only the path counts, not the query; for example, a URL whose path ends
                        // in /search gives feedType 2, and any other segment leaves -1.
                        String 	lastSegment = uri.getLastPathSegment();

                        if (lastSegment != null && !lastSegment.equals("")) {

                            if (lastSegment.equals("channels")) {
                                feedType = 0;
                            } else if (lastSegment.equals("playlistItems")) {
                                feedType = 1;
                            } else if (lastSegment.equals("search")) {
                                feedType = 2;
                            }

                        }

                        switch (feedType) {
                            case 0:
                                loaded = feed.loadChannels(uri, channelId, resolver, isNextPage);
                                break;
                            case 1:
                                loaded = feed.loadPlaylistItems(uri, channelId, resolver, isNextPage);
                                break;
                            case 2:
                                loaded = feed.loadSearch(uri, channelId, resolver, isNextPage);
                                break;
                            default:
                                // An unrecognised feed kind records error 51 on the loader, so the
                                // toast below shows that loader's message.
                                feed.setError(51);
                                loaded = false;
                                break;
                        }

                    }

                }

                if (!loaded) {

                    // Shown for any failed load, including an empty URL or a missing client; the
                    // text is whatever the loader holds in errorMessage.
                    showToast(feed.errorMessage);

                }

            } else {

                showToast(getString(com.ixlerel.dev6951.app1189645.R.string.no_data_connection));

            }

            // Lowered before pruning and the final broadcast, so the zero test below counts this
            // request as finished.
            runningCount--;

            // Rows of this channel older than the stamp taken before loading are removed, so only
            // a successful first page load prunes; a later page must not delete rows the first page
            // set, and a failed or offline load reloaded nothing.
            if (extras.getBoolean("REMOVE_ITEMS_NOT_IN_FEED", false) && !isNextPage && loaded) {

                String 			selections 		= "channel_id= ? AND last_update < ?";
                String[] 		selectionArgs 	= new String[] {String.valueOf(channelId), feedDate};

                // For channel 7 the arguments become "7" and the stamp taken before loading.
                resolver.delete(FeedContract.VideosTable.contentUri, selections, selectionArgs);

            }

            if (runningCount == 0) {

                broadcastIntent = new Intent();
                broadcastIntent.setAction("com.ixlerel.dev6951.app1189645.intent.action.FEED_PROCESSED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra("URL", 		feedUrl);
                broadcastIntent.putExtra("STARTING", 	false);

                sendBroadcast(broadcastIntent);

            }

        }

    }

    @Override
    public void onDestroy() {

        super.onDestroy();

    }

    @Override
    public void onCreate() {

        super.onCreate();
        // onCreate runs on the main thread, so runnables posted here from the worker thread run
        // there.
        handler = new Handler();

    }

    /**
     * Keeps the application context taken from the passed context, and shows a short toast with
     * the given text when the handler runs it.
     */
    static final class ToastRunnable implements Runnable {
        private final String text;
        private final Context appContext;

        public ToastRunnable(String text, Context context) {
            this.text = text;
            this.appContext = context.getApplicationContext();
        }

        @Override
        public final void run() {
            if (this.appContext != null) {
                Toast.makeText(this.appContext, this.text, Toast.LENGTH_SHORT).show();
            }

        }
    }

}
