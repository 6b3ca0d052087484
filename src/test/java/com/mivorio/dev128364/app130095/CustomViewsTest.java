/*
 * Exercises three custom widgets under Robolectric: SlidingPanel's toggle animation and saved
 * state, ImageViewTouch's double-tap zoom steps and pinch limit, and WebViewPager's hand-off of
 * horizontal drags to a wide page. Time only moves through idle(), which advances the main
 * looper's clock, so animations and gesture timeouts finish only when a test idles past them.
 * Touch events are built by hand and sent straight to onTouchEvent or onInterceptTouchEvent.
 */
package com.mivorio.dev128364.app130095;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomViewsTest
{
    private static void idle(long ms)
    {
        // Advances the main looper's clock by ms and runs every task that falls due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * A null duration leaves panelDuration unset, so the panel uses its default, 300 ms in the
     * first test. The fixed id 7 matters because hierarchy state is stored and restored by view
     * id.
     */
    private static SlidingPanel panel(Activity activity, String duration)
    {
        Robolectric.AttributeSetBuilder attrs = Robolectric.buildAttributeSet();
        if (duration != null)
            attrs.addAttribute(R.attr.panelDuration, duration);
        SlidingPanel panel = new SlidingPanel(activity, attrs.build());
        panel.setId(7);
        activity.setContentView(panel);
        return panel;
    }

    @Test
    public void slidingPanelFadesOpenAndKeepsItsStateOverSaveAndRestore()
    {
        Activity activity = Robolectric.setupActivity(Activity.class);
        SlidingPanel panel = panel(activity, null);
        panel.toggle();
        // The default animation runs 300 ms, so idling 400 ms lets it end.
        assertEquals(300, panel.getAnimation().getDuration());
        idle(400);
        assertTrue(panel.isOpened());

        SparseArray<Parcelable> states = new SparseArray<>();
        panel.saveHierarchyState(states);
        // The saved state is written to a Parcel and read back with SlidingPanel's class loader,
        // so restore sees state that went through parcelling.
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(states.get(7), 0);
        parcel.setDataPosition(0);
        states.put(7, parcel.readParcelable(SlidingPanel.class.getClassLoader()));
        SlidingPanel restored = panel(Robolectric.setupActivity(Activity.class), "120");
        // Set to GONE first, so the assertions show that restoring alone makes the panel open and
        // visible.
        restored.setVisibility(View.GONE);
        restored.restoreHierarchyState(states);
        assertTrue(restored.isOpened());
        assertEquals(View.VISIBLE, restored.getVisibility());

        restored.toggle();
        assertEquals(120, restored.getAnimation().getDuration());
        // 200 ms covers the 120 ms closing animation, after which the panel is hidden again.
        idle(200);
        assertFalse(restored.isOpened());
        assertEquals(View.GONE, restored.getVisibility());
    }

    /**
     * Builds one pointer for each x,y pair, with ids 0 to n-1 and one shared down time; for
     * example (350, 500, 650, 500) gives two pointers.
     */
    private static void touch(View view, long down, long at, int action, float... xy)
    {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++)
        {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1f;
            coords[i].size = 1f;
        }
        view.onTouchEvent(MotionEvent.obtain(down, at, action, count, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0));
    }

    /**
     * Two 50 ms taps at (500, 500), 150 ms apart; the 300 ms idle lets the zoom animation end
     * before the scale is read.
     */
    private static void doubleTap(ImageViewTouch view)
    {
        long t = SystemClock.uptimeMillis();
        touch(view, t, t, MotionEvent.ACTION_DOWN, 500, 500);
        touch(view, t, t + 50, MotionEvent.ACTION_UP, 500, 500);
        touch(view, t + 150, t + 150, MotionEvent.ACTION_DOWN, 500, 500);
        touch(view, t + 150, t + 200, MotionEvent.ACTION_UP, 500, 500);
        idle(300);
    }

    @Test
    public void imageViewTouchStepsZoomOnDoubleTapAndSnapsBackAfterPinch()
    {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ImageViewTouch view = new ImageViewTouch(activity, null);
        view.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        view.layout(0, 0, 1000, 1000);
        // Each double tap steps the zoom from 1 to 2, then to 3, and a third returns it to 1.
        doubleTap(view);
        assertEquals(2f, view.getScale(), 0.01f);
        doubleTap(view);
        assertEquals(3f, view.getScale(), 0.01f);
        doubleTap(view);
        assertEquals(1f, view.getScale(), 0.01f);

        long t = SystemClock.uptimeMillis();
        // Puts pointer index 1 into the action bits, so POINTER_DOWN and POINTER_UP refer to the
        // second finger.
        int pointer1 = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // The fingers start 300 px apart, spread to 400 and then to 1400. While they are down the
        // scale may pass the double-tap maximum of 3.
        touch(view, t, t, MotionEvent.ACTION_DOWN, 350, 500);
        touch(view, t, t + 10, MotionEvent.ACTION_POINTER_DOWN | pointer1, 350, 500, 650, 500);
        touch(view, t, t + 20, MotionEvent.ACTION_MOVE, 300, 500, 700, 500);
        touch(view, t, t + 30, MotionEvent.ACTION_MOVE, -200, 500, 1200, 500);
        assertEquals(3.5f, view.getScale(), 0.01f);
        touch(view, t, t + 40, MotionEvent.ACTION_POINTER_UP | pointer1, -200, 500, 1200, 500);
        touch(view, t, t + 50, MotionEvent.ACTION_UP, -200, 500);
        // After both fingers lift, 600 ms lets the view animate back from 3.5 to 3.
        idle(600);
        assertEquals(3f, view.getScale(), 0.01f);
    }

    /** Robolectric has no web engine: this page takes its frame as a View does and is three frames wide. */
    static class WidePage extends ExtendedWebView
    {
        WidePage(Context context)
        {
            super(context);
        }

        @Override
        protected boolean setFrame(int left, int top, int right, int bottom)
        {
            return new PrivateAccess().super_setFrame(left, top, right, bottom);
        }

        @Override
        protected int computeHorizontalScrollRange()
        {
            // The range is three widths, the extent one width and the offset scrollX, so the page
            // can scroll right until scrollX reaches two widths.
            return 3 * getWidth();
        }

        @Override
        protected int computeHorizontalScrollExtent()
        {
            return getWidth();
        }

        @Override
        protected int computeHorizontalScrollOffset()
        {
            return getScrollX();
        }
    }

    public static class PageFragment extends Fragment
    {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state)
        {
            return new WidePage(getActivity());
        }
    }

    /**
     * Sends a down at x 200, then a move to x 120, a leftward drag of 80 px, and returns whether
     * the pager claims it.
     */
    private static boolean pagerTakesDrag(WebViewPager pager)
    {
        long t = SystemClock.uptimeMillis();
        pager.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 100, 0));
        return pager.onInterceptTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 120, 100, 0));
    }

    @Test
    public void webViewPagerLetsAWidePageScrollBeforeItPages()
    {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        WebViewPager pager = new WebViewPager(activity, null);
        pager.setId(View.generateViewId());
        activity.setContentView(pager);
        // Two rows with _id 7 and 9; the adapter gives item id 9 for position 1, and position 5,
        // past the cursor, comes back as 5.
        MatrixCursor cursor = new MatrixCursor(new String[] {"_id"});
        cursor.addRow(new Object[] {7});
        cursor.addRow(new Object[] {9});
        CursorPagerAdapter adapter = new CursorPagerAdapter(activity, activity.getSupportFragmentManager(), cursor)
        {
            @Override
            public Fragment createFragment(Cursor cursor)
            {
                return new PageFragment();
            }
        };
        pager.setAdapter(adapter);
        idle(100);
        assertEquals(9, adapter.getItemId(1));
        assertEquals(5, adapter.getItemId(5));

        // Descends through first children until it reaches the page's ExtendedWebView.
        View web = pager.getChildAt(0);
        while (!(web instanceof ExtendedWebView))
            web = ((ViewGroup) web).getChildAt(0);
        // At scroll 0 the page can still scroll right, so the pager lets the drag go. Scrolled to
        // its right end the page cannot, so the pager takes the drag.
        assertFalse(pagerTakesDrag(pager));
        web.scrollTo(2 * web.getWidth(), 0);
        assertTrue(pagerTakesDrag(pager));
    }
}
