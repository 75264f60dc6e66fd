package com.CyleRia.AghaniNansyAjram;

import android.widget.Toast;

/**
 * Runnable that displays an error message.
 */
final class TrackInfoErrorRunnable4 implements Runnable
{
    final Audio143105 activity;

    /**
     * Create a new TrackInfoErrorRunnable.
     *
     * @param parent parent Audio143105 activity
     */
    TrackInfoErrorRunnable4(final Audio143105 parent)
    {
        activity = parent;
    }

    /**
     * Removes the progress dialog first so the toast is not hidden behind it.
     */
    @Override
    public final void run()
    {
        activity.removeDialog(3);
        // LENGTH_LONG is used because the error text has to stay readable after the dialog closes.
        Toast.makeText(activity,
                       R.string.unable_to_get_track_info,
                       Toast.LENGTH_LONG).show();
    }
}
