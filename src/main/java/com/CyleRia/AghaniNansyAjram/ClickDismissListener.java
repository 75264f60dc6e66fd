package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

/**
 * Inner class to respond to the user clicking a dialog button.
 */
final class ClickDismissListener implements DialogInterface.OnClickListener
{
    /**
     * Current Audio143105 activity parent.
     */
    final Audio143105 activity;

    /**
     * Initialize new DismissListener.
     *
     * @param parent parent Audio143105 activity
     */
    ClickDismissListener(final Audio143105 parent)
    {
        activity = parent;
    }

    /**
     * Any button, whatever the value of which, marks the info as closed, so it is not shown again
     * later.
     */
    @Override
    public final void onClick(final DialogInterface dialog,
                              final int which)
    {
        // Track information is no longer showing.
        activity.mShowingTrackInfo = false;
    }
}
