/*
 * Clears showingTrackInfo whenever any button of its dialog is clicked, whichever button it is.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

final class DialogOkListener implements DialogInterface.OnClickListener {
    final Audio143095 audio;

    DialogOkListener(Audio143095 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.audio.showingTrackInfo = false;
    }
}
