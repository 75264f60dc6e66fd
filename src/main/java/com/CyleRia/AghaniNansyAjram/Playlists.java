/*
 * Start screen that lists every activity whose manifest parent is this class, shows each by its
 * label and opens the one tapped. The screens and labels lists are filled in the same order, so a
 * list position indexes both.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's start: lists, by label, the playlist screens that the manifest declares with this
 * activity as their parent, and opens the one tapped.
 */
public class Playlists extends SherlockListActivity {
    private final List<String> screens = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<CharSequence> labels = new ArrayList<CharSequence>();
        try {
            PackageManager pm = getPackageManager();
            ActivityInfo[] activities = pm.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES).activities;
            for (ActivityInfo info : activities) {
                // Compares full class names; an activity with no parent has a null
                // parentActivityName, and equals then returns false.
                if (getClass().getName().equals(info.parentActivityName)) {
                    screens.add(info.name);
                    labels.add(info.loadLabel(pm));
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always there.
        }
        // The adapter shows the labels in the order they were found, which is the order of
        // screens.
        setListAdapter(new ArrayAdapter<CharSequence>(this, android.R.layout.simple_list_item_1, labels));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The tapped position picks the activity class name stored at the same index while the
        // list was built.
        startActivity(new Intent().setClassName(this, screens.get(position)));
    }
}
