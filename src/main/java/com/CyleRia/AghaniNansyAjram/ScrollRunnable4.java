package com.CyleRia.AghaniNansyAjram;

import android.widget.ScrollView;

/**
 * Runnable class for scrolling view.
 */
final class ScrollRunnable4 implements Runnable
{
  /**
   * Current Audio143105 activity parent.
   */
  final Audio143105 activity;
  /**
   * ScrollView being scrolled.
   */
  final ScrollView view;

  /**
   * Initialize new ScrollRunnable.
   *
   * @param parent parent Audio143105 activity
   * @param v ScrollView being scrolled
   */
	ScrollRunnable4(final Audio143105 parent, final ScrollView v)
  {
		activity = parent;
    view = v;
  }

  /**
   * Posted as a runnable so the scroll runs after layout; before layout the view cannot reach the
   * saved offset.
   */
  @Override
  public final void run()
  {
    // Scroll to last saved view offset.
    view.scrollTo(0, activity.mTrackInfoScrollY);
  }
}
