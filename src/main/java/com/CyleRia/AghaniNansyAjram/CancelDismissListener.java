/*
 * Clears Audio143097's showingTrackInfo flag when the dialog it listens to is cancelled, the same
 * reset OkClickListener performs on a button click.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

final class CancelDismissListener implements android.content.DialogInterface.OnCancelListener {
    final Audio143097 activity;

    CancelDismissListener(Audio143097 audio143097) {
        activity = audio143097;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        activity.showingTrackInfo = false;
    }
}
