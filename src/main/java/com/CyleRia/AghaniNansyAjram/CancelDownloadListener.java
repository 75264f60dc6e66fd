package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

/**
 * Inner class to cancel download in progress.
 */
final class CancelDownloadListener implements DialogInterface.OnCancelListener
{
    /**
     * Current Audio143105 activity parent.
     */
    final Audio143105 activity;

    /**
     * Initialize new CancelDownloadListener.
     *
     * @param parent parent Audio143105 activity
     */
    CancelDownloadListener(final Audio143105 parent)
    {
        activity = parent;
    }

    @Override
    public final void onCancel(final DialogInterface dialog)
    {
        // With no task in progress, cancelling does nothing.
        if (activity.trackInfoTask != null)
        {
          // cancel(true) allows the running task to be interrupted, not just skipped before it
          // starts.
          activity.trackInfoTask.cancel(true);
          activity.showTrackInfoDialog();
          activity.hideProgress();
          // Dialog 3 is removed rather than dismissed, so it is built fresh the next time it is
          // shown.
          activity.removeDialog(3);
        }
    }
}
