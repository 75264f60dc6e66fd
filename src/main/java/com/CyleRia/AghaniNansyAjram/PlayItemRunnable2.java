/*
 * Opens info dialog 2 for one item without fetched track details. Dialog 3 and any pending
 * track-info work are cleared first.
 */
package com.CyleRia.AghaniNansyAjram;

/** Shows the info dialog with only the item's own details. */
final class PlayItemRunnable2 implements Runnable {
    final Audio143147 audio;
    final AudioItem item;
    
    PlayItemRunnable2(Audio143147 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }
    
    @Override
    public final void run() {
        // Remove old dialog, if any
        audio.removeDialog(3);
        audio.cleanupTrackInfoAsyncTask();
        
        audio.cancelQuickAlbumArtUpdate();
        audio.infoTitle = item.getTitle();
        // Empty strings, not nulls, overwrite whatever a previous dialog left in these fields.
        audio.infoArtist = "";
        audio.infoAlbum = "";
        audio.infoGenre = "";
        audio.infoLink = "";
        audio.infoDescription = item.getDescription();
        audio.showAudioInfo();
        audio.trackInfoShown = true;
        audio.showDialog(2);
    }
}
