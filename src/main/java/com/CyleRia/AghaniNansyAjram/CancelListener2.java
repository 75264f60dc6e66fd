package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

/**
 * Inner class to perform dialog cancellation.
 */
final class CancelListener2 implements DialogInterface.OnCancelListener
{
    /**
     * Current Audio143105 activity parent.
     */
    final Audio143105 activity;

    /**
     * Initialize new CancelListener.
     *
     * @param parent parent Audio143105 activity
     */
    CancelListener2(final Audio143105 parent)
    {
        activity = parent;
    }

    /**
     * Cancelling by back key or outside touch does not hit the click listener, so the flag is also
     * cleared here.
     */
    @Override
    public final void onCancel(final DialogInterface dialog)
    {
        // Track information is no longer showing.
        activity.mShowingTrackInfo = false;
    }
}
