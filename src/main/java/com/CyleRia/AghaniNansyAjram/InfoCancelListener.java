/*
 * Clears the activity's mShowingTrackInfo flag when the dialog this listener is attached to is
 * cancelled.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

final class InfoCancelListener implements DialogInterface.OnCancelListener {
    final Audio143094 audio;

    InfoCancelListener(Audio143094 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.audio.mShowingTrackInfo = false;
    }
}
