/*
 * When the dialog is cancelled, cancels the running track-info load with interruption, clears the
 * track-info views and fields, and removes dialog 3. If no load task exists, nothing happens.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener implements DialogInterface.OnCancelListener {

    final Audio143088 activity;

    CancelTaskOnCancelListener(Audio143088 activity) {
        this.activity = activity;
    }

	@Override
	public final void onCancel(DialogInterface dialog) {
        // Notify the task that the user cancelled the operation.
        if (activity.infoLoadTask != null) {
        	activity.infoLoadTask.cancel(true);

            Audio143088.resetTrackInfoViews(activity);
            Audio143088.clearTrackInfo(activity);
            activity.removeDialog(3); // Progress dialog.
        }
	}

}
