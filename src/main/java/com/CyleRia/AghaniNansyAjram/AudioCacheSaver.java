/*
 * Saves a download cache on the IntentService worker thread. It writes the received AudioCacheMap
 * into a pooled Parcel and stores the marshalled bytes in the named private file, replacing
 * earlier content. It then broadcasts an action ending in SAVED or ERROR with the filename, and
 * AudioCacheLoader reads those same bytes back.
 */
package com.CyleRia.AghaniNansyAjram;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the AUDIO_CACHE it is given to the private file FILENAME and broadcasts SAVED, or ERROR
 * when it cannot.
 */
public class AudioCacheSaver extends IntentService
{
    public AudioCacheSaver()
    {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        String filename = intent.getStringExtra("com.CyleRia.AghaniNansyAjram.extra.FILENAME");
        AudioCacheMap cache = (AudioCacheMap) intent.getParcelableExtra("com.CyleRia.AghaniNansyAjram.extra.AUDIO_CACHE");
        // Becomes SAVED only once the write and close finish without an IOException.
        String result = "ERROR";
        Parcel parcel = Parcel.obtain();

        try {
            cache.writeToParcel(parcel, 0);

            FileOutputStream out = openFileOutput(filename, MODE_PRIVATE);

            try {
                // The raw parcel bytes are written with no header, and the loader reads the whole
                // file back.
                out.write(parcel.marshall());
            }
            finally {
                out.close();
            }
            result = "SAVED";
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            // The pooled Parcel is released on every outcome.
            parcel.recycle();
        }

        Intent resultIntent = new Intent("com.CyleRia.AghaniNansyAjram.AudioCacheSaver.broadcast." + result);

        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        resultIntent.putExtra("com.CyleRia.AghaniNansyAjram.extra.FILENAME", filename);

        sendBroadcast(resultIntent);
    }
}
