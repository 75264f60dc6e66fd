/*
 * Stores the bound cache service on Audio143090, sets serviceBound and switches the service to
 * that screen's cache file. A disconnect clears the flag and calls clearTrackRequest for the
 * screen.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects Audio143090 to the cache service and switches it to this playlist's cache file.
 */
final class RingtoneConnection implements ServiceConnection {

    final Audio143090 audio;

    RingtoneConnection(Audio143090 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder wrapping an AudioCacheService.
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        audio.serviceBound = true;
        // The switch runs only after the field is set, because it calls through that field.
        audio.audioCacheService.switchCache("Audio143090_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audio.serviceBound = false;
        Audio143090.clearTrackRequest(audio);
    }
}
