/*
 * Fills the activity's track-info fields when a lookup finishes, then shows the info dialog. Title
 * and description come from the item captured at construction. Artist, album and year come from
 * the result, or are set to "" when the result is null, and the shoutcast field is set to ""
 * either way. Dialog 3 is removed first, and dialog 2 opens only after the fields, the view and
 * the panel have been updated.
 */
package com.CyleRia.AghaniNansyAjram;

final class PlaylistLoadListener implements TrackInfoCallback6 {
    final Audio143863 audio;
    final AudioItem item;

    PlaylistLoadListener(Audio143863 audio143863, AudioItem audioItem) {
        this.audio = audio143863;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackInfo) {
        this.audio.removeDialog(3);
        Audio143863.clearTrackInfoFields(this.audio);
        this.audio.trackInfoTitle = this.item.getTitle();
        if (trackInfo != null) {
            this.audio.trackInfoArtist = trackInfo.getArtist();
            this.audio.trackInfoAlbum = trackInfo.getAlbum();
            this.audio.trackInfoYear = trackInfo.getYear();
        } else {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
        }
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        Audio143863.refreshTrackInfoView(this.audio);
        this.audio.showingTrackInfo = true;
        Audio143863.updateTrackInfoPanel(this.audio);
        this.audio.showDialog(2);
    }
}
