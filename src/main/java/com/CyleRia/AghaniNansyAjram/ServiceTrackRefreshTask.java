/*
 * Shows the info dialog for an item using only its title and description. It removes dialog 3,
 * clears pending and player info, and fills the info fields. It then refreshes the info views,
 * sets the shown flag and opens dialog 2.
 */
package com.CyleRia.AghaniNansyAjram;

final class ServiceTrackRefreshTask implements Runnable {
    final Audio143098 player;
    final AudioItem item;

    ServiceTrackRefreshTask(Audio143098 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run() {
        player.removeDialog(3);
        Audio143098.clearPendingInfo(player);
        Audio143098.clearPlayerInfo(player);
        player.infoTitle = item.getTitle();
        // These fields are blanked rather than left as they were, so an earlier track's values
        // cannot appear.
        player.infoArtist = "";
        player.infoAlbum = "";
        player.infoGenre = "";
        player.infoExtra = "";
        player.infoDescription = item.getDescription();
        Audio143098.refreshInfoViews(player);
        player.infoDialogShown = true;
        player.showDialog(2);
    }
}
