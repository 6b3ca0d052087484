/*
 * Lists the app's screens and opens one on tap. The adapter is built once in onCreate, refreshed
 * on configuration changes and released in onDestroy. A tap reads the class-name and title arrays
 * at the row's position, so both arrays need at least as many entries as the list has rows.
 */
package com.mivorio.dev128364.app130095;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * The launcher: one row a screen, from the class-name, title, subtitle and icon arrays, which
 * share one order. Tapping a row opens its screen.
 */
public class Dashboard extends SherlockListActivity implements ClassNamesProvider
{
    private DashboardListAdapter adapter;

    @Override
    public String[] getClassNamesArray(Context context)
    {
        return context.getResources().getStringArray(R.array.activity_000_class_names);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        adapter = new DashboardListAdapter(this);
        setListAdapter(adapter);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        String[] titles = getResources().getStringArray(R.array.activity_000_titles);
        // The position indexes both arrays directly; an array shorter than the list throws
        // ArrayIndexOutOfBoundsException here.
        ActivityLauncher.launch(this, getClassNamesArray(this)[position], titles[position]);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        adapter.updateResources(this);
    }

    @Override
    protected void onDestroy()
    {
        adapter.release();
        super.onDestroy();
    }
}
