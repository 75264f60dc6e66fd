/*
 * Loads a saved download cache on the IntentService worker thread and always answers with one
 * broadcast. It reads the whole named private file into a byte array, unmarshalls it into a pooled
 * Parcel, and rebuilds an AudioCacheMap through its CREATOR. The result is an action ending in
 * LOADED or ERROR, and it always carries the filename back.
 */
package com.CyleRia.AghaniNansyAjram;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the cache saved in the private file FILENAME and broadcasts it as AUDIO_CACHE with
 * LOADED, or ERROR when it cannot. A cache that was never saved loads as a new, empty one.
 */
public class AudioCacheLoader extends IntentService
{
    public AudioCacheLoader()
    {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        String filename = intent.getStringExtra("com.CyleRia.AghaniNansyAjram.extra.FILENAME");
        AudioCacheMap cache = new AudioCacheMap();
        String result = "LOADED";
        Parcel parcel = Parcel.obtain();

        try {
            DataInputStream in = new DataInputStream(openFileInput(filename));

            try {
                // The buffer is sized from the file's length on disk so readFully fills it
                // exactly, and readFully throws EOFException if fewer bytes arrive.
                byte[] data = new byte[(int) getFileStreamPath(filename).length()];

                in.readFully(data);
                parcel.unmarshall(data, 0, data.length);
                // unmarshall leaves the position at the end of the data, so it is rewound before
                // createFromParcel reads from the start.
                parcel.setDataPosition(0);
                cache = AudioCacheMap.CREATOR.createFromParcel(parcel);
            }
            finally {
                in.close();
            }
        }
        catch (FileNotFoundException e) {
            // nothing saved under this name yet
        }
        catch (IOException | RuntimeException e) {
            // unreadable or damaged file
            e.printStackTrace();
            // Corrupt bytes show up as runtime failures, such as CacheState.valueOf on an unknown
            // name, and are reported instead of stopping the service.
            result = "ERROR";
        }
        finally {
            // The pooled Parcel goes back on every path, and the cache has already been built from
            // it by then.
            parcel.recycle();
        }

        Intent resultIntent = new Intent("com.CyleRia.AghaniNansyAjram.AudioCacheLoader.broadcast." + result);

        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        resultIntent.putExtra("com.CyleRia.AghaniNansyAjram.extra.FILENAME", filename);

        // Only success attaches the cache; a missing file still counts as LOADED with the fresh
        // map.
        if (result.equals("LOADED"))
            resultIntent.putExtra("com.CyleRia.AghaniNansyAjram.extra.AUDIO_CACHE", cache);

        sendBroadcast(resultIntent);
    }
}
