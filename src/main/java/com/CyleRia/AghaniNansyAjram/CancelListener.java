/*
 * For Audio143091, only the flag changes here; closing the dialog itself is left to the
 * framework's cancel handling.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

/**
 * Cancelling the track info dialog: the dialog no longer counts as shown.
 */
final class CancelListener implements DialogInterface.OnCancelListener {

    final Audio143091 activity;

    CancelListener(Audio143091 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
