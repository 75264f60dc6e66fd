package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

/** Listener to reset the getting track info flag if the dialog is canceled. */
final class ResetFlagOnCancel implements DialogInterface.OnCancelListener {
    final Audio143147 audio;
    
    ResetFlagOnCancel(Audio143147 audio) {
        this.audio = audio;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancelling the dialog clears the flag so the info can be shown again later.
        audio.trackInfoShown = false;
    }    
}
