package com.CyleRia.AghaniNansyAjram;

import android.content.DialogInterface;

final class FetchCancelListener implements DialogInterface.OnCancelListener {
    private final Audio143094 audio;

    FetchCancelListener(Audio143094 audio) {
        this.audio = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Does nothing while no trackInfoTask exists. Otherwise it interrupts the task with
        // cancel(true) and removes dialog 3.
        if (this.audio.trackInfoTask != null) {
            this.audio.trackInfoTask.cancel(true);
            Audio143094.access$5300(this.audio);
            Audio143094.access$5000(this.audio);
            this.audio.removeDialog(3);
        }
    }
}
