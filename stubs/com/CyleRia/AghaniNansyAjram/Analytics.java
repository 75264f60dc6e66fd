package com.CyleRia.AghaniNansyAjram;

/**
 * A plain stand-in: no analytics service is part of this build, so analytics is never enabled.
 * The About dialog asks it and hides its analytics notice either way.
 */
final class Analytics {

    private Analytics() {
    }

    static boolean isEnabled() {
        return false;
    }
}
