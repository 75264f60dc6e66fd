/*
 * Clears Audio143104's showingTrackInfo flag when the dialog is cancelled. This is the same flag
 * that DialogOkListener2 clears and that the track-info runnables set before showDialog(2).
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

final class DialogCancelListener4 implements android.content.DialogInterface.OnCancelListener {
    final Audio143104 activity;

    DialogCancelListener4(Audio143104 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
