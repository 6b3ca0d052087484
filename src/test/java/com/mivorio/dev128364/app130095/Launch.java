/*
 * Runs the app to be looked at by hand rather than checked. It starts StandInServer and a
 * ServiceHost and builds the Dashboard. It can then tap the dashboard row named by the screen
 * property, and after that a row of the list screen that opens. Each tap builds the activity named
 * by the intent the previous screen started, and settle runs after every tap so feeds and services
 * have loaded before the next list is read. Last, it prints the visible text of the shown screen
 * and saves a PNG of it.
 */
package com.mivorio.dev128364.app130095;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mivorio.standin.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start: mvn -q test -Dtest=Launch [-Dscreen=ShortName [-Drow=N]] [-Dshot=file.png]. Starts the
 * stand-in server, opens the dashboard (or taps the row of the given screen), prints the text the
 * screen shows and writes a PNG of it. Surefire's default run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch
{
    @Test
    public void start() throws Exception
    {
        StandInServer.start();
        ServiceHost host = ServiceHost.start();
        // host setup for the audio services: media info for the MediaPlayer shadow, mounted storage for the cache
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Points twitter4j's REST and OAuth2 token endpoints at StandInServer before any screen is
        // built, so a Twitter screen reads local data.
        System.setProperty("twitter4j.restBaseURL", "http://localhost:" + StandInServer.PORT + "/twitter/1.1/");
        System.setProperty("twitter4j.oauth2.tokenURL", "http://localhost:" + StandInServer.PORT + "/twitter/oauth2/token");
        Activity shown = Robolectric.buildActivity(Dashboard.class).setup().get();
        String screen = System.getProperty("screen", "");
        if (!screen.isEmpty())
        {
            ListView list = ((Dashboard) shown).getListView();
            // The row is taken as the name's index in activity_000_class_names. indexOf gives -1
            // for an unknown name, which is reported before any tap.
            int row = Arrays.asList(shown.getResources().getStringArray(R.array.activity_000_class_names)).indexOf(screen);
            if (row < 0)
                throw new IllegalArgumentException("no dashboard row for " + screen);
            shown = tap(shown, list, row);
        }
        settle(host);
        String row = System.getProperty("row", "");
        // The row tap applies only when the shown screen is a ListActivity; for other screens
        // -Drow is ignored. A value that isn't a number makes parseInt throw
        // NumberFormatException.
        if (!row.isEmpty() && shown instanceof ListActivity)
        {
            // -Drow=N taps that row of the list screen (a podcast's episode)
            shown = tap(shown, ((ListActivity) shown).getListView(), Integer.parseInt(row));
            settle(host);
        }
        // The decor view is the window's root, so the text and the image cover everything in the
        // window.
        View root = shown.getWindow().getDecorView();
        StringBuilder text = new StringBuilder();
        collect(root, text);
        System.out.println("Screen " + shown.getClass().getSimpleName() + ":\n" + text);
        // The bitmap takes the root's laid-out size, and createBitmap throws if either side is
        // zero.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // A relative shot path, the default target/launch.png included, resolves against the
        // working directory.
        File out = new File(System.getProperty("shot", "target/launch.png")).getAbsoluteFile();
        try (FileOutputStream fos = new FileOutputStream(out))
        {
            // PNG is lossless, so the quality of 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("Screenshot " + out + " (" + bmp.getWidth() + "x" + bmp.getHeight() + ")");
    }

    /** Taps a row of the screen's list and builds the screen that the tap starts. */
    private static Activity tap(Activity screen, ListView list, int row) throws ClassNotFoundException
    {
        // getView builds a fresh row view to pass as the clicked view, and the position and the id
        // are both the row index.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next == null)
            throw new IllegalStateException("row " + row + " of " + screen.getLocalClassName() + " opened nothing");
        // The next screen is built from the class named in the intent's component, with that
        // intent, so it sees the extras the tap put in.
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
    }

    /** Lets the services, the stand-in server and the main looper (with its clock) run for three seconds. */
    private static void settle(ServiceHost host) throws InterruptedException
    {
        // Thirty rounds of 100 ms make the three seconds. Each round advances the looper clock,
        // gives host.run() a turn and sleeps 100 ms of real time for work that isn't on the main
        // looper.
        for (int i = 0; i < 30; i++)
        {
            // the clock moves on with the wait, so work posted with a delay runs too
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            host.run();
            Thread.sleep(100);
        }
        // A last idle runs whatever the final round left posted as due now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Gathers the text depth-first. A view that isn't VISIBLE is skipped along with its whole
     * subtree, and each non-empty TextView, buttons included, adds one line indented by two
     * spaces.
     */
    private static void collect(View v, StringBuilder out)
    {
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            out.append("  ").append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), out);
    }
}
