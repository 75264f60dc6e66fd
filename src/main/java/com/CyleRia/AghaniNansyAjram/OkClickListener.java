/*
 * Clears Audio143097's showingTrackInfo flag when the dialog button it is attached to is clicked,
 * whatever the button index i.
 */
package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

final class OkClickListener implements android.content.DialogInterface.OnClickListener {
    final Audio143097 activity;

    OkClickListener(Audio143097 audio143097) {
        activity = audio143097;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        activity.showingTrackInfo = false;
    }
}
