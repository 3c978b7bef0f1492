/*
 * Checks the launcher under Robolectric: its list holds eight entries, tapping one starts a screen
 * titled with that entry's text, and Up on that screen starts MainActivity again.
 */
package com.ixlerel.dev6951.app1189645;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void listsTheEightScreensAndUpOnOneReturns() throws Exception {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = launcher.getListView();
        assertEquals(8, list.getAdapter().getCount());

        // Position 2 is the third entry. The expected title is read back from the adapter at the
        // same position, so the check holds whatever the entries say.
        shadowOf(list).performItemClick(2);
        Activity screen = Host.open(shadowOf(launcher).getNextStartedActivity()).get();
        assertEquals(list.getAdapter().getItem(2), screen.getTitle());

        shadowOf(screen).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
    }
}
