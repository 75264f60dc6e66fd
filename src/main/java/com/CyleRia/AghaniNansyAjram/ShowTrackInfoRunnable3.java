/*
 * Swaps Audio143090's progress dialog for the track info dialog, which is filled with the live
 * stream's item and status, scrolled to the top, and marked as shown.
 */
package com.CyleRia.AghaniNansyAjram;

/**
 * Replaces Audio143090's progress dialog with the track info dialog for a live stream's status.
 */
final class ShowTrackInfoRunnable3 implements Runnable {

    final Audio143090 audio;
    final AudioItem item;
    final LoadedTrack info;

    ShowTrackInfoRunnable3(Audio143090 audio, AudioItem item, LoadedTrack info) {
        this.audio = audio;
        this.item = item;
        this.info = info;
    }

    @Override
    public final void run() {
        // Dialog 3, the progress dialog, is removed first so that the two dialogs are never shown
        // together.
        audio.removeDialog(3);
        Audio143090.fillTrackInfo(audio, item, info);
        // A new track info dialog starts at the top.
        Audio143090.resetTrackInfoScroll(audio);
        // The flag is set before showDialog(2), so it is already true while the dialog is up;
        // TrackInfoCancelListener2 clears it.
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
