/*
 * Clears showingTrackInfo when the dialog it is attached to is cancelled, for example with the
 * back key, so the activity no longer treats that dialog as open.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

final class ResetFlagOnCancelListener implements DialogInterface.OnCancelListener {

    final Audio143088 activity;

    ResetFlagOnCancelListener(Audio143088 activity) {
        this.activity = activity;
    }

	@Override
	public final void onCancel(DialogInterface dialog) {
        // Important: Reset flag.
        activity.showingTrackInfo = false;
    }

}
