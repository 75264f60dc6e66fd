package com.CyleRia.AghaniNansyAjram;

/**
 * Error path that opens dialog 2 with only the item's title and description; all other track-info fields
 * are blank.
 */
final class ErrorPoster implements Runnable {
    final Audio143094 audio;
    private final AudioItem item;

    ErrorPoster(Audio143094 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        // Same result as the null-info case in InfoFetchCallback, but the task is cleared before the
        // fields are filled.
        this.audio.mGettingTrackInfo = null;
        this.audio.mTrackInfoTask = null;
        this.audio.mTrackInfoTitle = this.item.getTitle();
        this.audio.mTrackInfoArtist = "";
        this.audio.mTrackInfoAlbum = "";
        this.audio.mTrackInfoYear = "";
        this.audio.mTrackInfoShoutcast = "";
        this.audio.mTrackInfoDescription = this.item.getDescription();
        this.audio.mTrackInfoScrollY = 0;
        this.audio.mShowingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
