package com.CyleRia.AghaniNansyAjram;

import android.view.View;

/**
 * Runnable that toggles the visibility of the blinking view.
 */
final class BlinkRunnable3 implements Runnable
{
    /**
     * Current Audio143107 activity parent.
     */
    final Audio143107 activity;

    /**
     * Create a new BlinkRunnable.
     *
     * @param parent parent Audio143107 activity
     */
    BlinkRunnable3(final Audio143107 parent)
    {
				activity = parent;
    }

    @Override
    public final void run()
    {
				// Does nothing until the view exists, so the toggle state is not inverted for a
				// missing view.
				if (activity.blinkView != null)
				{
						if (activity.blinkVisible)
						{
								activity.blinkView.setVisibility(View.VISIBLE);
						}
						else
						{
								activity.blinkView.setVisibility(View.INVISIBLE);
						}
						// Invert the last visibility state for the next iteration.
						activity.blinkVisible = !activity.blinkVisible;
				}
    }
}
