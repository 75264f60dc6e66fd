/*
 * Gives every playlist screen one static hook per lifecycle event, called from its own onCreate,
 * onStart, onResume, onPause, onStop, onRestart, onDestroy and onBackPressed. Each hook returns at
 * once without touching the activity, so callers may call them in any order.
 */
package com.CyleRia.AghaniNansyAjram;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * The hooks that every playlist screen calls from its own lifecycle methods, with the screen's
 * content layout on create. Nothing in this app hooks into them, so each one does nothing.
 */
final class ActivityLifecycleHelper {

    /**
     * The private constructor keeps the class a holder of static hooks only.
     */
    private ActivityLifecycleHelper() {
    }

    static void onCreate(Activity activity, LinearLayout contentLayout) {
    }

    static void onStart(Activity activity) {
    }

    static void onResume(Activity activity) {
    }

    static void onPause(Activity activity) {
    }

    static void onStop(Activity activity) {
    }

    static void onRestart() {
    }

    static void onDestroy(Activity activity) {
    }

    static void onBackPressed(Activity activity) {
    }
}
