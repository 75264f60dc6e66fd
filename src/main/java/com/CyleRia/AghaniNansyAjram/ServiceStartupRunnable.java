/*
 * Prepares the player's service and then binds it, in that order, through host.player when run.
 */
package com.CyleRia.AghaniNansyAjram;

final class ServiceStartupRunnable implements Runnable {
    final PlayerHost host;
    
    ServiceStartupRunnable(PlayerHost host) {
        this.host = host;
    }

    @Override
    public final void run() {
        host.player.prepareService();
        host.player.bindService();
    }
}
