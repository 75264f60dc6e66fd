/*
 * Clears the activity's showingTrackInfo flag when any button of the attached dialog is clicked;
 * which button it was is ignored.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

final class DialogOkListener3 implements DialogInterface.OnClickListener {
    final Audio143862 activity;

    DialogOkListener3(Audio143862 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.activity.showingTrackInfo = false;
    }
}
