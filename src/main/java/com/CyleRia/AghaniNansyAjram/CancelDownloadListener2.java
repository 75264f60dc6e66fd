package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

/**
 * Inner class to cancel download in progress.
 */
final class CancelDownloadListener2 implements DialogInterface.OnCancelListener{
	/**
	 * Current Audio143107 activity object.
	 */
	final Audio143107 activity;

	/**
	 * Initialize new CancelDownloadListener.
	 *
	 * @param parent parent Audio143107 activity
	 */
	CancelDownloadListener2(final Audio143107 parent){
		activity = parent;
	}

	@Override
	public final void onCancel(final DialogInterface dialog){
		// Does nothing unless a fetch task exists.
		if(activity.trackInfoTask != null){
			// true lets a running fetch be interrupted, after which the dialogs are reset and
			// dialog 3 is rebuilt next time.
			activity.trackInfoTask.cancel(true);
			activity.showTrackInfoDialog();
			activity.hideProgress();
			activity.removeDialog(3);
		}
	}
}
