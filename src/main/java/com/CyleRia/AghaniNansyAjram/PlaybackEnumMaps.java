/*
 * Holds lookup tables that turn an enum constant's ordinal into a fixed case number, so code can
 * branch on PlaylistMode, PlaylistStatus, PlayerState and RepeatMode by number without depending
 * on declaration order. Each array is sized to its enum's values().length and filled once in the
 * static initializer when the class is first used. Slots for constants not listed stay 0, and
 * listed values start at 1, so 0 marks an unlisted constant.
 */
package com.CyleRia.AghaniNansyAjram;

final class PlaybackEnumMaps {
    /**
     * Example: if SHUFFLE had ordinal 0 and SEQUENTIAL ordinal 1, this array would be {2, 1}.
     */
    static final int[] $SwitchMap$com$CyleRia$AghaniNansyAjram$PlaylistMode = new int[PlaylistMode.values().length];
    static final int[] $SwitchMap$com$CyleRia$AghaniNansyAjram$PlaylistStatus;
    static final int[] $SwitchMap$com$CyleRia$AghaniNansyAjram$PlayerState;
    static final int[] $SwitchMap$com$CyleRia$AghaniNansyAjram$RepeatMode;

    static {
        // Each assignment has its own try, so a constant missing at run time raises
        // NoSuchFieldError for that slot only; the rest of the table is still filled and class
        // initialization does not fail.
        try {
            $SwitchMap$com$CyleRia$AghaniNansyAjram$PlaylistMode[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$CyleRia$AghaniNansyAjram$PlaylistMode[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // Only the three error states get numbers 1 to 3; every other status stays 0.
        $SwitchMap$com$CyleRia$AghaniNansyAjram$PlaylistStatus = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$CyleRia$AghaniNansyAjram$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$CyleRia$AghaniNansyAjram$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$CyleRia$AghaniNansyAjram$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // A state beyond the four listed maps to 0.
        $SwitchMap$com$CyleRia$AghaniNansyAjram$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$CyleRia$AghaniNansyAjram$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$CyleRia$AghaniNansyAjram$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$CyleRia$AghaniNansyAjram$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$CyleRia$AghaniNansyAjram$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        // A mode added beyond these three would read 0.
        $SwitchMap$com$CyleRia$AghaniNansyAjram$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$CyleRia$AghaniNansyAjram$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$CyleRia$AghaniNansyAjram$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$CyleRia$AghaniNansyAjram$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
