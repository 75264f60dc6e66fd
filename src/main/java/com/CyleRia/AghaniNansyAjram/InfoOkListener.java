/*
 * Clears mShowingTrackInfo whenever any button of its dialog is clicked, whichever button it is.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

final class InfoOkListener implements DialogInterface.OnClickListener {
    final Audio143094 audio;

    InfoOkListener(Audio143094 audio) {
        this.audio = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.audio.mShowingTrackInfo = false;
    }
}
