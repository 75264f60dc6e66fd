/*
 * For Audio143087, this and the OK button listener clear the same flag, so cancelling and pressing
 * OK end the same way.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

/**
 * Cancelling the track info dialog: the dialog no longer counts as shown.
 */
final class DialogCancelListener implements DialogInterface.OnCancelListener {

    final Audio143087 activity;

    DialogCancelListener(Audio143087 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
