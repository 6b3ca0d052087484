/*
 * ServiceHost keeps one ServiceController per service class, made on first use. start() gives
 * every media source a 5 s length and binds AudioService and AudioCacheService, so they exist
 * before any screen binds to them. run() hands each queued started intent to its class's instance
 * with a start id that rises across all classes, idles the main looper, and then destroys any
 * IntentService that has stopped, so its next start makes a new instance. runUntil repeats run()
 * until a condition holds.
 */
package com.mivorio.dev128364.app130095;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Host part for screens that use the app's services under Robolectric, which neither runs started
 * services nor binds real ones by itself: the audio and cache services are bound to one instance
 * each, every started service intent is handed to that class's one instance, an IntentService is
 * destroyed once it has stopped itself (the next start creates a new one), and MediaPlayer gets
 * media info (5 s) for every source.
 */
final class ServiceHost
{
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * An entry is removed when its service is destroyed, so the next get() makes a new instance.
     */
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * For each IntentService, the last start id it was given; its stopSelf id is compared with
     * this.
     */
    private final Map<Class<?>, Integer> lastStartIds = new HashMap<>();
    /**
     * Shared by all services and never reset, so the first delivered intent gets id 1.
     */
    private int startId;

    static ServiceHost start()
    {
        // Every source reports a 5000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        ServiceHost host = new ServiceHost();
        // The null action registers a bind by the class alone, beside the bind for each named
        // action.
        host.bindable(AudioService.class, null, AudioService.ACTION_START, AudioService.ACTION_PLAY);
        host.bindable(AudioCacheService.class, null, AudioCacheService.ACTION_START);
        return host;
    }

    /** Binds with these actions (null: by the class alone) reach the one instance of the class. */
    private void bindable(Class<? extends Service> cls, String... actions)
    {
        // The instance is made here, and onBind is called once for each action to get the binder
        // to register.
        Service service = get(cls);
        for (String action : actions)
        {
            Intent intent = new Intent(action).setClass(app, cls);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls),
                    service.onBind(intent));
        }
    }

    @SuppressWarnings("unchecked")
    <T extends Service> T get(Class<T> cls)
    {
        return (T) services.computeIfAbsent(cls, c -> Robolectric.buildService((Class<T>) c).create()).get();
    }

    /** Hands the started (and bound) service intents to their services, then runs the main looper. */
    void run()
    {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;)
        {
            try
            {
                Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                get(cls);
                services.get(cls).withIntent(intent).startCommand(0, ++startId);
                if (IntentService.class.isAssignableFrom(cls))
                    lastStartIds.put(cls, startId);
            }
            catch (ClassNotFoundException e)
            {
                throw new IllegalStateException(e);
            }
        }
        // Idling runs only main-thread work; worker threads finish later, which is why runUntil
        // polls.
        shadowOf(Looper.getMainLooper()).idle();
        for (Iterator<Map.Entry<Class<?>, Integer>> i = lastStartIds.entrySet().iterator(); i.hasNext();)
        {
            Map.Entry<Class<?>, Integer> last = i.next();
            HostServiceShadow service = Shadow.extract(services.get(last.getKey()).get());
            // A stop carrying an earlier start id keeps the service alive. For example, with
            // starts 4 and 5 delivered, stopSelf(4) does not match 5, so the service is kept.
            if (service.stoppedAtOnce || (service.isStoppedBySelf() && service.getStopSelfId() == last.getValue()))
            {
                services.remove(last.getKey()).destroy();
                i.remove();
            }
        }
    }

    /** Runs until the condition holds (the services' worker threads and the network take time). */
    void runUntil(BooleanSupplier condition)
    {
        // The deadline is 15 s, with run() and a 20 ms sleep between checks; running out fails the
        // test with an AssertionError.
        long end = System.currentTimeMillis() + 15000;
        for (run(); !condition.getAsBoolean(); run())
        {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            try
            {
                Thread.sleep(20);
            }
            catch (InterruptedException e)
            {
                throw new AssertionError(e);
            }
        }
    }
}
