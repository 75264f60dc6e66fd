/*
 * Sets Audio143090's showingTrackInfo back to false on the OK press, so the screen no longer
 * treats the track info dialog as open.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

/**
 * The OK button of Audio143090's track info dialog: the dialog no longer counts as shown.
 */
final class TrackInfoOkListener2 implements DialogInterface.OnClickListener {

    final Audio143090 audio;

    TrackInfoOkListener2(Audio143090 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }
}
