/*
 * Keeps one banner object per ad network type in static fields, creates them on demand and fans
 * lifecycle events out to whichever exist. notifyShown, notifyHidden and notifyDismissed each pass
 * the activity to the matching method of every non-null banner, walking the fields in one fixed
 * order. As an ActivityViewCallback, onAttach advances a shared fallback index, searches the
 * indices after it for a network, and swaps the supplied placeholder view for the chosen banner's
 * layout; onDetach sets the index back to zero. Every field is static, so all instances share one
 * index and one set of banners.
 */
package com.mivorio.dev128364.app130095;

import android.app.Activity;
import android.view.View;

public final class FallbackAdManager
    implements ActivityViewCallback
{

    /**
     * Set false in the static block; it gates the only match case in onAttach and picks the base
     * value that maxFallbackIndex is derived from.
     */
    private static final boolean debugEnabled;
    private static final boolean testMode;
    /**
     * Banner fields start null; onAttach creates the one in its match branch on first use, and
     * every notify method skips fields that are still null, so a banner gets events only after it
     * exists.
     */
    private static AdMobBanner admobBanner = null;
    private static AppBrainBanner appBrainBanner = null;
    private static StartAppBanner startAppBanner = null;
    private static LeadboltBanner leadboltBanner = null;
    private static MoPubBanner mopubBanner = null;
    private static MillennialBanner millennialBanner = null;
    private static AmazonBanner amazonBanner = null;
    private static NativeAdBanner nativeAdBanner = null;
    private static InmobiBanner inmobiBanner = null;
    private static MobfoxBanner mobfoxBanner = null;
    private static LeadboltStubBanner leadboltStubBanner = null;
    private static PlutusBanner plutusBanner = null;
    private static AirpushBanner airpushBanner = null;
    private static FacebookBanner facebookBanner = null;
    private static TapjoyBanner tapjoyBanner = null;
    /**
     * All slots start at -1 except slot7 at 0, and the static block assigns each of them the same
     * value again.
     */
    private static int slot1 = -1;
    private static int slot2 = -1;
    private static int slot3 = -1;
    private static int slot4 = -1;
    private static int slot5 = -1;
    private static int slot6 = -1;
    private static int slot7 = 0;
    private static int slot8 = -1;
    private static int slot9 = -1;
    private static int slot10 = -1;
    private static int slot11 = -1;
    private static int slot12 = -1;
    private static int slot13 = -1;
    private static int slot14 = -1;
    private static int slot15 = -1;
    private static int slot16 = -1;
    private static int slot17 = -1;
    private static int slot18 = -1;
    private static int slot19 = -1;
    private static int slot20 = -1;
    private static int slot21 = -1;
    private static int slot22 = -1;
    private static int slot23 = -1;
    private static int slot24 = -1;
    private static int slot25 = -1;
    private static int slot26 = -1;
    private static int slot27 = -1;
    private static int slot28 = -1;
    private static int slot29 = -1;
    private static int slot30 = -1;
    /**
     * Inclusive upper bound of the indices onAttach searches; final and set once when the class
     * loads.
     */
    private static final int maxFallbackIndex;
    private static boolean loaded = false;
    /**
     * Shared by every instance; it starts at 0 as an int field default, onAttach moves it forward
     * and onDetach returns it to 0.
     */
    private static int currentFallbackIndex;

    static void check()
    {
        if(admobBanner != null)
        {
            AdMobBanner banner1 = admobBanner;
        }
        if(amazonBanner != null)
        {
            AmazonBanner banner2 = amazonBanner;
        }
        if(millennialBanner != null)
        {
            MillennialBanner banner3 = millennialBanner;
        }
        if(mopubBanner != null)
        {
            MoPubBanner banner4 = mopubBanner;
        }
        if(plutusBanner != null)
        {
            PlutusBanner banner5 = plutusBanner;
        }
        if(startAppBanner != null)
        {
            StartAppBanner banner6 = startAppBanner;
        }
        if(leadboltBanner != null)
        {
            LeadboltBanner banner7 = leadboltBanner;
        }
        if(appBrainBanner != null)
        {
            AppBrainBanner banner8 = appBrainBanner;
        }
        if(leadboltStubBanner != null)
        {
            LeadboltStubBanner banner9 = leadboltStubBanner;
        }
        if(facebookBanner != null)
        {
            FacebookBanner banner10 = facebookBanner;
        }
        if(nativeAdBanner != null)
        {
            NativeAdBanner banner11 = nativeAdBanner;
        }
        if(tapjoyBanner != null)
        {
            TapjoyBanner banner12 = tapjoyBanner;
        }
        if(inmobiBanner != null)
        {
            InmobiBanner banner13 = inmobiBanner;
        }
        if(mobfoxBanner != null)
        {
            MobfoxBanner banner14 = mobfoxBanner;
        }
        if(airpushBanner != null)
        {
            AirpushBanner banner15 = airpushBanner;
        }
    }

    /**
     * Forwards the dismiss event to each created banner; the field order matches notifyHidden and
     * notifyShown, so banners receive the three events in a consistent order.
     */
    static void notifyDismissed(Activity activity)
    {
        if(admobBanner != null)
            admobBanner.onDismissed(activity);
        if(amazonBanner != null)
            amazonBanner.onDismissed(activity);
        if(millennialBanner != null)
            millennialBanner.onDismissed(activity);
        if(mopubBanner != null)
            mopubBanner.onDismissed(activity);
        if(plutusBanner != null)
            plutusBanner.onDismissed(activity);
        if(startAppBanner != null)
            startAppBanner.onDismissed(activity);
        if(leadboltBanner != null)
            leadboltBanner.onDismissed(activity);
        if(appBrainBanner != null)
            appBrainBanner.onDismissed(activity);
        if(leadboltStubBanner != null)
            leadboltStubBanner.onDismissed(activity);
        if(facebookBanner != null)
            facebookBanner.onDismissed(activity);
        if(nativeAdBanner != null)
            nativeAdBanner.onDismissed(activity);
        if(tapjoyBanner != null)
            tapjoyBanner.onDismissed(activity);
        if(inmobiBanner != null)
            inmobiBanner.onDismissed(activity);
        if(mobfoxBanner != null)
            mobfoxBanner.onDismissed(activity);
        if(airpushBanner != null)
            airpushBanner.onDismissed(activity);
    }

    /**
     * Same walk as notifyDismissed for the hidden event; a banner that was never created gets no
     * call.
     */
    static void notifyHidden(Activity activity)
    {
        if(admobBanner != null)
            admobBanner.onHidden(activity);
        if(amazonBanner != null)
            amazonBanner.onHidden(activity);
        if(millennialBanner != null)
            millennialBanner.onHidden(activity);
        if(mopubBanner != null)
            mopubBanner.onHidden(activity);
        if(plutusBanner != null)
            plutusBanner.onHidden(activity);
        if(startAppBanner != null)
            startAppBanner.onHidden(activity);
        if(leadboltBanner != null)
            leadboltBanner.onHidden(activity);
        if(appBrainBanner != null)
            appBrainBanner.onHidden(activity);
        if(leadboltStubBanner != null)
            leadboltStubBanner.onHidden(activity);
        if(facebookBanner != null)
            facebookBanner.onHidden(activity);
        if(nativeAdBanner != null)
            nativeAdBanner.onHidden(activity);
        if(tapjoyBanner != null)
            tapjoyBanner.onHidden(activity);
        if(inmobiBanner != null)
            inmobiBanner.onHidden(activity);
        if(mobfoxBanner != null)
            mobfoxBanner.onHidden(activity);
        if(airpushBanner != null)
            airpushBanner.onHidden(activity);
    }

    /**
     * Same walk again for the shown event, with the same null checks.
     */
    static void notifyShown(Activity activity)
    {
        if(admobBanner != null)
            admobBanner.onShown(activity);
        if(amazonBanner != null)
            amazonBanner.onShown(activity);
        if(millennialBanner != null)
            millennialBanner.onShown(activity);
        if(mopubBanner != null)
            mopubBanner.onShown(activity);
        if(plutusBanner != null)
            plutusBanner.onShown(activity);
        if(startAppBanner != null)
            startAppBanner.onShown(activity);
        if(leadboltBanner != null)
            leadboltBanner.onShown(activity);
        if(appBrainBanner != null)
            appBrainBanner.onShown(activity);
        if(leadboltStubBanner != null)
            leadboltStubBanner.onShown(activity);
        if(facebookBanner != null)
            facebookBanner.onShown(activity);
        if(nativeAdBanner != null)
            nativeAdBanner.onShown(activity);
        if(tapjoyBanner != null)
            tapjoyBanner.onShown(activity);
        if(inmobiBanner != null)
            inmobiBanner.onShown(activity);
        if(mobfoxBanner != null)
            mobfoxBanner.onShown(activity);
        if(airpushBanner != null)
            airpushBanner.onShown(activity);
    }

    static void reset()
    {
    }

    static void verify()
    {
        if(admobBanner != null)
        {
            AdMobBanner banner1 = admobBanner;
        }
        if(amazonBanner != null)
        {
            AmazonBanner banner2 = amazonBanner;
        }
        if(millennialBanner != null)
        {
            MillennialBanner banner3 = millennialBanner;
        }
        if(mopubBanner != null)
        {
            MoPubBanner banner4 = mopubBanner;
        }
        if(plutusBanner != null)
        {
            PlutusBanner banner5 = plutusBanner;
        }
        if(startAppBanner != null)
        {
            StartAppBanner banner6 = startAppBanner;
        }
        if(leadboltBanner != null)
        {
            LeadboltBanner banner7 = leadboltBanner;
        }
        if(appBrainBanner != null)
        {
            AppBrainBanner banner8 = appBrainBanner;
        }
        if(leadboltStubBanner != null)
        {
            LeadboltStubBanner banner9 = leadboltStubBanner;
        }
        if(facebookBanner != null)
        {
            FacebookBanner banner10 = facebookBanner;
        }
        if(nativeAdBanner != null)
        {
            NativeAdBanner banner11 = nativeAdBanner;
        }
        if(tapjoyBanner != null)
        {
            TapjoyBanner banner12 = tapjoyBanner;
        }
        if(inmobiBanner != null)
        {
            InmobiBanner banner13 = inmobiBanner;
        }
        if(mobfoxBanner != null)
        {
            MobfoxBanner banner14 = mobfoxBanner;
        }
        if(airpushBanner != null)
        {
            AirpushBanner banner15 = airpushBanner;
        }
    }

    /**
     * Picks the next fallback banner and installs its layout in place of the given placeholder
     * view, using the shared index to remember where the previous search stopped.
     */
    @Override
    public final void onAttach(Activity activity, View view)
    {
        // A null placeholder skips everything, including the index increment, so only a real view
        // advances the fallback.
        if(view != null)
        {
            (new StringBuilder("getNextFallbackNetwork - mCurrentFallbackIndex is: ")).append(currentFallbackIndex);
            (new StringBuilder("getNextFallbackNetwork starting from: ")).append(currentFallbackIndex + 1);
            int i = currentFallbackIndex;
            // The index moves forward before the search, so each attach looks past the last one:
            // from 0 the loop tries 1 through 9, and if nothing matches the index is left at 1, so
            // the following attach tries 2 through 9.
            currentFallbackIndex = i + 1;
            SlideInBanner slideinbanner = null;
            // Walk the fallback indices after the current one and pick the first matching network
            for(int j = currentFallbackIndex; j <= maxFallbackIndex; j++)
            {
                boolean matches;
                // A match requires debugEnabled to be set and the index to equal -1.
                if(debugEnabled && j == -1)
                    matches = true;
                else
                    matches = false;
                if(matches)
                {
                    // Storing the matched index makes the next attach resume its search just after
                    // it.
                    currentFallbackIndex = j;
                    // Created once and kept in the static field, so later matches reuse the same
                    // banner and the notify methods start reaching it.
                    if(leadboltBanner == null)
                        leadboltBanner = new LeadboltBanner();
                    slideinbanner = leadboltBanner;
                    (new StringBuilder("chose LeadBolt, index: ")).append(j);
                    break;
                }
            }

            // The banner takes this manager as its callback and is flagged shown before its layout
            // is placed; with no match, both steps and the view swap are skipped.
            if(slideinbanner != null)
            {
                slideinbanner.callback = this;
                slideinbanner.shown = true;
            }
            if(slideinbanner != null)
            {
                // ViewReplacer puts the banner's layout in place of the placeholder; if it gives
                // back null, onInflated is not called and the banner stays flagged shown.
                View bannerView = ViewReplacer.replaceView(view, slideinbanner.getLayoutId());
                if(bannerView != null)
                    slideinbanner.onInflated(activity, bannerView);
            }
        }
    }

    /**
     * Resetting the shared index to 0 makes the next onAttach search again from 1.
     */
    @Override
    public final void onDetach()
    {
        StringBuilder stringbuilder = (new StringBuilder("resetting mCurrentFallbackIndex from ")).append(currentFallbackIndex).append(" to ");
        currentFallbackIndex = 0;
        stringbuilder.append(0);
    }

    /**
     * Runs once when the class loads; apart from the two flags and maxFallbackIndex it repeats the
     * values the field initializers already set.
     */
    static 
    {
        debugEnabled = false;
        testMode = false;
        slot1 = -1;
        slot2 = -1;
        slot3 = -1;
        slot4 = -1;
        slot5 = -1;
        slot6 = -1;
        slot7 = 0;
        slot8 = -1;
        slot9 = -1;
        slot10 = -1;
        slot11 = -1;
        slot12 = -1;
        slot13 = -1;
        slot14 = -1;
        slot15 = -1;
        slot16 = -1;
        slot17 = -1;
        slot18 = -1;
        slot19 = -1;
        slot20 = -1;
        slot21 = -1;
        slot22 = -1;
        slot23 = -1;
        slot24 = -1;
        slot25 = -1;
        slot26 = -1;
        slot27 = -1;
        slot28 = -1;
        slot29 = -1;
        slot30 = -1;
        loaded = false;
        int i;
        if(debugEnabled)
            i = 1;
        else
            i = 0;
        // With debugEnabled false the base is 0, giving max(0, 9) = 9; with it true the base is 1
        // and the result is still 9, so the search covers indices up to 9.
        maxFallbackIndex = Math.max(i, 9);
    }
}
