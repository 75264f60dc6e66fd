/*
 * Shows the info dialog for an item without loaded details. It removes dialog 3, clears the fields
 * and updates the panel, then sets the title and puts the description in trackInfoExtra. Artist,
 * album, year and shoutcast are set to "", and the view is refreshed before dialog 2 opens.
 */
package com.CyleRia.AghaniNansyAjram;

final class TrackLoadRunnable22 implements Runnable {
    final Audio143866 audio;
    final AudioItem item;

    TrackLoadRunnable22(Audio143866 audio143866, AudioItem audioItem) {
        this.audio = audio143866;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Audio143866.clearTrackInfoFields(this.audio);
        // Unlike PlaylistLoadListener2, this updates the panel before the fields are refilled.
        Audio143866.updateTrackInfoPanel(this.audio);
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoExtra = this.item.getDescription();
        Audio143866.refreshTrackInfoView(this.audio);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
