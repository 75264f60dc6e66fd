/*
 * Clears the activity's info-dialog flag when the dialog is cancelled, so the activity no longer
 * counts that dialog as showing.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

final class DialogCancelDismissListener implements DialogInterface.OnCancelListener {

    final Audio143098 activity;

    DialogCancelDismissListener(Audio143098 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.infoDialogShown = false;
    }
}
