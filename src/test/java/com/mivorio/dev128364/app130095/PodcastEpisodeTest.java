package com.mivorio.dev128364.app130095;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mivorio.standin.StandInServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PodcastEpisodeTest {
	ServiceHost host;

	@BeforeClass
	public static void startServer() throws Exception {
		StandInServer.start();
	}

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		host = ServiceHost.start();
	}

	/** Opens the podcast list, waits for its episodes and taps the row: the episode screen it opens. */
	<T extends Activity> T open(Class<? extends ListActivity> list, int row, Class<T> episode) {
		ListActivity screen = Robolectric.buildActivity(list).setup().get();
		host.runUntil(() -> screen.getListAdapter() != null && screen.getListAdapter().getCount() > row);
		ListView rows = screen.getListView();
		rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(episode.getName(), next.getComponent().getClassName());
		T shown = Robolectric.buildActivity(episode, next).setup().get();
		host.run();
		return shown;
	}

	static String text(Activity a) {
		StringBuilder out = new StringBuilder();
		collect(a.getWindow().getDecorView(), out);
		return out.toString();
	}

	static void collect(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	@Test
	public void explore() {
		Podcast2446_Episode e = open(Podcast2446.class, 1, Podcast2446_Episode.class);
		System.out.println("SHOWN " + text(e) + " dur=" + e.playlist.getItem(1).getDurationSeconds() + " date=" + e.playlist.getItem(1).getDate());
		e.findViewById(R.id.play).performClick();
		host.run();
		for (int i = 0; i < 10; i++) { host.run(); }
		System.out.println("AFTER PLAY " + text(e) + " svc=" + e.audioService);
	}
}
