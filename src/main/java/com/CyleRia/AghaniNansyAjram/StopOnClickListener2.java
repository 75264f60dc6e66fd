/*
 * Clears the showingTrackInfo flag when any dialog button is clicked, since the button index is
 * ignored.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

final class StopOnClickListener2 implements DialogInterface.OnClickListener {
    final Audio143866 audio;

    StopOnClickListener2(Audio143866 audio143866) {
        this.audio = audio143866;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.audio.showingTrackInfo = false;
    }
}
