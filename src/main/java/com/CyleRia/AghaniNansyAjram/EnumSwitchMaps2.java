/*
 * Holds one lookup array per enum used in switch statements, mapping each constant's ordinal to a
 * fixed case number counted from 1. Each array is sized by values().length, so every ordinal has a
 * slot, and constants not listed read 0. The arrays are static, so they are filled once, when the
 * class is first loaded.
 */
package com.CyleRia.AghaniNansyAjram;

final class EnumSwitchMaps2
{
    /**
     * Created in its field initializer, which runs before the static block below, so the block can
     * write into it straight away.
     */
    static final int[] $SwitchMap$com$CyleRia$AghaniNansyAjram$PlaylistMode = new int[PlaylistMode.values().length];
    static final int[] $SwitchMap$com$CyleRia$AghaniNansyAjram$PlaylistStatus;
    static final int[] $SwitchMap$com$CyleRia$AghaniNansyAjram$PlayerState;
    static final int[] $SwitchMap$com$CyleRia$AghaniNansyAjram$RepeatMode;

    static {
        // Each write sits in its own try, so a constant missing from the enum at run time, which
        // throws NoSuchFieldError, leaves only that slot at 0 and the rest still filled.
        try {
            $SwitchMap$com$CyleRia$AghaniNansyAjram$PlaylistMode[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            // The slot at SHUFFLE's ordinal gets 2, so a lookup yields case 2 wherever SHUFFLE
            // sits in its enum.
            $SwitchMap$com$CyleRia$AghaniNansyAjram$PlaylistMode[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // The remaining arrays are created inside the block, just before their first write.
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
