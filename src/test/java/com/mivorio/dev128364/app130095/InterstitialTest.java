/*
 * Checks how the ads shown between screens work together with starting activities and with the
 * audio player. The first test expects a launch to go ahead at once when no ad appears. The second
 * runs AudioService through a ServiceController, plays one remote track, lets
 * InterstitialHelperBase.saveState pause it, and checks that closing the AdMob ad resumes it.
 * Service intents the app starts are caught by the application shadow and delivered to the
 * controller by hand, each with a higher start id.
 */
package com.mivorio.dev128364.app130095;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest
{
    @Test
    public void aStartWhoseAdFailsToLoadRunsAtOnce()
    {
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        // The started intent must already be queued when launch returns, with no wait for an ad.
        ActivityLauncher.launch(dashboard, new Intent(dashboard, Dashboard.class));
        assertNotNull(shadowOf(dashboard).getNextStartedActivity());
    }

    @Test
    public void audioPlayingAsAnAdOpensPausesAndResumesWhenItCloses()
    {
        // Every data source reports a duration of 5000 ms and no preparation delay, so preparing
        // completes without waiting.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<AudioService> controller = Robolectric.buildService(AudioService.class);
        AudioService service = controller.create().get();
        service.setPlaylist(new PlaylistBuilder("Radio12637/test", "Test").addTracks(new String[] { "http://localhost:8765/audio/chime.ogg" },
                new String[] { "Chime" }, new String[] { "" }, new String[] { "remote" }).build());
        controller.withIntent(new Intent(service.getPlayAction()).putExtra(AudioService.EXTRA_TRACK_INDEX, 0)).startCommand(0, 1);
        // Registers this service's binder, so a bindService call for AudioService connects to this
        // same instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), service.onBind(new Intent()));

        // Idling the main looper lets saveState's service intent be started. Delivered by hand as
        // start 2, that intent must leave the player paused.
        InterstitialHelperBase.saveState(app);
        shadowOf(Looper.getMainLooper()).idle();
        controller.withIntent(lastStartedService(app)).startCommand(0, 2);
        assertTrue(service.isPaused());

        // Closing the ad must start PLAY_IF_PAUSED. Delivered as start 3 and run on the looper, it
        // resumes the paused track.
        new AdMobInterstitialListener(new AdMobInterstitialHelper(app)).onAdClosed();
        Intent resume = lastStartedService(app);
        assertEquals("com.mivorio.dev128364.app130095.audio.action.PLAY_IF_PAUSED", resume.getAction());
        controller.withIntent(resume).startCommand(0, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.isPlaying());
    }

    /**
     * Returns the service intent started most recently. If none was started, get(-1) throws
     * IndexOutOfBoundsException.
     */
    private static Intent lastStartedService(Application app)
    {
        List<Intent> started = shadowOf(app).getAllStartedServices();
        return started.get(started.size() - 1);
    }
}
