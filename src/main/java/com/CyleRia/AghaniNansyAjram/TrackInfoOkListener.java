/*
 * Clears Audio143089's showingTrackInfo flag when OK is pressed. Nothing else changes here: no
 * dialog is removed and no other field is reset.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

/**
 * The OK button of Audio143089's track info dialog: the dialog no longer counts as shown.
 */
final class TrackInfoOkListener implements DialogInterface.OnClickListener {

    final Audio143089 activity;

    TrackInfoOkListener(Audio143089 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
