/*
 * Finds a screen's position in the activity_000_class_names array and uses that position to pick
 * its title from activity_000_titles. The same index flows from getThemeId or getActivityIndex
 * into applyTheme and updateTheme, so both arrays must list the screens in the same order. The
 * shared menu and its handler send Home and Dashboard back to Dashboard.
 */
package com.mivorio.dev128364.app130095;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * Ties each screen to its dashboard row: its index in the class-name list, its title from
 * {@code activity_000_titles}, its action bar, and the menu items that every screen shares.
 */
public final class ActionBarHelper
{
    private ActionBarHelper()
    {
    }

    /** The dashboard index of the calling screen, or -1. */
    public static int getThemeId(Context context)
    {
        // Uses the runtime class of the context, so a row is found only when the screen itself is
        // passed, not an application context.
        return getActivityIndex(context, context.getClass().getName());
    }

    /** The dashboard index of a screen given by its full class name, or -1. */
    public static int getActivityIndex(Context context, String className)
    {
        String[] names = context.getResources().getStringArray(R.array.activity_000_class_names);
        for (int i = 0; i < names.length; i++)
        {
            // Entries are names relative to the app's package name. With package com.example and
            // entry Player, the class must be com.example.Player. No match, including an empty
            // array, gives -1.
            if (className.equals(context.getPackageName() + "." + names[i]))
                return i;
        }
        return -1;
    }

    /** The title of dashboard row {@code index}; the app's name when there is none. */
    public static String getTitle(Context context, int index)
    {
        String[] titles = context.getResources().getStringArray(R.array.activity_000_titles);
        // Any index outside the array, such as the -1 from getActivityIndex, falls back to the app
        // name.
        return index >= 0 && index < titles.length ? titles[index] : context.getString(R.string.app_name);
    }

    public static void setupActionBar(ActionBar actionBar, boolean subScreen, Drawable background)
    {
        actionBar.setHomeButtonEnabled(true);
        // Home is always clickable, but the up arrow only shows on sub screens. A null background
        // keeps the theme's background.
        actionBar.setDisplayHomeAsUpEnabled(subScreen);
        if (background != null)
            actionBar.setBackgroundDrawable(background);
    }

    public static void applyTheme(Activity activity, ActionBar actionBar, int index)
    {
        actionBar.setTitle(getTitle(activity, index));
    }

    /** Applies the screen's title again, when the screen comes back. */
    public static void updateTheme(ActionBar actionBar, int index)
    {
        // A negative index, meaning the screen has no dashboard row, leaves the current title
        // alone.
        if (actionBar != null && index >= 0)
            actionBar.setTitle(getTitle(actionBar.getThemedContext(), index));
    }

    public static void setTitle(ActionBar actionBar, String title)
    {
        actionBar.setTitle(title);
    }

    /** Adds the shared items; {@code inActionBar} shows them in the bar when there is room. */
    public static void inflateCommonMenu(MenuInflater inflater, Menu menu, boolean inActionBar)
    {
        inflater.inflate(R.menu.common_options_menu, menu);
        MenuItem item = menu.findItem(R.id.dashboard);
        if (item != null)
            item.setShowAsAction(inActionBar ? MenuItem.SHOW_AS_ACTION_IF_ROOM : MenuItem.SHOW_AS_ACTION_NEVER);
    }

    /** Handles the shared items: Home and Dashboard go back to the dashboard. */
    public static boolean handleMenuItem(Activity activity, MenuItem item)
    {
        int id = item.getItemId();
        // Other ids return false so the calling screen can handle them itself.
        if (id != android.R.id.home && id != R.id.dashboard)
            return false;
        Intent intent = new Intent(activity, Dashboard.class);
        // CLEAR_TOP reuses a Dashboard already in the task and closes the screens above it instead
        // of stacking another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        return true;
    }
}
