/*
 * Holds four tables that map enum ordinals to case numbers starting at 1, for switches over
 * playlist mode, playlist status, player state and repeat mode. Each array has one slot per
 * constant of its enum. Constants named here get 1, 2, 3 and so on, and every other slot keeps the
 * default 0. Each store has its own NoSuchFieldError handler, so a constant absent at run time
 * leaves its slot at 0 and the class still initializes.
 */
package com.CyleRia.AghaniNansyAjram;

/**
 * Tables mapping enum ordinals to switch case indexes.
 */
final class EnumSwitchMapsAlt {
    /**
     * Created in the field initializer, which runs before the static block because it appears
     * earlier in the source.
     */
    static final int[] $SwitchMap$com$CyleRia$AghaniNansyAjram$PlaylistMode = new int[PlaylistMode.values().length];
    static final int[] $SwitchMap$com$CyleRia$AghaniNansyAjram$PlaylistStatus;
    static final int[] $SwitchMap$com$CyleRia$AghaniNansyAjram$PlayerState;
    static final int[] $SwitchMap$com$CyleRia$AghaniNansyAjram$RepeatMode;

    static {
        try {
            // The slot at SEQUENTIAL's ordinal gets 1. For example, an ordinal of 0 sets index 0
            // to 1.
            $SwitchMap$com$CyleRia$AghaniNansyAjram$PlaylistMode[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$com$CyleRia$AghaniNansyAjram$PlaylistMode[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        // Sizing by values().length keeps every ordinal of the enum in bounds.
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
        // Player states get 1 to 4 in the listed order, independent of their declaration order.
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
        // Repeat modes not named below keep the value 0.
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
