/*
 * Drives the app end to end. It starts the local API server, opens the launcher and prints its
 * entries. Then, for each entry, it clicks it, opens the activity that started, runs the services
 * that activity asked for, and prints the title of every grid row before destroying the screen.
 * The finally block stops the server and clears the URL property even when a screen fails.
 */
package com.ixlerel.dev6951.app1189645;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The README's start command, not a test: runs the app in Robolectric, with the YouTube API stand-in, and
 * prints what its screens show. Surefire's default run leaves it out; -Dtest=AppStart runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Host.startApi();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // The launch intent names MainActivity, which the cast on the next line requires.
            Activity launcher = Host.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).get();
            ListView list = ((MainActivity) launcher).getListView();
            System.out.println("Launcher:");
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                System.out.println("  " + list.getAdapter().getItem(i));
            }
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                shadowOf(list).performItemClick(i);
                // Robolectric records the started intent instead of starting it, so Host builds
                // the activity from it.
                ActivityController<? extends Activity> opened = Host.open(shadowOf(launcher).getNextStartedActivity());
                YouTubeActivityBase screen = (YouTubeActivityBase) opened.get();
                // Loads happen only here: Host runs each recorded service intent and delivers the
                // broadcasts, so the grid holds fresh rows afterwards.
                Host.runServices();
                System.out.println();
                System.out.println("Screen: " + screen.getTitle());
                RecyclerView.Adapter grid = screen.recyclerView.getAdapter();
                for (int position = 0; position < grid.getItemCount(); position++) {
                    // One cell is created and bound per position, without laying out the grid.
                    RecyclerView.ViewHolder cell = grid.createViewHolder(screen.recyclerView, 0);
                    grid.bindViewHolder(cell, position);
                    System.out.println("  " + ((TextView) cell.itemView.findViewById(R.id.title)).getText());
                }
                // Destroying the screen closes its cursor and unregisters its receiver before the
                // next entry opens.
                opened.destroy();
            }
        } finally {
            Host.stopApi();
        }
    }
}
