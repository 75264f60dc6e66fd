package com.CyleRia.AghaniNansyAjram;

import android.app.Activity;

/**
 * Decides whether Home-as-Up should be shown for an activity.
 *
 * <p>The decision is resolved on the first call and cached per instance;
 * later calls return the cached value whatever arguments they pass.
 * Up is shown if the navigation mode is not {@code "none"} or the
 * activity has a parent.
 */
public final class HomeUpHelper {

    private boolean resolved;
    private boolean useHomeAsUp;

    public boolean shouldUseHomeAsUp(Activity activity, String activityNavMode) {
        if (!resolved) {
            String msg = "shouldUseHomeAsUp called from " + activity;
            // Any mode other than "none", including null, enables Up without checking the parent.
            boolean rawNavMode = !"none".equals(activityNavMode);
            this.useHomeAsUp = rawNavMode || MenuHelper.getParentActivityName(activity) != null;
            this.resolved = true;
        }
        return useHomeAsUp;
    }
}
