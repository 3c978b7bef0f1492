package com.ixlerel.dev6951.app1189645;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.nio.file.Paths;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import youtube.YouTubeApiStub;

/**
 * Android's part for the app under Robolectric, for the tests and the start: the API stand-in, the
 * activities and services that the app starts, and the main looper.
 */
final class Host {

    private static YouTubeApiStub api;

    private Host() {
    }

    /**
     * Grants the permissions that the manifest asks for, as Android does at install, starts the YouTube API
     * stand-in on a free loopback port and points the loader at it.
     */
    static void startApi() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        api = new YouTubeApiStub(Paths.get("stubs", "youtube"));
        // Port 0 asks for any free port, and start gives back the one taken.
        System.setProperty("youtube.api.url", "http://127.0.0.1:" + api.start(0));
    }

    static void stopApi() {
        api.stop();
        // Cleared so that later loads in the same JVM use the feed URL's own host again.
        System.clearProperty("youtube.api.url");
    }

    /** Creates, starts and shows the activity that the intent names. */
    static ActivityController<? extends Activity> open(Intent intent) throws ClassNotFoundException {
        // setup runs create, start, postCreate, resume and visible in turn.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
    }

    /** Runs each YouTubeService intent that the app started, and delivers what it posts, until none is left. */
    static void runServices() {
        // Idles first, so posts from opening the screen run before the started services are read.
        shadowOf(getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // Robolectric records started services but doesn't run them, so onHandleIntent is
            // called here. Idling after each one delivers its broadcasts and posts, which may
            // start more.
            Robolectric.buildIntentService(YouTubeService.class, intent).create().get().onHandleIntent(intent);
            shadowOf(getMainLooper()).idle();
        }
    }
}
