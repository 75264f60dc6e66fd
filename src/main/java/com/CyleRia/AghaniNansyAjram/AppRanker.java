package com.CyleRia.AghaniNansyAjram;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Listener that ranks applications by recent use.
 */
final class AppRanker implements ListsCallback
{
	/**
	 * Parent DataModel experiencing list changes.
	 */
	final DataModel model;
	/**
	 * Convenience collection for resolving objects.
	 */
	private final Map<String, WeightedResolveInfo> scores;

  /**
   * Private constructor to hide default constructor.
   *
   * @param m top-level parent DataModel
   */
  private AppRanker(final DataModel m)
  {
		model = m;
		scores =
			new HashMap<String, WeightedResolveInfo>();
  }

  /**
   * Initialize new AppRanker.
   *
   * @param m top-level parent DataModel
   * @param ignored placeholder to prevent conflict with default compiler-
   * generated constructor
   */
  AppRanker(final DataModel m, final byte ignored)
  {
    this(m);
  }

	/**
	 * Receive notification that a given list has changed content.
	 *
	 * @param resolved resolved list
	 * @param recent recent list
	 */
	@Override
	public final void onListsChanged(final List resolved,
           									 final List recent)
  {
		// Ranks resolved apps by recent use; a later entry in the recent list gets a higher
		// multiplier.
		float maxWeight;
		ActivityWeight activityWeight;
		Iterator<WeightedResolveInfo> resIt;
		WeightedResolveInfo resolve;
		int i;

		// Clear and repopulate relational map between resolved info and
		// package names.
		scores.clear();
		resIt = resolved.iterator();
		while (resIt.hasNext())
		{
			resolve = resIt.next();
			// Weights are reset first so an app absent from recent falls to zero instead of
			// keeping its old score.
			resolve.weight = 0.0f;
			// Keyed by package name; if two entries share a package, the later one replaces the
			// earlier.
			scores.put(resolve.resolveInfo.activityInfo.packageName, resolve);
		}
		// Iterate over recent list and assign weights to all applications that
		// are in the resolved list.
		maxWeight = 1.0f;
		// Walks recent from its end: the first match is multiplied by 1.0, the next by 0.95, then
		// 0.9025, and so on.
		for (i = recent.size() - 1; i >= 0; --i)
		{
			activityWeight = (ActivityWeight) recent.get(i);
			resolve = scores.get(activityWeight.component.getPackageName());
			if (resolve != null)
			{
				resolve.weight += activityWeight.weight * maxWeight;
				// The decay only advances on a match, so recent apps not in the resolved list cost
				// nothing.
				maxWeight *= 0.95f;
			}
		}
		// Sorts in place, using the order WeightedResolveInfo itself defines.
		Collections.sort(resolved);
  }
}
