/*
 * Drives the Dashboard list activity: the rows its adapter builds, what ActivityLauncher does with
 * an unknown class name, and the intent a row tap starts. Each test builds a fresh Dashboard
 * through setup(), so the list is created, started and resumed before it is read.
 */
package com.mivorio.dev128364.app130095;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest
{
    @Test
    public void listsTheSixteenScreensWithTitleAndSubtitle()
    {
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        ListView list = dashboard.getListView();
        assertEquals(16, list.getAdapter().getCount());
        // getView with a null convertView inflates a new row. Row 7 has a subtitle, so its
        // subtitle view is VISIBLE, while row 1 has none and hides it with GONE rather than
        // INVISIBLE.
        View row = list.getAdapter().getView(7, null, list);
        assertEquals("Twitter", ((TextView) row.findViewById(R.id.dashboard_title)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.dashboard_subtitle).getVisibility());
        View noSubtitle = list.getAdapter().getView(1, null, list);
        assertEquals(View.GONE, noSubtitle.findViewById(R.id.dashboard_subtitle).getVisibility());
    }

    @Test
    public void aRowWhoseClassIsUnknownOpensNothing()
    {
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        // With no class of that name, launch must start nothing, so the shadow's queue of started
        // activities stays empty.
        ActivityLauncher.launch(dashboard, "NoSuchScreen", "None");
        assertNull(shadowOf(dashboard).getNextStartedActivity());
    }

    @Test
    public void tappingAWebsiteRowOpensThatWebsiteOnTop()
    {
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        ListView list = dashboard.getListView();
        // The position and the id are both 8, the row whose tap must open Website93981.
        list.performItemClick(list.getAdapter().getView(8, null, list), 8, 8);
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Website93981.class.getName(), next.getComponent().getClassName());
        // Only the CLEAR_TOP bit is tested, so other flags on the intent are allowed.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
