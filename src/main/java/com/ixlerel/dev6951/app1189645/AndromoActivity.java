package com.ixlerel.dev6951.app1189645;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toolbar;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the app's screens: the layout's toolbar as the action bar, with Up to the first parent that
 * this app declares, and a log line for each screen view.
 */
public abstract class AndromoActivity extends Activity {

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isParentReachable();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean isToolbarEnabled();

    @Override
    public void setContentView(int layoutResID) {
        // The layout must be set before the toolbar lookup. A layout without R.id.toolbar, or a
        // screen with the toolbar off, gets no toolbar or Up arrow from here.
        super.setContentView(layoutResID);
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (isToolbarEnabled() && toolbar != null) {
            setActionBar(toolbar);
            // The Up arrow shows only when some parent is declared in this app.
            getActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    public void setToolbarTitle(int resId) {
        setTitle(resId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("Analytics", "Screen view: " + getActivityTypeForAnalytics() + " / " + getActivityTitleForAnalytics());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // With no declared parent, Up falls to the default handling below.
            String parent = ParentChecker.findParent(this);
            if (parent != null) {
                // CLEAR_TOP closes the screens above the parent when the parent is already in the
                // task, instead of stacking another copy.
                startActivity(new Intent().setClassName(this, parent).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /** Tells whether a screen has a parent to go Up to, keeping the answer per key. */
    public static class ParentChecker {

        /**
         * Keyed by the caller's key, not by activity. The first answer for a key is kept for the
         * life of this checker.
         */
        private final Map<String, Boolean> answers = new HashMap<>();

        public boolean isReachable(AndromoActivity activity, String key) {
            Boolean answer = answers.get(key);
            if (answer == null) {
                answer = findParent(activity) != null;
                answers.put(key, answer);
            }
            return answer;
        }

        /** The first of the activity's parent class names that is an activity of this app, or null. */
        static String findParent(AndromoActivity activity) {
            // The array's order sets priority. An empty array gives null.
            for (String name : activity.getParentClassNamesArray()) {
                try {
                    // Throws NameNotFoundException for a class that this app's manifest doesn't
                    // declare.
                    activity.getPackageManager().getActivityInfo(new ComponentName(activity, name), 0);
                    return name;
                } catch (PackageManager.NameNotFoundException e) {
                    // not declared: try the next name
                }
            }
            return null;
        }
    }
}
