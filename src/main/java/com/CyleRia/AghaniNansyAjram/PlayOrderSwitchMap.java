/*
 * Builds four lookup tables, each indexed by an enum constant's ordinal, that turn PlaylistMode,
 * PlaylistStatus, PlayerState and RepeatMode constants into small case numbers starting at 1. All
 * four are filled once in the static initializer, and any ordinal not listed keeps the array
 * default of 0, so 0 means no mapped case.
 */
package com.CyleRia.AghaniNansyAjram;

/**
 * Switch maps from enum ordinals to case numbers.
 */
final class PlayOrderSwitchMap
{
    /**
     * Sized from values().length so every PlaylistMode ordinal is a valid index; SEQUENTIAL maps
     * to 1 and SHUFFLE to 2.
     */
    static final int[] PLAY_ORDER = new int[PlaylistMode.values().length];
    static final int[] PLAYLIST_ERROR;
    static final int[] PLAYER_STATE;
    static final int[] REPEAT_MODE;

    /**
     * Each store sits in its own try block catching NoSuchFieldError, so if a named constant
     * cannot be resolved only that slot stays 0 and the remaining stores still run instead of
     * class initialization failing.
     */
    static
    {
        try
        {
            PLAY_ORDER[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            PLAY_ORDER[PlaylistMode.SHUFFLE.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }
        // Sized from PlaylistStatus here, after the PLAY_ORDER entries, since a blank final must be
        // assigned exactly once in the initializer.
        PLAYLIST_ERROR = new int[PlaylistStatus.values().length];
        try
        {
            PLAYLIST_ERROR[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            PLAYLIST_ERROR[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            PLAYLIST_ERROR[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError e)
        {
        }
        // PlayerState constants map in order Preparing 1, Stopped 2, Playing 3, Paused 4; for
        // example PLAYER_STATE[Paused.ordinal()] reads 4, while any other state reads 0.
        PLAYER_STATE = new int[PlayerState.values().length];
        try
        {
            PLAYER_STATE[PlayerState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            PLAYER_STATE[PlayerState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            PLAYER_STATE[PlayerState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            PLAYER_STATE[PlayerState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError e)
        {
        }
        // RepeatMode follows the same pattern: OFF 1, ONE_TRACK 2, ALL_TRACKS 3.
        REPEAT_MODE = new int[RepeatMode.values().length];
        try
        {
            REPEAT_MODE[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            REPEAT_MODE[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            REPEAT_MODE[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError e)
        {
        }
    }
}
