/*
 * Keeps Audio143089's showingTrackInfo in step with the dialog when the user cancels it by Back or
 * by touching outside.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

/**
 * Cancelling Audio143089's track info dialog: the dialog no longer counts as shown.
 */
final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {

    final Audio143089 activity;

    TrackInfoCancelListener(Audio143089 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Only cancellation clears the flag here; other ways of closing the dialog are not handled
        // by this listener.
        activity.showingTrackInfo = false;
    }
}
