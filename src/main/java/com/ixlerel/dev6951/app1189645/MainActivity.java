/*
 * Builds the launcher list from the activities the package manager reports for this app, leaving
 * this one out, and starts the tapped one by class name.
 */
package com.ixlerel.dev6951.app1189645;

import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: lists the app's other screens by their titles and opens the one tapped.
 */
public class MainActivity extends ListActivity {

    private final List<ActivityInfo> screens = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<CharSequence> titles = new ArrayList<>();
        try {
            // Entries keep the package manager's order. screens and titles are filled in step, so
            // a list position indexes both.
            for (ActivityInfo info : getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
                if (!info.name.equals(getClass().getName())) {
                    screens.add(info);
                    titles.add(info.loadLabel(getPackageManager()));
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is looked up here, and the checked exception is rethrown as an
            // unchecked one.
            throw new IllegalStateException(e);
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        startActivity(new Intent().setClassName(this, screens.get(position).name));
    }
}
