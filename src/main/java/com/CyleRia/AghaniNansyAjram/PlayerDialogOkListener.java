/*
 * Clears showingTrackInfo on a dialog button click; which is ignored, so every button acts alike.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

final class PlayerDialogOkListener implements DialogInterface.OnClickListener {
    final Audio143141 activity;
    
    PlayerDialogOkListener(Audio143141 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
