/*
 * Clears the activity's info-dialog flag when a dialog button is clicked. The which argument is
 * ignored, so every button resets the flag.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

final class DialogOkClickListener implements DialogInterface.OnClickListener {

    final Audio143098 activity;

    DialogOkClickListener(Audio143098 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog,
                        final int which) {
        activity.infoDialogShown = false;
    }
}
