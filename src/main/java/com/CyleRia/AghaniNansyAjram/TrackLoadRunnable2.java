/*
 * Shows the info dialog for an item without loaded details. It removes dialog 3, clears the fields
 * and updates the panel, then sets title and description from the item. Artist, album, year and
 * shoutcast are set to "", and the view is refreshed before dialog 2 opens.
 */
package com.CyleRia.AghaniNansyAjram;

final class TrackLoadRunnable2 implements Runnable {
    final Audio143863 audio;
    final AudioItem item;

    TrackLoadRunnable2(Audio143863 audio143863, AudioItem audioItem) {
        this.audio = audio143863;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Audio143863.clearTrackInfoFields(this.audio);
        // Unlike PlaylistLoadListener, this updates the panel before the fields are refilled.
        Audio143863.updateTrackInfoPanel(this.audio);
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        Audio143863.refreshTrackInfoView(this.audio);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
