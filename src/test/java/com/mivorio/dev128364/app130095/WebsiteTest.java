/*
 * Opens Website93981 with the same intent each time and drives its WebView through Robolectric's
 * ShadowWebView. The tests cover the local asset page it loads, refresh with a progress spinner,
 * back-key history, pause and resume forwarding, downloads and the navigation extra. The shadow
 * records loads, reloads and history calls, and the WebView and download clients are invoked by
 * hand to simulate page events.
 */
package com.mivorio.dev128364.app130095;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebsiteTest
{
    private static ActivityController<Website93981> open(Intent intent)
    {
        return Robolectric.buildActivity(Website93981.class, intent).setup();
    }

    private static Intent asTheDashboardOpensIt()
    {
        // Builds the same explicit intent, with FLAG_ACTIVITY_CLEAR_TOP, for every test.
        return new Intent(RuntimeEnvironment.getApplication(), Website93981.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    public void loadsItsLocalPageAndRefreshReloadsItWithASpinnerWhileLoading()
    {
        Website93981 site = open(asTheDashboardOpensIt()).get();
        ShadowWebView web = shadowOf(site.webView);
        assertEquals("file:///android_asset/Website93981/index.html", web.getLastLoadedUrl());
        assertTrue(web.getWebChromeClient() instanceof PageChromeClient);

        shadowOf(site).clickMenuItem(R.id.refresh);
        assertEquals(1, web.getReloadInvocations());
        // Idling runs any work the menu item posted before the page callbacks are invoked by hand.
        shadowOf(Looper.getMainLooper()).idle();
        // spinnerIn only finds a spinner while it is shown, so onPageStarted must make one visible
        // and onPageFinished must hide it again.
        web.getWebViewClient().onPageStarted(site.webView, web.getLastLoadedUrl(), null);
        assertNotNull(spinnerIn(site.getWindow().getDecorView()));
        web.getWebViewClient().onPageFinished(site.webView, web.getLastLoadedUrl());
        assertNull(spinnerIn(site.getWindow().getDecorView()));
    }

    /**
     * Searches the view tree depth-first for the first ProgressBar that isShown, meaning it and
     * all its parents are visible. It returns null when there is none.
     */
    private static ProgressBar spinnerIn(View view)
    {
        if (view instanceof ProgressBar && view.isShown())
            return (ProgressBar) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            ProgressBar found = spinnerIn(((ViewGroup) view).getChildAt(i));
            if (found != null)
                return found;
        }
        return null;
    }

    @Test
    public void backWalksThePageHistoryThenLeaves()
    {
        Website93981 site = open(asTheDashboardOpensIt()).get();
        ShadowWebView web = shadowOf(site.webView);
        web.setCanGoBack(true);
        // With history available, the back key goes back one page and the activity stays open.
        site.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(site.isFinishing());
        web.setCanGoBack(false);
        // Without history, a full down and up pair is sent, because the activity acts on back when
        // the key comes up. Afterwards the activity must be finishing.
        site.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        site.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(site.isFinishing());
    }

    @Test
    public void pauseAndResumeReachTheWebView()
    {
        ActivityController<Website93981> controller = open(asTheDashboardOpensIt());
        ShadowWebView web = shadowOf(controller.get().webView);
        controller.pause();
        assertTrue(web.wasOnPauseCalled());
        controller.resume();
        assertTrue(web.wasOnResumeCalled());
    }

    @Test
    public void aDownloadLinkIsHandedToTheSystem()
    {
        Website93981 site = open(asTheDashboardOpensIt()).get();
        String file = "file:///android_asset/Website93981/about.html";
        // The download listener is called directly with a file address. The screen must pass it on
        // as an ACTION_VIEW intent with the same data.
        shadowOf(site.webView).getDownloadListener().onDownloadStart(file, "", "", "text/html", 0);
        Intent view = shadowOf(site).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(file, view.getDataString());
    }

    @Test
    public void theNavigationExtraLoadsThatLocalPage()
    {
        // The extra's path is appended to the screen's asset folder, so /about.html loads the
        // about page instead of index.html.
        Intent intent = asTheDashboardOpensIt().putExtra("com.mivorio.dev128364.app130095.NAVIGATION_PAGE", "/about.html");
        WebView webView = open(intent).get().webView;
        assertEquals("file:///android_asset/Website93981/about.html", shadowOf(webView).getLastLoadedUrl());
    }
}
