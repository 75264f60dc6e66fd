/*
 * Clears the activity's track-info flag when the dialog is cancelled, so the activity no longer
 * counts that dialog as showing.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

final class DialogCancelDismissListenerAlt implements DialogInterface.OnCancelListener {

    final Audio143101 activity;

    DialogCancelDismissListenerAlt(Audio143101 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
