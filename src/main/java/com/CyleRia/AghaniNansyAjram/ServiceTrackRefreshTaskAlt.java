/*
 * Shows the info dialog for an item using only its title and description. It removes dialog 3,
 * clears pending and player info, and fills the info fields. It then refreshes the views, sets the
 * shown flag and opens dialog 2.
 */
package com.CyleRia.AghaniNansyAjram;

final class ServiceTrackRefreshTaskAlt implements Runnable {
    final Audio143101 player;
    final AudioItem item;

    ServiceTrackRefreshTaskAlt(Audio143101 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        Audio143101.clearPendingInfo(player);
        Audio143101.clearPlayerInfo(player);
        player.infoTitle = item.getTitle();
        // These fields are blanked rather than skipped, so values from an earlier track cannot
        // reappear.
        player.infoArtist = "";
        player.infoAlbum = "";
        player.infoYear = "";
        player.infoShoutcast = "";
        player.infoDescription = item.getDescription();
        Audio143101.refreshInfoViews(player);
        player.showingTrackInfo = true;
        player.showDialog(2);
    }
}
