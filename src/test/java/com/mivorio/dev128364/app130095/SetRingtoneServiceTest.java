/*
 * Starts SetRingtoneService once per AudioItem with the extras the screens pass: a bundled asset
 * first, then a live stream. It collects the result broadcasts in order. One receiver registered
 * on the application listens for both RINGTONE_SET and ERROR, so results.get(0) belongs to the
 * asset and results.get(1) to the stream.
 */
package com.mivorio.dev128364.app130095;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Setting a track as the notification sound through SetRingtoneService's intent, as the screens start it. */
@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
	@Test
	public void setsABundledTrackAsNotificationSoundAndRefusesALiveStream() {
		Application app = RuntimeEnvironment.getApplication();
		List<String> results = new ArrayList<String>();
		IntentFilter filter = new IntentFilter(SetRingtoneService.RINGTONE_SET);
		filter.addAction(SetRingtoneService.ERROR);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				results.add(intent.getAction());
			}
		}, filter, Context.RECEIVER_NOT_EXPORTED);

		for (AudioItem item : new AudioItem[] { new AudioItem("tone.ogg", "Tone", "", AudioSource.ASSET),
				new AudioItem("http://localhost:8765/shoutcast/tone/;", "Tone FM", "", AudioSource.STREAM) }) {
			Intent intent = new Intent(app, SetRingtoneService.class).putExtra(SetRingtoneService.AUDIO_ITEM, item)
					.putExtra(SetRingtoneService.AUDIO_FOLDER, "Radio12637")
					.putExtra(SetRingtoneService.RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
			// The service is created and then onHandleIntent is called directly on the test
			// thread, so each item's work ends before the loop moves on. Idling the main looper
			// then delivers that item's broadcast, which keeps the two results in item order.
			Robolectric.buildService(SetRingtoneService.class, intent).create().get().onHandleIntent(intent);
			shadowOf(Looper.getMainLooper()).idle();
		}

		assertEquals(SetRingtoneService.RINGTONE_SET, results.get(0));
		// The asset succeeding must leave a notification sound stored in the system settings, read
		// back through RingtoneManager.
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));
		assertEquals(SetRingtoneService.ERROR, results.get(1));
	}
}
