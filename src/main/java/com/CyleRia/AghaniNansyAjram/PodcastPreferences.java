/*
 * getPlayerType returns STREAM for any activity, so every screen plays its tracks through the
 * stream player.
 */
package com.CyleRia.AghaniNansyAjram;

import android.app.Activity;

/**
 * Gives the player type a screen plays its tracks with. The app has one type, the stream player,
 * and no setting to change it.
 */
final class PodcastPreferences {

    private PodcastPreferences() {
    }

    static PlayerType getPlayerType(Activity activity) {
        return PlayerType.STREAM;
    }
}
