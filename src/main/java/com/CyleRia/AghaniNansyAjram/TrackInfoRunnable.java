/*
 * Swaps dialog 3 for track-info dialog 2. It stores the resolved metadata for the item, resets the
 * scroll offset and marks the dialog as showing before opening it, then runs checkNewHtml with the
 * item's URI.
 */
package com.CyleRia.AghaniNansyAjram;

final class TrackInfoRunnable implements Runnable {
    final Audio143095 audio;
    private final AudioItem item;
    private final LoadedTrack resolved;

    TrackInfoRunnable(Audio143095 audio, AudioItem item, LoadedTrack metadata) {
        this.audio = audio;
        this.item = item;
        this.resolved = metadata;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Audio143095.storeTrackInfo(this.audio, this.item, this.resolved);
        Audio143095.resetTrackInfoScroll(this.audio);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
        Audio143095.checkNewHtml(this.audio, this.item.getUri());
    }
}
