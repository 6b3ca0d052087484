/*
 * Checks the Custompage72106 web screen under Robolectric. It checks that the screen loads its
 * bundled asset page. It checks that its WebChromeClient answers geolocation prompts only once the
 * activity's geolocationEnabled field is true. It also checks that an address passed to
 * ContactActions.openInWebView reaches a second instance of the screen through the intent that
 * call starts.
 */
package com.mivorio.dev128364.app130095;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustompageTest
{
    @Test
    public void showsItsPageAndGrantsGeolocationOnlyWhenEnabled()
    {
        Custompage72106 page = Robolectric.buildActivity(Custompage72106.class).setup().get();
        assertEquals("file:///android_asset/Custompage72106/index.html", shadowOf(page.webView).getLastLoadedUrl());
        WebChromeClient chrome = shadowOf(page.webView).getWebChromeClient();
        List<String> granted = new ArrayList<>();
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> granted.add(origin + allow + retain);
        // While geolocationEnabled is still false, the prompt must not call the callback at all,
        // not even with a refusal.
        chrome.onGeolocationPermissionsShowPrompt("file://", callback);
        assertTrue(granted.isEmpty());
        page.geolocationEnabled = true;
        chrome.onGeolocationPermissionsShowPrompt("file://", callback);
        assertEquals("[file://truefalse]", granted.toString());
    }

    @Test
    public void opensAnAddressHandedToTheAppsWebView()
    {
        Custompage72106 from = Robolectric.buildActivity(Custompage72106.class).setup().get();
        ContactActions.openInWebView(from, "https://mobile.twitter.com/someone");
        Intent next = shadowOf(from).getNextStartedActivity();
        // The started intent is handed to a fresh Custompage72106, which must load the address
        // that intent carries instead of its asset page.
        Custompage72106 browser = Robolectric.buildActivity(Custompage72106.class, next).setup().get();
        assertEquals("https://mobile.twitter.com/someone", shadowOf(browser.webView).getLastLoadedUrl());
    }
}
