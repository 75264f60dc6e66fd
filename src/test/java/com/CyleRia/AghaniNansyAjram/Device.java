/*
 * Stands between the app and Robolectric's shadows. bindable registers a binder with the shadow
 * application and remembers the bind intent. service keeps one created instance per class, and
 * deliverStarted hands recorded start intents to those same instances. The constructor sets the
 * shadow player and storage state first. Call withAppServices before the app binds, then call run
 * to move time.
 */
package com.CyleRia.AghaniNansyAjram;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's part of a run in Robolectric, for the tests and the app runner. Robolectric only records the
 * services that the app starts and binds: this runs them, one instance a class as on a device, and hands the
 * bound ones to the app's connections. It lets the player play any data source as a two-second track, and it
 * moves the main looper's clock on while the background threads work.
 */
final class Device {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared by binding and starting, so a bound service and a started service of one class are
     * the same object.
     */
    private final Map<Class<?>, Service> services = new HashMap<Class<?>, Service>();
    /**
     * Compared with filterEquals (action, component, data, categories, but not extras), so a
     * recorded start of a bind intent can be recognised.
     */
    private final List<Intent.FilterComparison> binds = new ArrayList<Intent.FilterComparison>();
    /**
     * Pre-incremented, so the first delivered start gets id 1 and the next gets 2, counting across
     * all service classes.
     */
    private int startId;

    Device() {
        // Every data source reports a 2000 ms duration and no preparation delay, so the player
        // prepares without real media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Lets the app bind the service of this class with this intent (action and class, as the app builds it). */
    Device bindable(Class<? extends Service> type, String action) {
        // Built the way the app builds its intent, so filterEquals matches the app's bind; a null
        // action is allowed.
        Intent intent = new Intent(action, null, app, type);
        binds.add(new Intent.FilterComparison(intent));
        IBinder binder = service(type).onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), binder);
        return this;
    }

    /** Lets the app bind its services with the intents that its screens and AudioService bind them with. */
    Device withAppServices() {
        // AudioService appears twice because its two actions make two distinct intents; both bind
        // the one cached instance.
        return bindable(AudioCacheService.class, null)
                .bindable(AudioService.class, "com.CyleRia.AghaniNansyAjram.audio.action.START")
                .bindable(AudioService.class, "com.CyleRia.AghaniNansyAjram.audio.action.PLAY");
    }

    /** The running instance of a service class, created on first use. */
    @SuppressWarnings("unchecked")
    <T extends Service> T service(Class<T> type) {
        Service service = services.get(type);
        if (service == null) {
            service = Robolectric.buildService(type).create().get();
            services.put(type, service);
        }
        return (T) service;
    }

    /**
     * Delivers the intents that the app has started services with since the last call. Robolectric records each
     * bind as a start too: a bind intent without an action carries no command, so it is not delivered.
     */
    void deliverStarted() {
        Intent intent;
        // getNextStartedService removes what it returns, so this loop drains everything recorded
        // since the last call.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Only action-less bind intents are skipped; a bind with an action, such as
            // AudioService's, is still delivered as a start.
            if (intent.getAction() == null && binds.contains(new Intent.FilterComparison(intent))) continue;
            try {
                Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                service(type).onStartCommand(intent, 0, ++startId);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the app for this many milliseconds of its clock, delivering started services and letting threads work. */
    void run(long millis) {
        // Example: run(1000) steps with done = 0, 50, ..., 1000, which is 21 steps or 1050 ms of
        // clock; even run(0) moves the clock 50 ms.
        long step = 50;
        for (long done = 0; done <= millis; done += step) {
            deliverStarted();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            try {
                // Gives real time to background threads, which the looper clock does not drive.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        deliverStarted();
        // Runs what the last deliveries posted, without moving the clock any further.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
