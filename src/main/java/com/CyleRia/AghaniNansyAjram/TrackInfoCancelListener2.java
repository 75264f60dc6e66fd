/*
 * Clears Audio143090's showingTrackInfo when its track info dialog is cancelled, which undoes what
 * ShowTrackInfoRunnable3 set.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

/**
 * Cancelling Audio143090's track info dialog: the dialog no longer counts as shown.
 */
final class TrackInfoCancelListener2 implements DialogInterface.OnCancelListener {

    final Audio143090 audio;

    TrackInfoCancelListener2(Audio143090 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Set to true by ShowTrackInfoRunnable3 before showDialog(2).
        audio.showingTrackInfo = false;
    }
}
