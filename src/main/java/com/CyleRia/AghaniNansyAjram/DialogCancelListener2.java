/*
 * On cancel, clears Audio143092's showingTrackInfo flag, which ItemInfoCallback and
 * ShowInfoRunnable set when they open dialog 2.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

final class DialogCancelListener2
        implements DialogInterface.OnCancelListener {

    final Audio143092 activity;

    DialogCancelListener2(Audio143092 activity) {

        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {

        activity.showingTrackInfo = false;
    }
}
