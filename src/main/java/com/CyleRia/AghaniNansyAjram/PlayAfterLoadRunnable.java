/*
 * Finishes a track load on the activity side. It removes dialog 3, applies the loaded track
 * captured at construction, refreshes the info view, sets the showing flag and opens dialog 2.
 * Last, it passes the item's uri to playItemById.
 */
package com.CyleRia.AghaniNansyAjram;

final class PlayAfterLoadRunnable implements Runnable {
    final Audio143866 audio;
    final AudioItem item;
    final LoadedTrack resolved;

    PlayAfterLoadRunnable(Audio143866 audio143866, AudioItem audioItem, LoadedTrack loadedTrack) {
        this.audio = audio143866;
        this.item = audioItem;
        this.resolved = loadedTrack;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Audio143866.applyLoadedTrack(this.audio, this.item, this.resolved);
        Audio143866.refreshTrackInfoView(this.audio);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
        // Then checks the item's uri against the last status page that failed.
        Audio143866.playItemById(this.audio, this.item.getUri());
    }
}
