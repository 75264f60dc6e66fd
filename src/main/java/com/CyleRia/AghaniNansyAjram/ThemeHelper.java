/*
 * Keeps one startup hook for all playlist screens; since theme and action bar come from elsewhere,
 * calling apply changes nothing.
 */
package com.CyleRia.AghaniNansyAjram;

import android.app.Activity;

/**
 * The startup hook that every playlist screen calls at the end of onCreate. The screens take
 * their theme from the manifest and their action bar from {@link MenuHelper}, so it has nothing
 * left to do.
 */
final class ThemeHelper {

    private ThemeHelper() {
    }

    /**
     * Deliberately does nothing; the activity is not touched.
     */
    static void apply(Activity activity) {
    }
}
