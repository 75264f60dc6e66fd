/*
 * Builds four int tables indexed by enum ordinal, one each for PlaylistMode, PlaylistStatus,
 * PlayerState and RepeatMode, giving each listed constant a case number counted from 1. Each table
 * is sized from values().length, so every constant of its enum has a slot, and slots never
 * assigned stay 0. The tables are filled once, in the static initializer, when the class is first
 * used.
 */
package com.CyleRia.AghaniNansyAjram;

// Ordinal lookup tables used when switching over the player enums.
final class AltPlayerEnumMaps {

    static final int ShuffleState_CONSTANTS[] = new int[PlaylistMode.values().length];
    static final int PlaylistError_CONSTANTS[];
    static final int PlayerState_CONSTANTS[];
    static final int RepeatState_CONSTANTS[];

    static {
        // Each assignment has its own try, so a constant missing at run time throws
        // NoSuchFieldError and leaves only its own slot at 0.
        try {
            ShuffleState_CONSTANTS[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            ShuffleState_CONSTANTS[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }

        PlaylistError_CONSTANTS = new int[PlaylistStatus.values().length];
        try {
            PlaylistError_CONSTANTS[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            PlaylistError_CONSTANTS[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            PlaylistError_CONSTANTS[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }

        // For example, if Playing had ordinal 2, slot 2 would hold 3 and a lookup for Playing
        // would give case 3.
        PlayerState_CONSTANTS = new int[PlayerState.values().length];
        try {
            PlayerState_CONSTANTS[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            PlayerState_CONSTANTS[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            PlayerState_CONSTANTS[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            PlayerState_CONSTANTS[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }

        RepeatState_CONSTANTS = new int[RepeatMode.values().length];
        try {
            RepeatState_CONSTANTS[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            RepeatState_CONSTANTS[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            RepeatState_CONSTANTS[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
