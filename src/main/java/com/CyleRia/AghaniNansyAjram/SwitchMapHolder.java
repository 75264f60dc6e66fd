/*
 * Holds the same four ordinal-to-case-number tables as PlayOrderSwitchMap, with identical
 * contents: PlaylistMode, PlaylistStatus, PlayerState and RepeatMode constants map to numbers from
 * 1 upward, and unlisted ordinals read 0.
 */
package com.CyleRia.AghaniNansyAjram;

/**
 * Switch maps from enum ordinals to case numbers.
 */
final class SwitchMapHolder
{
  static final int[] PLAY_ORDER = new int[PlaylistMode.values().length];
  static final int[] PLAYLIST_ERROR;
  static final int[] PLAYER_STATE;
  static final int[] REPEAT_MODE;

  /**
   * Initialization runs once, when the class is first used; catching NoSuchFieldError around each
   * store lets one unresolved constant leave its slot at 0 without stopping the others.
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
    // ERROR_SAVING, ERROR_LOADING and ERROR_EXPANDING map to 1, 2 and 3, so ERROR_LOADING reads 2
    // and any other status reads 0.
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
