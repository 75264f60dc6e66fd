package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

final class ClickFlagListener implements DialogInterface.OnClickListener {

    /**
     * Clears showingTrackInfo when any dialog button is pressed, whatever the button index.
     */
    ClickFlagListener(Audio143869 player) {
        this.player = player;
    }

    @Override
    public final void onClick(DialogInterface dialog, int arg1) {
        player.showingTrackInfo = false;
    }

    final Audio143869 player;
}
