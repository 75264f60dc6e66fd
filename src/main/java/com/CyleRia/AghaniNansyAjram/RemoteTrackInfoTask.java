/*
 * Background task that opens one track in a MediaMetadataRetriever and reads its artist, album,
 * year and genre tags into a TrackInfo, which onPostExecute passes to the callback. The only
 * parameter is either an AssetFileDescriptor for a bundled asset or a String URI. Any failure to
 * open or read yields null, and the retriever is released on every path.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads a track file's artist, album, year and genre tags. It is executed with the file: a
 * bundled asset as an AssetFileDescriptor (which it closes), any other track as its URI. It hands
 * a TrackInfo to its callback, or null when the file cannot be read.
 */
final class RemoteTrackInfoTask extends TrackInfoTask<Object, TrackInfo> {

    private final TrackInfoCallback6 callback;

    RemoteTrackInfoTask(TrackInfoCallback6 callback) {
        this.callback = callback;
    }

    @Override
    protected final TrackInfo doInBackground(Object... params) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Only params[0] is read; a value of any other type fails the String cast below, and
            // the RuntimeException catch turns that into null.
            if (params[0] instanceof AssetFileDescriptor) {
                AssetFileDescriptor descriptor = (AssetFileDescriptor) params[0];
                try {
                    retriever.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
                            descriptor.getLength());
                } finally {
                    // Closed as soon as setDataSource returns or throws, so the descriptor is
                    // closed even when the file cannot be read.
                    descriptor.close();
                }
            } else {
                // The empty header map adds no request headers when the URI is a network address.
                retriever.setDataSource((String) params[0], new HashMap<String, String>());
            }
            // extractMetadata returns null for an absent tag, so any TrackInfo field may be null.
            return new TrackInfo(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST),
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM),
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR),
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE));
        } catch (IOException e) {
            return null;
        } catch (RuntimeException e) {
            // The retriever throws when it cannot open or read the file.
            return null;
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                // Nothing is left to free.
            }
        }
    }

    @Override
    protected final void onPostExecute(TrackInfo trackInfo) {
        callback.onTrackInfoLoaded(trackInfo);
    }
}
