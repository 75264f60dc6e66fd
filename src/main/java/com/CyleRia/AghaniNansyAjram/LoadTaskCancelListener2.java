/*
 * On cancel of the attached dialog, cancels the activity's trackInfoTask with interruption, then
 * resets and clears the stored track info and removes dialog 3. When no task exists, cancelling
 * does nothing here.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

final class LoadTaskCancelListener2 implements DialogInterface.OnCancelListener {
    final Audio143862 activity;

    LoadTaskCancelListener2(Audio143862 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (this.activity.trackInfoTask != null) {
            this.activity.trackInfoTask.cancel(true);
            Audio143862.resetTrackInfoState(this.activity);
            Audio143862.clearTrackInfo(this.activity);
            this.activity.removeDialog(3);
        }
    }
}
