package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when any button of the dialog it is attached to is clicked, whatever the
 * which value.
 */
final class ResetFlagOnClickListener implements DialogInterface.OnClickListener {

    final Audio143088 activity;

    ResetFlagOnClickListener(Audio143088 activity) {
        this.activity = activity;
    }

	@Override
	public final void onClick(DialogInterface dialog, int which) {
        // Important: Reset flag.
        activity.showingTrackInfo = false;
	}

}
