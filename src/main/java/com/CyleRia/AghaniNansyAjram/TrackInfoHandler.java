/*
 * Fills the info fields of Audio143147 when a track-info lookup returns, then opens dialog 2. The
 * title and description always come from the item. Artist, album and infoGenre come from the
 * result, and infoGenre is filled from getYear().
 */
package com.CyleRia.AghaniNansyAjram;

/** Listener for when getting track info. */
final class TrackInfoHandler implements TrackInfoCallback6 {
    final Audio143147 audio;
    final AudioItem item;
    
    TrackInfoHandler(Audio143147 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfoLoaded(TrackInfo trackInfo) {
        // Dialog 3 is removed before dialog 2 is shown, so the two are not open together.
        audio.removeDialog(3);
        audio.cleanupTrackInfoAsyncTask();
        
        audio.infoTitle = item.getTitle();
        // A null result still opens the dialog, with empty artist, album and year instead of
        // nulls.
        if (trackInfo != null) {
            audio.infoArtist = trackInfo.getArtist();
            audio.infoAlbum = trackInfo.getAlbum();
            audio.infoGenre = trackInfo.getYear();
        }
        else {
            audio.infoArtist = "";
            audio.infoAlbum = "";
            audio.infoGenre = "";
        }
        
        audio.infoLink = "";
        audio.infoDescription = item.getDescription();
        
        audio.showAudioInfo();
        audio.trackInfoShown = true;
        audio.cancelQuickAlbumArtUpdate();
        audio.showDialog(2);
    }
    
}
