/*
 * Holds four lookup tables that turn an enum constant's ordinal into a small case number, starting
 * at 1, for switch statements over playlist mode, playlist status, player state and repeat mode.
 * Each array has one slot per constant of its enum. Listed constants get 1, 2, 3 and so on, and
 * any other slot keeps the int default 0. Each store sits in its own try block, so a constant
 * missing at run time leaves its slot at 0 and does not stop the class from loading.
 */
package com.CyleRia.AghaniNansyAjram;

/**
 * Tables mapping enum ordinals to switch case indexes.
 */
final class EnumSwitchMaps {
    /**
     * This initializer runs before the static block because it comes first in the source, so the
     * block can fill the array straight away.
     */
    static final int[] $SwitchMap$com$CyleRia$AghaniNansyAjram$PlaylistMode = new int[PlaylistMode.values().length];
    static final int[] $SwitchMap$com$CyleRia$AghaniNansyAjram$PlaylistStatus;
    static final int[] $SwitchMap$com$CyleRia$AghaniNansyAjram$PlayerState;
    static final int[] $SwitchMap$com$CyleRia$AghaniNansyAjram$RepeatMode;

    static {
        try {
            // Whatever ordinal SEQUENTIAL has, that slot holds 1. For example, an ordinal of 0
            // makes slot 0 hold 1.
            $SwitchMap$com$CyleRia$AghaniNansyAjram$PlaylistMode[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$CyleRia$AghaniNansyAjram$PlaylistMode[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        // Sizing the array by values().length makes every ordinal a valid index.
        $SwitchMap$com$CyleRia$AghaniNansyAjram$PlaylistStatus = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$CyleRia$AghaniNansyAjram$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$CyleRia$AghaniNansyAjram$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$CyleRia$AghaniNansyAjram$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        // The four player states map to 1 through 4 in the order listed, which does not depend on
        // their declaration order.
        $SwitchMap$com$CyleRia$AghaniNansyAjram$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$CyleRia$AghaniNansyAjram$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$CyleRia$AghaniNansyAjram$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$CyleRia$AghaniNansyAjram$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$CyleRia$AghaniNansyAjram$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        // Repeat modes not listed here stay 0.
        $SwitchMap$com$CyleRia$AghaniNansyAjram$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$CyleRia$AghaniNansyAjram$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$CyleRia$AghaniNansyAjram$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$CyleRia$AghaniNansyAjram$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
    }
}
