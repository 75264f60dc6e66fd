/*
 * Swaps progress dialog 3 for info dialog 2 on Audio143090. It drops the pending item and task,
 * then sets the title and description from the item. It blanks artist, album, year and shoutcast
 * and resets the scroll before the dialog is shown.
 */
package com.CyleRia.AghaniNansyAjram;

/**
 * Shows Audio143090's track info dialog with only the item's own title and description, when
 * its file could not be opened.
 */
final class TrackInfoErrorRunnable9 implements Runnable {

    final Audio143090 audio;
    final AudioItem item;

    TrackInfoErrorRunnable9(Audio143090 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Audio143090.clearPendingItem(audio);
        Audio143090.clearPendingTask(audio);
        audio.trackInfoTitle = item.getTitle();
        // Blanked rather than left alone, since these fields live on the screen and would
        // otherwise still hold an earlier track's values.
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        Audio143090.resetTrackInfoScroll(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
