/*
 * Clears the showingTrackInfo flag when any dialog button is clicked, since the button index is
 * ignored.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

final class StopOnClickListener implements DialogInterface.OnClickListener {
    final Audio143863 audio;

    StopOnClickListener(Audio143863 audio143863) {
        this.audio = audio143863;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.audio.showingTrackInfo = false;
    }
}
